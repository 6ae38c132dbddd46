package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

public class CMNewWareFragment extends BaseFragment implements  BaseActivity.OnFragmentResultListener , IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener {
	/**
	 * Constructed with this fragment, so RequestNewsById results come back through
	 * OnUpdateDataFinish.
	 */
	CMBrowser mBrowser = new CMBrowser(this);
	private WebView webview = null;
	private String sflag = "";
	private String sClassId = "";
	private String sClasswareId = "";
	/**
	 * News id read from the "stringId" argument in onCreate; used by every request.
	 */
	private String strId = "";
	private String sTitle = "";
	private boolean sClasswareIsrate = false;
	/**
	 * Null until a load succeeds; the comment listeners depend on it being set.
	 */
	private TBrowserItem mComment = null;
	private static final int COMMENT_MAX = 200;
	private EditText mEditComment = null;
	private LinearLayout rCommit = null;
	private Button buttonMore = null;
	private boolean mFinishOnResume = false;

	public static CMNewWareFragment newInstance(String stringId) {
		CMNewWareFragment f = new CMNewWareFragment();

		Bundle bd = new Bundle();
		bd.putString("stringId", stringId);
		f.setArguments(bd);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if(bd != null) {
			strId = bd.getString("stringId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wmlparse, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMGeneral general = new CMGeneral();
		setLeftBack();
		// Looked up through the activity rather than this fragment's view.
		webview = (WebView) getActivity().findViewById(R.id.webview);


		setRightNaviImg(R.drawable.top_button_comment);

		setRightOnClick(mCommentOnClickListener);

		buttonMore = (Button) getView().findViewById(R.id.wmbutton);

		mBrowser.RequestNewsById(strId);
		buttonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty sClasswareId means no item has loaded yet, so the tap is ignored.
				// Request code 1 matches the check in onFragmentResult.
				if((!sClasswareId.equals(""))) {
					CMCommentFragment fragment =CMCommentFragment.newInstance(sTitle,sClasswareId,sflag,"",mComment.GetEnablecomment());
					((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,1,CMNewWareFragment.this);
				}
				
			}

		});

		WebSettings webSeting = webview.getSettings();
		webSeting.setLoadWithOverviewMode(true);
		webSeting.setUseWideViewPort(true);
		webSeting.setJavaScriptEnabled(true); // JS 支持
		webSeting.setBuiltInZoomControls(false);
		webSeting.setSupportZoom(true); 
		// Offline, cached pages are preferred over the network; online, the default cache policy
		// applies.
		if (general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webview.setWebViewClient(new WDWebViewClient()); // 设置不用系统浏览器打开,直接显示在当前Webview

	}

	@Override
	public void onResume() {
		super.onResume();
		if(mFinishOnResume) {
			finish();
		}
	}

	private void LoadedUrl(String surl) {
		if (surl != null && surl.length() > 0) {
			webview.loadUrl(surl);
		}

	}

	@Override
	protected void emptyRefresh() {
		// Hides the empty layout and repeats the request for the same strId.
		getEmptyLayout(View.VISIBLE).setVisibility(View.GONE);
		mBrowser.RequestNewsById(strId);
		super.emptyRefresh();
	}

	public class WDWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the wait that onPageStarted began, so each page load brackets one startWait and
			// cancelWait pair.
			cancelWait();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Blanking the page hides the WebView's error page behind the empty layout, where
			// emptyRefresh can retry.
			webview.loadUrl("about:blank");
			getEmptyLayout(View.VISIBLE).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			startWait();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isHandled = false;

			if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoclass")) {
				String newStr = "";
				if (!url.contains("&")) {
					newStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					newStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMCourseInfoFragment fragment =CMCourseInfoFragment.newInstance(-1,newStr,1);
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				isHandled = true;
			} else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotocourseware")) {
				String wareStr = "";
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMCourseWareFragment fragment =CMCourseWareFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				isHandled = true;

			} else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotonews")) {
				String wareStr = "";
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMNewWareFragment fragment =CMNewWareFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				isHandled = true;

			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotosurvey")) {
				String wareStr = "";
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				// CMSurveyMedelFragment gets 1 for survey links, 3 for exam links and 2 for
				// exercise links.
				CMSurveyMedelFragment fragment =CMSurveyMedelFragment.newInstance(1,wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				isHandled = true;

			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoexam")) {
				String wareStr = "";
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMSurveyMedelFragment fragment =CMSurveyMedelFragment.newInstance(3,wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				isHandled = true;

			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoexercise")) {
				String wareStr = "";
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMSurveyMedelFragment fragment =CMSurveyMedelFragment.newInstance(2,wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				
				isHandled = true;

			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoqa")) {
				String wareStr = "";
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMQDetailFragment fragment =CMQDetailFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				isHandled = true;

			} else if (url.contains("flag=course&_cwid=")
					|| url.toLowerCase().contains("3mv")
					|| url.toLowerCase().contains("mp4")) {

				// Copies the current item into the play UI data before starting CMVideoUI with the
				// URL, the type "video/3mv" and the title.
				CMGlobal.getInstance().mPlayUIData.item = CMGlobal.getInstance().mWmlUIData.item;
				Intent result = new Intent();
				result.setClass(getActivity(), CMVideoUI.class);
				result.putExtra("url", url);
				result.putExtra("type", "video/3mv");
				result.putExtra("title", sTitle);
				startActivity(result);
				isHandled = true;
				return isHandled;
			}

			// False lets the WebView load any URL that matched no branch.
			return isHandled;

		}

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed here in onDestroy, not in onDestroyView.
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void OnRequestFinish(int Result) {

	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			if (Result == IMCommon.TResult.ESuccess) {
				// Only the first item from the browser is used. Its URL goes through
				// FormatUrlBySID before loading, and its title, flag, id and counts are kept for
				// the comment screens.
				TBrowserItem item = mBrowser.get(0);
				CMGeneral wml = new CMGeneral();
				String sUrl = wml.FormatUrlBySID(item.GetUrl());
				LoadedUrl(sUrl);
				sTitle = item.GetTitle();
				sflag = item.GetFlag();
				sClasswareId = item.GetID();
				sClasswareIsrate = item.GetIsRated();
				mComment = item;
				int count = mComment.GetCommentcount();
				buttonMore.setText(String.valueOf(count) + getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);
			} else {
				// On failure the wait ends, the empty layout and a toast show, and then the
				// fragment finishes.
				cancelWait();
				getEmptyLayout(View.VISIBLE).setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		// Any result other than ESuccess shows the duplicate-rating message.
		if(Result == IMCommon.TResult.ESuccess) {
			Toast.makeText(getActivity(), getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show(); 
		}else {
			Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			int count = data.getIntExtra("commentCount", 0);
			// The returned count is added to the stored total. For example, 5 stored plus
			// "commentCount" 2 gives 7; a missing extra adds 0.
			mComment.SetCommentcount( mComment.GetCommentcount() + count );
			mComment.Update();
			mComment.Refresh();
			buttonMore.setText(String.valueOf(mComment.GetCommentcount()) + getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);
			// The same item is also updated in the global browser, when one exists, so other views
			// that use it see the new count.
			if(CMGlobal.getInstance().mBrowserUIData.browser!=null){
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);
			}
		}		
	}
	
	View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// the news item is not loaded yet
			if (mComment == null) {
				return;
			}
			CMCommentFragment fragment =CMCommentFragment.newInstance(sTitle,sClasswareId,sflag,"",mComment.GetEnablecomment());
			((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,1,CMNewWareFragment.this);

		}
	};

	View.OnClickListener mInvalidOnClickListerner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the network error toast on every click.
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		}

	};
}
