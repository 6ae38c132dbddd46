package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.phone.DetailLandActivity;

/**
 * Implements the rating, update-data and simple-result listener interfaces so that CMBrowser and
 * the loaded item can call back into it; OnRequestFinish and OnUpdateDataProgress do nothing.
 */
public class CMCourseWareFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener{

	/**
	 * Built with this fragment as listener, so its load result arrives in OnUpdateDataFinish; only
	 * its first entry is ever read.
	 */
	CMBrowser mBrowser = new CMBrowser(this);
	private WebView webview = null;
	/**
	 * These strings start empty and are filled only after a successful load; the comment-count
	 * button treats empty ids as "not loaded yet".
	 */
	private String sflag ="";
	private String sClassId ="";
	private String sClasswareId ="";
	private String strId = "";
	private String sTitle ="";
	private boolean sClasswareIsrate = false;  //rating status
	private TBrowserItem mCourseware = null;
	private EditText mEditComment = null;
	private LinearLayout rCommit = null;
	private PopupWindow mPopMenu = null;
	private PopupWindow mPopComment = null;
	private Button buttonMore = null;
	private boolean mFinishOnResume = false;
	/**
	 * The limit applies to the trimmed text, so 201 non-space characters are rejected while 200
	 * pass.
	 */
	private static final int COMMENT_MAX = 200;
	LinearLayout titleLayout = null;

	/** Create a new instance of CMCourseWareFragment */
	public static CMCourseWareFragment newInstance(String id ) {

		CMCourseWareFragment f = new CMCourseWareFragment();

		Bundle bd = new Bundle();
		// The key "stringId" must match the one onCreate reads back into strId.
		bd.putString("stringId", id);   
		f.setArguments(bd);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bd = getArguments();
		
		// Without arguments, strId stays empty and that empty id is what gets requested.
		if ( bd != null) {
			strId = bd.getString("stringId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = null;
		
		// Landscape detail screens use a separate layout; the same activity check below also adds
		// a tap-to-toggle title bar.
		if(getActivity() instanceof DetailLandActivity)
		{
			v = inflater.inflate(R.layout.wmlparse_land, container, false);
		}
		else
		{
			v = inflater.inflate(R.layout.wmlparse, container, false);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		CMGeneral general = new CMGeneral();
		setLeftBack();
		
		titleLayout = (LinearLayout) getView().findViewById(R.id.titlebar);
		
		// The WebView is found through the activity's view hierarchy rather than this fragment's
		// root view.
		webview = (WebView) getActivity().findViewById(R.id.webview);
		
		setRightNaviImg(R.drawable.qa_title_right);
		
		buttonMore = (Button) getView().findViewById(R.id.wmbutton);
		
		setRightOnClick(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The menu is created in popdata, which runs only after the courseware has loaded;
				// until then the button does nothing.
				if (mPopMenu == null) {
					return;
				}
				if (mPopMenu.isShowing()) {
					mPopMenu.dismiss();
				}
				else {
					// The menu drops down under the tapped button, offset 15 pixels lower, and
					// each tap toggles it.
					mPopMenu.showAsDropDown(arg0,0, 15);
					mPopMenu.update();
				}
			}
		});
		
		if(getActivity() instanceof DetailLandActivity)
		{
			LinearLayout titleMain = (LinearLayout) getView().findViewById(R.id.titlemain);
			titleMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In landscape, tapping the title area shows or hides the title bar.
					if(titleLayout.getVisibility() == View.VISIBLE)
						titleLayout.setVisibility(View.GONE);
					else
						titleLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		
		// Only the request starts here; the page itself is loaded later, in OnUpdateDataFinish.
		mBrowser.RequestCoursewareById(strId);
		
		//comment click listener
		buttonMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both ids are still empty before the load succeeds, so tapping the count button
				// then does nothing.
				if(sClassId.equals("") || sClasswareId.equals(""))
				{
					return;
				}
				
				// The comment list opens as a dialog with request code 1, and its result comes
				// back through onFragmentResult.
				CMCommentFragment fragment = CMCommentFragment.newInstance(sTitle, sClassId, sflag, sClasswareId, mCourseware.GetEnablecomment());
				
				((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, CMCourseWareFragment.this);
			}
		});

		WebSettings webSeting = webview.getSettings();
		webSeting.setLoadWithOverviewMode(true);
		webSeting.setUseWideViewPort(true);
		webSeting.setJavaScriptEnabled(true);
		webSeting.setBuiltInZoomControls(false);
		webSeting.setSupportZoom(true);
		// When offline, cached pages are preferred and the network is used only on a cache miss.
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webview.setWebViewClient(new WDWebViewClient());
	}
	
