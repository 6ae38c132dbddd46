/*
 * Shows one of two web pages in a WebView: a detail page when a detail URL is given, and a rank
 * page otherwise. newInstance stores the URLs and an optional title in the arguments, and
 * onCreateView reads them back. onActivityCreated then sets up the title bar, the cache mode and
 * the WebViewClient before loading. The right navigation button pushes a new instance with an
 * empty detail URL, so that instance shows the rank page. The nested client ends the wait
 * indicator when a page finishes and shows the empty layout on errors; emptyRefresh retries with
 * the same choice of URL.
 */
package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMGeneral;

public class CMWmlMycenterFragment extends BaseFragment {
	private WebView webview = null;
	/**
	 * An empty detail URL selects the rank branch in onActivityCreated and emptyRefresh.
	 */
	private String sDetailUrl="";
	private String sRankUrl ="";
	private String sTitle  = null;
	public CMWmlMycenterFragment() {
		super();
	}

	public static CMWmlMycenterFragment newInstance(String detailurl,String rankurl) {
		CMWmlMycenterFragment f = new CMWmlMycenterFragment();

		Bundle args = new Bundle();
		args.putString("cdetailurl", detailurl);
		args.putString("cUrl",rankurl);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Same as the two-argument form, but also carries the title used when no detail URL is set.
	 */
	public static CMWmlMycenterFragment newInstance(String detailurl,String rankurl,String title) {
		CMWmlMycenterFragment f = new CMWmlMycenterFragment();

		Bundle args = new Bundle();
		args.putString("cdetailurl", detailurl);
		args.putString("cUrl", rankurl);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bd = getArguments();
		if (bd != null) {
			sDetailUrl = bd.getString("cdetailurl");
			sRankUrl = bd.getString("cUrl");
			sTitle = bd.getString("title");
		}
		return inflater.inflate(R.layout.wmlparse, container, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMGeneral general = new CMGeneral();
		setLeftBack();
		// With a detail URL, the fragment shows the "my" title and a right button that leads to
		// the rank page. Without one, the button is hidden and the passed title is used, or the
		// pointsrank string when that title is empty.
		if(sDetailUrl!=null&&!sDetailUrl.equals(""))
		{
			setRightNaviImg(R.drawable.top_but_integraldetail);
			setTitle(getString(R.string.mytitle));
		}
		else
		{
			setRightNaviNone();
			setTitle(TextUtils.isEmpty(sTitle)?getString(R.string.pointsrank):sTitle);
		}
		webview = (WebView) getActivity().findViewById(R.id.webview);
		setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushing with an empty detail URL makes the new fragment take the rank branch and
				// load sRankUrl.
				if(!sRankUrl.equals("")){
					CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance(
							"", sRankUrl);
					((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
				}
			}
		});
		WebSettings webSeting = webview.getSettings();
		// set cached mode
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new WDWebViewClient());
		// Cleared again in WDWebViewClient.onPageFinished.
		startWait();
		
		if(!sDetailUrl.equals(""))
		{
			LoadUrl(sDetailUrl);
		}
		else 
		{
			LoadUrl(sRankUrl);
		}
	}

	/**
	 * Skips null or empty URLs without loading anything.
	 */
	private void LoadUrl(String surl)
	{
		if(surl != null && surl.length() > 0){
			webview.loadUrl(surl);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the WebView when its view hierarchy is destroyed.
		if (webview != null) {
			webview.destroy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	View.OnClickListener mInvalidOnClickListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.networkerr),
					Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	protected void emptyRefresh()
	{
		// Hides the empty layout, then retries with the same URL choice as onActivityCreated.
		getEmptyLayout(View.VISIBLE).setVisibility(View.GONE);
		
		if(!sDetailUrl.equals(""))
		{
			LoadUrl(sDetailUrl);
		}
		else 
		{
			LoadUrl(sRankUrl);
		}
		super.emptyRefresh();
	}
	public class WDWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			cancelWait();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the WebView's own error page with a blank page and shows the empty layout
			// instead.
			webview.loadUrl("about:blank");
			getEmptyLayout(View.VISIBLE).setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link inside this WebView rather than handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