	/**
	 * Ties the wait indicator to page start and finish, and turns matching in-page links into app
	 * navigation.
	 */
	public class WDWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			cancelWait();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// The failed page is replaced with a blank one and empty layout 0 is shown;
			// emptyRefresh hides it again and re-requests the item.
			webview.loadUrl("about:blank");
			getEmptyLayout(0).setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			startWait();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the link was handled here, so it does not load it
			// itself.
			boolean bReturn = false;
			
			String sID="";
			if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoclass"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, sID, 1);
				
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotocourseware"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				// A courseware link opens a new instance of this same fragment, which replaces the
				// current details.
				CMCourseWareFragment fragment = CMCourseWareFragment.newInstance(sID);
				
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotonews"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				CMNewWareFragment fragment = CMNewWareFragment.newInstance(sID);
				
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotosurvey"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				// Survey, exam and exercise links share one fragment type, told apart by the first
				// argument: 1, 3 or 2.
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(1, sID);
				
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoexam"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(3, sID);
				
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoexercise"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(2, sID);
				
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoqa"))
			{
				if(!url.contains("&"))
				{
					sID = url.substring(url.indexOf("=")+1, url.length());
				}
				else
				{
					sID = url.substring(url.indexOf("=")+1, url.indexOf("&"));
				}
				
				CMQDetailFragment fragment = CMQDetailFragment.newInstance(sID);
				
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				bReturn = true;
			}
			else if(url.toLowerCase().contains("flag=course&_cwid=") || url.toLowerCase().contains("3mv") || url.toLowerCase().contains("mp4"))
			{
				CMGlobal.getInstance().mPlayUIData.item = CMGlobal.getInstance().mWmlUIData.item;
				Intent result = new Intent();
				result.setClass(getActivity(), CMVideoUI.class);

				result.putExtra("url", url);
				result.putExtra("type", "video/3mv");
				result.putExtra("title", mBrowser.get(0).GetTitle());
				startActivity(result);
				
				bReturn = true;
			}
			
			// Links that match none of the patterns return false, so the WebView loads them
			// normally.
			return bReturn;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if ( mFinishOnResume ) {
			finish();
		}
	}

	/**
	 * Builds the bottom popup holding the comment text field and send button; it is focusable so
	 * the text field can receive the keyboard.
	 */
	private void popcomment()
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.reply_bottom, null);
		mPopComment = new PopupWindow(view,LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopComment.setOutsideTouchable(true);
		mPopComment.setFocusable(true);
		// ColorDrawable(0) is fully transparent, so the popup adds no visible background of its
		// own.
		mPopComment.setBackgroundDrawable(new ColorDrawable(0));
		mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		rCommit = (LinearLayout) view.findViewById(R.id.commitrepaly);
		mEditComment = (EditText) rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addcomment));

		Button commitButton = (Button) rCommit.findViewById(R.id.replaycomit);
		commitButton.setOnClickListener(mCommentListener);

	}

	// create comment on click listener
	private OnClickListener mCommentListener=new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A fresh one-off update listener is attached before each send, so the reply dismisses
			// the popup and, on success, refreshes the count button.
			if (mCourseware != null) {
				mCourseware.SetListener(new IMCommon.IMUpdateDataListener() {

					@Override
					public void OnUpdateDataProgress(int nPercent) {

					}

					@Override
					public void OnUpdateDataFinish(int Result) {
						if (mPopComment != null) 
						{
							mPopComment.dismiss();
						}

						if (Result != IMCommon.TResult.ESuccess) 
						{
							Toast.makeText(getActivity(),  getActivity()
									.getText(R.string.networkerr).toString(), Toast.LENGTH_SHORT).show();
						} 
						else 
						{
							int count = mCourseware.GetCommentcount();
							// The count button is only relabelled when at least one comment
							// exists; the success toast shows either way.
							if (count >= 1)
							{
								buttonMore.setText(String.valueOf(count)
										+ getString(R.string.coursecomment));
								buttonMore.setVisibility(View.VISIBLE);
							}
							Toast.makeText(
									getActivity(),
									getActivity().getText(R.string.getrepalynull).toString(),
									Toast.LENGTH_SHORT).show();
						}
					}}, CMCourseWareFragment.this);
			}

			// The keyboard is hidden before validation, so it closes even when the input is
			// rejected.
			CMGlobal.HideIME(getActivity(), mEditComment);

			// Validation trims the text, so "   " counts as empty, but the untrimmed text is what
			// SendComment receives.
			if (mEditComment.getText().toString().trim().length() == 0) 
			{
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			} 
			else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) 
			{
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			} 
			else if(sClassId==null||sClasswareId==null)
			{
				
			}
			else 
			{
				// A true return only means the send was accepted, so the field is cleared at once;
				// the server outcome arrives later through the listener set above. A false return
				// shows the sendcommenting toast.
				if (mCourseware.SendComment(mEditComment.getText().toString(),false)) {
					mEditComment.setText("");
				}
				else {
					Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	// shows a network error toast
	OnClickListener mInvalidOnClickListerner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Builds the drop-down menu. It must run after popcomment, because the comment button opens
	 * mPopComment, and its handlers read mCourseware, which is assigned just after this call.
	 */
	private void popdata() {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_pop_course, null);
		// An alpha of 230 out of 255 leaves the menu background slightly translucent.
		view.getBackground().setAlpha(230);

		mPopMenu = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopMenu.setOutsideTouchable(true);
		mPopMenu.setFocusable(true);
		mPopMenu.setBackgroundDrawable(new ColorDrawable(0));

		// comment
		Button commentButton = (Button) view.findViewById(R.id.commentbutton);

		commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CMGlobal.HideIME(getActivity(), mEditComment);
				mPopMenu.dismiss();
				// The comment button closes the menu and toggles the comment popup at the bottom
				// centre of the WebView.
				if (mPopComment.isShowing()) {
					mPopComment.dismiss();
				}
				else {
					mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					mPopComment.update();
				}
			}
		});

		// fav click listener
		Button favoriteButton = (Button) view.findViewById(R.id.favoritebutton);

		favoriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CMGlobal gl = CMGlobal.getInstance();
				gl.FavoriteItem(getActivity(), mCourseware);
				mPopMenu.dismiss();
			}
		});

		// like click listener
		final Button likeButton =(Button) view.findViewById(R.id.likebutton);
		// If the item was already rated when the menu was built, the like button starts out
		// selected.
		if (sClasswareIsrate) { likeButton.setSelected(true); }

		if (likeButton != null) {
			likeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopMenu.dismiss();
					// The button shows as selected at once, before the rating result arrives in
					// OnRating, which clears it again on a failure.
					likeButton.setSelected(true);

					// An already rated item only gets the duplicate-rating toast; no request is
					// sent and the button stays selected.
					if (sClasswareIsrate){
						Toast.makeText(getActivity(), getString(R.string.duplicaterating),
								Toast.LENGTH_SHORT).show();
					}
					else{
						mCourseware.RatingCourseinfo();
					}
				}});
		}

		// share
		Button shareButton =(Button) view.findViewById(R.id.share);
        // Sharing is hidden unless the "hasInvi" property parses as true; Boolean.parseBoolean
        // gives false for null or any text other than "true" in any letter case.
        boolean canShare = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
        if( !canShare )
        	shareButton.setVisibility(View.GONE); 
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();					
				// These fields describe the item to CMInteractiveFragment, which is opened in mode
				// 1.
				bundle.putInt("selectmode", 4);
				bundle.putInt("model", mCourseware.GetModel()); ///Model：课件
				bundle.putString("flag", mCourseware.GetFlag());
				bundle.putString("title", mCourseware.GetTitle());
				bundle.putString("desc", mCourseware.GetDescription());
				bundle.putString("image", mCourseware.GetThumbs());
				bundle.putString("sid", mCourseware.GetID());
				
				CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1,bundle);
				
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
			}
		});
	}

	/**
	 * A null or empty URL is ignored, so the WebView keeps whatever it showed before.
	 */
	private void LoadedUrl(String surl) {
		if (surl != null && surl.length() > 0) {
			webview.loadUrl(surl);
		}
	}

	@Override
	protected void emptyRefresh() {
		getEmptyLayout(0).setVisibility(View.GONE);
		
       mBrowser.RequestCoursewareById(strId);
        
        super.emptyRefresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the superclass teardown, and only if the view was ever
		// set up.
		if ( webview != null )
			webview.destroy();
		super.onDestroy();
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		// Results that arrive after the view is gone are ignored.
		if(getView()==null)
			return;
		// A duplicate-rating reply also counts as rated, so later taps only show a toast.
		sClasswareIsrate = Result==IMCommon.TResult.ESuccess || Result==IMCommon.TResult.EDuplicaterating;
		if(Result==IMCommon.TResult.ESuccess){
			Toast.makeText(getActivity(), getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show();
		}
		else if(Result==IMCommon.TResult.EDuplicaterating){
			Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
		}
		else{
			// On failure the like button loses the selection that its click handler set in
			// advance.
			mPopMenu.getContentView().findViewById(R.id.likebutton).setSelected(false);
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnRequestFinish(int Result) {

	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// The wait indicator is cancelled even when the view is already gone.
		cancelWait();

		if(getView()!=null)
		{
			if(Result==IMCommon.TResult.ESuccess)
			{
				// Only the first item from the browser result is used.
				TBrowserItem item = mBrowser.get(0);

				CMGeneral general = new CMGeneral();
				// The item's URL goes through FormatUrlBySID before it is loaded.
				String sUrl = general.FormatUrlBySID(item.GetUrl());
				
				LoadedUrl(sUrl);

				sTitle = item.GetTitle();
				sflag = item.GetFlag();
				// The set id is read through a cast, so the first browser item must be a
				// TCoursewareItem.
				sClassId = ((TCoursewareItem)item).GetSetID();
				sClasswareId = item.GetID();
				sClasswareIsrate = item.GetIsRated();

				// Both popups are built here, after a successful load, and popcomment runs before
				// popdata because the menu's comment button opens mPopComment. mCourseware is also
				// set only here, so the menu, comment, like and share actions depend on this step.
				popcomment();
				popdata();
				
				mCourseware = item;
				// Registers this fragment on the item and passes null for the update-data
				// listener, which mCommentListener later replaces for each send.
				mCourseware.SetListener(null, this);

				int count = mCourseware.GetCommentcount();
				
				buttonMore.setText(String.valueOf(count)
						+ getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);

				// The item is updated and refreshed locally, then in the global browser list when
				// one exists, so other lists show the same state.
				mCourseware.Update();		
				mCourseware.Refresh();
				
				if( CMGlobal.getInstance().mBrowserUIData.browser != null)
				{
					CMGlobal.getInstance().mBrowserUIData.browser.Update(mCourseware);
					CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mCourseware);
				}
			}
			else {
				// On failure the fragment shows the empty layout and a toast, then closes.
				getEmptyLayout(0).setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.networkerr),Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the comment dialog. "commentCount" holds the number of comments
		// added there (0 if missing), which is added to the stored count: 5 existing plus 2 new
		// gives a label of 7.
		if(requestCode==1 && resultCode==Activity.RESULT_OK)
		{
			int count = data.getIntExtra("commentCount", 0);
			mCourseware.SetCommentcount(mCourseware.GetCommentcount() + count);
			mCourseware.Update();		
			mCourseware.Refresh();

			buttonMore.setText(String.valueOf(mCourseware.GetCommentcount())
					+ getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);

			if( CMGlobal.getInstance().mBrowserUIData.browser != null)
			{
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mCourseware);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mCourseware);
			}
		}
	}
	
}
