package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.phone.DetailLandActivity;

/**
 * The comment dialog reports back through onFragmentResult with request code 1. The shared item
 * and CMComment report back through OnRating, OnRequestFinish and the OnUpdateData callbacks.
 */
public class CMWmlFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener,IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener {

	/**
	 * Upper bound on the trimmed comment length, checked in mCommentListener before sending. It is
	 * also passed into the over-limit message.
	 */
	private static final int COMMENT_MAX = 500;
	private WebView webview = null;
	/**
	 * An empty flag leaves mComment unbound. "course" in any case selects the course branch in
	 * setup, in the first load and in emptyRefresh.
	 */
	private String sflag = "";
	private String sClassId="";
	private String sClasswareId = "";
	/**
	 * Set from the arguments and switched to true by a successful rating. While it is true, the
	 * like button shows the duplicate-rating toast instead of rating again.
	 */
	private boolean sClasswareIsrate=false;
	/**
	 * Holds the same object as CMGlobal's mWmlUIData.item, so count changes made here are seen
	 * wherever that shared item is used.
	 */
	private TBrowserItem mComment = null;
	private EditText mEditComment = null;
	private LinearLayout rCommit = null;
	Button  btnCommit=null;//回复按钮
	private PopupWindow mPopMenu = null; 
	private PopupWindow mPopComment = null; 
	private Button buttonMore=null;
	/**
	 * Stays true unless the shared item exists and disables comments. It is handed to the comment
	 * dialog.
	 */
	boolean mEnableComment = true;
	LinearLayout titleLayout =null;
	/**
	 * Each parameter is stored under its own key. sClasswarePv equal to 1 later replaces the title
	 * with the ranking string in the non-file, non-course branch.
	 */
	public static CMWmlFragment newInstance(String stitle, String surl, String stype, String sflag, String sClassId,String sClasswareId,String sClasswareDate,Boolean sClasswareIsrate,int sClasswarePv){
		CMWmlFragment f = new CMWmlFragment();
		
		Bundle bd = new Bundle();
		bd.putString("cTitle",stitle);
		bd.putString("cUrl", surl);
		bd.putString("cType", stype);
		bd.putString("sflag", sflag);
		bd.putString("sClassId", sClassId);
		bd.putString("sClasswareId", sClasswareId);
		bd.putString("sClasswareDate", sClasswareDate);
		bd.putBoolean("sClasswareIsrate", sClasswareIsrate);
		bd.putInt("sClasswarePv", sClasswarePv);
	
		
		
		f.setArguments(bd);	
		
		return f;

		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments the fields keep their empty defaults, so the fragment behaves as a
		// page with no item.
		Bundle bd = getArguments();
		if(bd != null) {
			sflag = bd.getString("sflag");
			sClassId = bd.getString("sClassId");
			sClasswareId =bd.getString("sClasswareId");
			sClasswareIsrate=bd.getBoolean("sClasswareIsrate");
			
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v;
		// Landscape detail screens use a separate layout that also holds the titlemain view wired
		// up in onActivityCreated.
		if (getActivity() instanceof DetailLandActivity) {
			v = inflater.inflate(R.layout.wmlparse_land,container,false);		
		 }
		else
		 {
		  	v = inflater.inflate(R.layout.wmlparse,container,false);
		 }
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only consulted below to choose the WebView cache mode.
		CMGeneral general = new CMGeneral();
		this.setLeftBack();
	
		
		
		// Looked up through the activity's whole view tree, not only this fragment's view.
		this.webview = (WebView)this.getActivity().findViewById(R.id.webview);
		titleLayout = (LinearLayout) getView().findViewById(R.id.titlebar);
		if(CMGlobal.getInstance().mWmlUIData.item!=null){
			mEnableComment=CMGlobal.getInstance().mWmlUIData.item.GetEnablecomment();
		}
		  
		  
		  // mComment is taken from the shared item for every item's flag. An empty flag (a page that
		  // is no item, as an exam's ranking) leaves it null.
		  if(!sflag.equals("")){
				CMGlobal gl = CMGlobal.getInstance();
				mComment =gl.mWmlUIData.item;
				mComment.Refresh();
				mComment.SetListener(this, this);
				
			  }
		  // Must run before any click handler that opens mPopComment, since this is where the
		  // popup and its send button are created.
		  popcomment();
		  // In landscape, tapping titlemain toggles the title bar between VISIBLE and GONE.
		  if (getActivity() instanceof DetailLandActivity) {
			  LinearLayout titleMain = (LinearLayout) getView().findViewById(R.id.titlemain);
			  titleMain.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(titleLayout.getVisibility()==View.VISIBLE){
							titleLayout.setVisibility(View.GONE);
							
						}else{
							titleLayout.setVisibility(View.VISIBLE);
						}
						
					}
				});
			  } 
			 
			
		buttonMore = (Button)getView().findViewById(R.id.wmbutton);
		if (getArguments().getString("cUrl").startsWith("file://")) {
			  setRightNaviNone();
			  setTitle(mComment.GetTitle());
			  buttonMore.setVisibility(View.GONE);
		} else if (!sflag.equals("") && sflag.equalsIgnoreCase("course")) {
			  setRightNaviImg(R.drawable.qa_title_right);

			  // For example, a count of 12 shows "12" followed by the coursecomment string.
			  int count=mComment.GetCommentcount();
			  buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
			  buttonMore.setVisibility(View.VISIBLE);
			  buttonMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This course dialog gets sClassId and sClasswareId. mCommentOnClickListener
					// passes sClasswareId in the second slot and an empty fourth argument.
					CMCommentFragment fragment = CMCommentFragment.newInstance(getArguments().getString("cTitle"),sClassId, sflag,sClasswareId,mEnableComment);
				    ((BaseActivity)(getActivity())).startDialogFragmentForResult(fragment, 1, CMWmlFragment.this);
				}
			});
			  // mPopMenu is built only here, and the right-button handler below opens and closes
			  // it.
			  popdata();
			  setRightOnClick(new OnClickListener() {
							
				@Override
				public void onClick(View v) {
				if(mPopMenu.isShowing()) {
					mPopMenu.dismiss(); 
				}
				else {
					 // Anchored under the tapped right button and offset 15 pixels down.
					 mPopMenu.showAsDropDown(v, 0, 15);
					 mPopMenu.update();
				}
						
					}
				});
			  
		} else {

			// Page-view mode 1 replaces the title with the checksort string.
			if(getArguments().getInt("sClasswarePv")==1){
				setTitle(getString(R.string.checksort));
				
			}
			if(getArguments().getString("cType").length() > 0) {
			 setRightNaviImg(R.drawable.top_button_comment);
			 setRightOnClick(new OnClickListener() {
							
				@Override
				public void onClick(View v) {
					// The comment popup is toggled only when GoLogin returns false.
					if(!CMGlobal.getInstance().GoLogin(v, getActivity())) {
					if(mPopComment.isShowing()) {
						mPopComment.dismiss(); 
					}
					else {
						mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						mPopComment.update();
					}
				}			
				}
			});
			 int count  = mComment.GetCommentcount();
			 buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
			 buttonMore.setVisibility(View.VISIBLE);
			 buttonMore.setOnClickListener(mCommentOnClickListener);
				
				// Even with the listener set, the right button is hidden when the shared item
				// disables comments.
				TBrowserItem item = CMGlobal.getInstance().mWmlUIData.item;
				if(item!=null){
					if(!item.GetEnablecomment()){
					setRightNaviNone();
					}
				}
			
			 
			} 
			
			
		}
		// Runs after every branch. It hides the count button whenever there is no item or comments
		// are disabled, overriding the visibility set above.
		if(mComment==null || !mComment.GetEnablecomment()){
			buttonMore.setVisibility(View.GONE);
		  }
		
		// Wide viewport plus overview mode fit the page width to the screen. Pinch zoom is allowed
		// while the built-in zoom controls stay off.
		WebSettings webSeting = webview.getSettings();
		webSeting.setLoadWithOverviewMode(true);   
		webSeting.setUseWideViewPort(true);
		
		webSeting.setJavaScriptEnabled(true);
		webSeting.setBuiltInZoomControls(false);
		
		webSeting.setSupportZoom(true);
		
		
		// Offline, a cached copy is preferred and the network is used only when none exists.
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}		
			
		webview.setWebViewClient(new WDWebViewClient());	
		webview.setWebChromeClient(mChromeClient);
		// Both loaders ignore a null or empty URL. The choice between them follows the same flag
		// test as emptyRefresh.
		if (!sflag.equals("") && sflag.equalsIgnoreCase("course")) {
			this.LoadedUrl(getArguments().getString("cUrl"));
		} else {
			this.LoadUrl(getArguments().getString("cUrl"));
		}
	}

	/**
	 * Builds the bottom reply popup once per view creation. The send button starts disabled and is
	 * enabled by the text watcher.
	 */
	private void popcomment() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.reply_bottom, null);
		 mPopComment = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		 mPopComment.setOutsideTouchable(true);
		 mPopComment.setFocusable(true);		
		 // A transparent background drawable lets outside touches dismiss the popup.
		 mPopComment.setBackgroundDrawable(new ColorDrawable(0));		
		 mPopComment.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		 // This second call replaces the mode set on the line above, so the popup resizes for the
		 // keyboard.
		 mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);		 
		 rCommit = (LinearLayout) view.findViewById(R.id.commitrepaly);
		 mEditComment = (EditText)rCommit.findViewById(R.id.edit);
		 mEditComment.setHint(getString(R.string.addcomment));
		 btnCommit=(Button)rCommit.findViewById(R.id.replaycomit);
		 btnCommit.setEnabled(false);
		mEditComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Whitespace-only text still enables the button. mCommentListener rejects it after
				// trimming.
				if(s.length()==0){

					btnCommit.setEnabled(false);
				}else{
					btnCommit.setEnabled(true);
				}
			}
		});
		 btnCommit.setOnClickListener(mCommentListener);
		 
	}
	/**
	 * Builds the course drop-down with comment, favorite, like and share buttons. It reads
	 * mComment directly, so it needs the shared item to be bound.
	 */
	private void popdata() {		
	      View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_pop_course, null);
	      // Alpha 230 out of 255 makes the menu background slightly see-through.
	      view.getBackground().setAlpha(230);
		  mPopMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		  mPopMenu.setOutsideTouchable(true);
		  mPopMenu.setFocusable(true);	
		  mPopMenu.setBackgroundDrawable(new ColorDrawable(0));			 
		  Button commentButton = (Button)view.findViewById(R.id.commentbutton);
		  if(!mComment.GetEnablecomment()){
			  commentButton.setVisibility(View.GONE);
		  }
		  commentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the keyboard and the menu before the login check, so neither stays on
					// screen over the comment popup.
					CMGlobal.HideIME(getActivity(), mEditComment);
					mPopMenu.dismiss();								
					if(!CMGlobal.getInstance().GoLogin(v,getActivity()))
					{
						if(mPopComment.isShowing()) {
							mPopComment.dismiss(); 
						}
						else {
							mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							mPopComment.update();
						}
					}
				}
			});
		  
		
		Button favoriteButton = (Button)view.findViewById(R.id.favoritebutton);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					mPopMenu.dismiss();	
					if(!CMGlobal.getInstance().GoLogin(v,getActivity())) {
						CMGlobal gl = CMGlobal.getInstance();
						// The item is read from CMGlobal at click time, not captured when the menu
						// was built.
						gl.FavoriteItem(getActivity(), gl.mWmlUIData.item);
					}
				}
			});
		 
		Button likeButton = (Button)view.findViewById(R.id.likebutton);		
		// Starts selected when the arguments say the item is already rated.
		if(sClasswareIsrate){
			likeButton.setSelected(true);
		}
		if(likeButton!=null)
		{
		likeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopMenu.dismiss();	
			
					
					// Selection follows whether a session id exists. An empty or null SID
					// deselects the button.
					if(TextUtils.isEmpty(CMSettings.GetInstance().GetSID())){
						likeButton.setSelected(false);
						
					}else{
						likeButton.setSelected(true);
					}
					if(sClasswareIsrate){
						Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
					}else{
						((BaseActivity) getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
							
							@Override
							public void request() {
								if(mComment!=null){
									mComment.RatingCourseinfo();
									likeButton.setSelected(true);
								}
								
							}
							@Override
							public boolean finishActivity() {
								return false;
							}
						});
						mComment.RatingCourseinfo();
					}
				}
			});
		}

		Button share = (Button)view.findViewById(R.id.share);
		// Boolean.parseBoolean returns true only for "true" in any case, so a missing or other
		// property value hides the share button.
		boolean canShare = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
		if(canShare == false)
		{
			share.setVisibility(View.GONE);
		}
		share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mPopMenu.isShowing()) {
						mPopMenu.dismiss();
					}
					if(!CMGlobal.getInstance().GoLogin(v, getActivity())) {
						Bundle bundle = new Bundle();
						// Select mode 4 with the item's model, flag, title, description, thumbnail
						// and id is passed to the interactive fragment opened in mode 1.
						bundle.putInt("selectmode", 4);
						bundle.putInt("model",mComment.GetModel());
						bundle.putString("flag",mComment.GetFlag());
						bundle.putString("title", mComment.GetTitle());
						bundle.putString("desc",mComment.GetDescription());
						bundle.putString("image",mComment.GetThumbs());
						bundle.putString("sid",mComment.GetID());
						CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1,bundle);
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					}
					
					
				}
			});
		
	}
		   	
	/**
	 * Same guard and load as LoadUrl. Used for course pages on the first load and on refresh.
	 */
	private void LoadedUrl(String surl) {
		if (surl != null && surl.length() > 0) {
			this.webview.loadUrl(surl);
		}
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// The WebView is stopped, emptied and detached from its parent before destroy(). The field
		// is then nulled so this block runs once per view.
		if (this.webview != null) { 
			webview.stopLoading();
			webview.removeAllViews();
			 
			ViewGroup viewGroup = (ViewGroup)webview.getParent(); 
			if(viewGroup != null) {
				viewGroup.removeView(webview); 
			}
				
			webview.destroy();
			webview = null; 
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	public void LoadUrl(String surl) {
		if (surl != null && surl.length() > 0) {
			this.webview.loadUrl(surl);
		}
	}

	private boolean isContentOrigin(String origin) {
		Bundle bd = getArguments();
		String base = bd != null ? bd.getString("cUrl") : null;
		if (origin == null || base == null) {
			return false;
		}
		Uri o = Uri.parse(origin);
		Uri b = Uri.parse(base);
		return o.getHost() != null && o.getHost().equalsIgnoreCase(b.getHost())
				&& o.getScheme() != null && o.getScheme().equalsIgnoreCase(b.getScheme())
				&& o.getPort() == b.getPort();
	}
	
	/**
	 * Handles geolocation prompts and the full-screen custom view, such as video, by swapping that
	 * view in place of the WebView.
	 */
	private WebChromeClient mChromeClient = new WebChromeClient() {		
		private View myView = null;
		private CustomViewCallback myCallback = null;
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Grants location only to the loaded page's own origin. Passing false for retain means
			// the choice is not remembered.
			callback.invoke(origin, isContentOrigin(origin), false);			
		}
		
		@Override  
		public void onShowCustomView(View view, CustomViewCallback callback) 
		{
			// When a custom view is already up, the earlier callback is told it was hidden and the
			// new view is not shown.
			if (myCallback != null)
			{
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// The custom view takes the WebView's place in the same parent. onHideCustomView
			// reverses the swap.
			ViewGroup parent = (ViewGroup)webview.getParent();
			parent.removeView(webview);
			parent.addView(view);
			myView = view;
			myCallback = callback;
			mChromeClient = this;
		}  		
		
		@Override  
		public void onHideCustomView()   
		{
			// Without a shown custom view there is nothing to restore. The pending callback is
			// notified before the WebView is put back.
			if (myView != null)
			{
				if (myCallback != null){
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				
				ViewGroup parent = (ViewGroup)myView.getParent();
				parent.removeView(myView);
				parent.addView(webview);
				myView = null;
			}
		}		
		
	};

	/**
	 * Ties the fragment's wait indicator to page start and finish, and shows the empty layout when
	 * a load fails.
	 */
	public class WDWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			cancelWait();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Blanks the page so the error content is not shown, then reveals the empty layout,
			// whose refresh goes through emptyRefresh.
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
			// Returning true stops the WebView loading the URL itself. Only the branches below
			// return true.
			boolean bResult = false;
						
			String newStr = "";
			String wareStr = "";
			if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoclass")) {
				if (!url.contains("&")) {
					newStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					newStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				CMCourseInfoFragment fragment = null;
				// Clears the browser's current item before the course info fragment opens with the
				// parsed id.
				CMGlobal.getInstance().mBrowserUIData.item=null;
				fragment = CMCourseInfoFragment.newInstance(-1,newStr, 1);	
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				return true;

			} else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotocourseware")) {
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMCourseWareFragment fragment = CMCourseWareFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
	
				return true;
				
			} else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotonews")) {
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMNewWareFragment fragment = CMNewWareFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				return true;
				
			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotosurvey")) {
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(1,wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				return true;
				
			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoexam")) {
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				// The survey fragment's first argument follows the keyword: 1 for gotosurvey, 3
				// for gotoexam and 2 for gotoexercise.
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(3,wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				return true;
				
			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoexercise")) {
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(2,wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				return true;
				
			}else if (url.toLowerCase().contains("ulp://")
					&& url.toLowerCase().contains("gotoqa")) {
				if (!url.contains("&")) {
					wareStr = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMQDetailFragment fragment = CMQDetailFragment.newInstance(wareStr);			
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				return true;
				
			}else if (url.toLowerCase().contains("flag=course&_cwid=")
					|| url.toLowerCase().contains("3mv") || url.toLowerCase().contains("mp4")) {
	
				CMGlobal.getInstance().mPlayUIData.item=null;
				Intent result = new Intent();
				result.setClass(getActivity(), CMVideoUI.class);
				result.putExtra("url", url);
				result.putExtra("type", "video/3mv");
				result.putExtra("title", getArguments().getString("cTitle"));


				startActivity(result);
				bResult = true;
			}
	
			
			// False lets the WebView load every URL that no branch above matched.
			return bResult;
		}
		
	
	}
	

	@Override
	protected void emptyRefresh() {
		if (!sflag.equals("") && sflag.equalsIgnoreCase("course")) {
			LoadedUrl(getArguments().getString("cUrl"));
		} else {
			this.LoadUrl(getArguments().getString("cUrl"));
		}
		super.emptyRefresh();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only results from the comment dialog count. The returned commentCount is added to the
		// item's stored count, so 5 plus 2 gives 7. The total is saved, shown and passed to the
		// browser list.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			int count = data.getIntExtra("commentCount", 0);
			mComment.SetCommentcount(mComment.GetCommentcount() + count);
			mComment.Update();			
			mComment.Refresh();
			buttonMore.setText(String.valueOf(mComment.GetCommentcount())+getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);
			if(CMGlobal.getInstance().mBrowserUIData.browser!=null)
			{
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);				
			}
		}
	}	
	
	/**
	 * Checks the trimmed text first, showing one toast for empty and another for more than
	 * COMMENT_MAX characters. Items whose flag is not "course" send through a CMComment with sflag
	 * and sClasswareId, and course items send untrimmed text through the item. A successful start
	 * clears the field, and a false return shows the sending toast.
	 */
	private OnClickListener mCommentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CMGlobal.HideIME(getActivity(), mEditComment);	
			if (mEditComment.getText().toString().trim().length() == 0) { 
	    		Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
	    	}else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
	    		Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
	    	}else{
	    		if(!mComment.GetFlag().equals("course")){
	    			if (comment == null) {
						comment = new CMComment(null, CMWmlFragment.this, null);
					}
	    			if (comment.SendComment(sflag, sClasswareId, "", mEditComment
							.getText().toString().trim(), false)) {
						mEditComment.setText("");
	    		}
	    		else{
	    			Toast.makeText(getActivity(),getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show(); 
	    		}
	    	}
	    	else{
			if(mComment.SendComment(mEditComment.getText().toString(),false)){
				mEditComment.setText("");
			}else{				
				Toast.makeText(getActivity(),getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
			}
		}
	}
	}
	};
	
	/**
	 * Created on the first non-course send, with this fragment as the second constructor argument,
	 * and reused afterwards.
	 */
	private CMComment comment;
	/**
	 * Used in the non-course branch. It opens the same comment dialog under request code 1.
	 */
	OnClickListener mCommentOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CMCommentFragment fragment = CMCommentFragment.newInstance(getArguments().getString("cTitle"),sClasswareId, sflag,"",mEnableComment);
		    ((BaseActivity)(getActivity())).startDialogFragmentForResult(fragment, 1, CMWmlFragment.this);			
		}
	};

	/**
	 * Closes this fragment through finish().
	 */
	OnClickListener mCloseOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Shows the network error toast when tapped.
	 */
	OnClickListener mInvalidOnClickListerner = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();						
		}
	};
	@Override
	public void OnRequestFinish(int Result) {
		if(getView()==null)	//fragment is popback
			return;
		
		if (mPopComment != null)
			mPopComment.dismiss();
		
		if(Result != IMCommon.TResult.ESuccess){   //连接失败或得到的数据为空
			Toast.makeText(this.getActivity(), this.getActivity().getText(R.string.networkerr).toString(), Toast.LENGTH_SHORT).show();						
		} else {			
			int count = mComment.GetCommentcount();
			count += 1;
			if(count>=1)
			{
			buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);
			}
			mComment.SetCommentcount(mComment.GetCommentcount() + 1);
			mComment.Update();			
			mComment.Refresh();
			if(CMGlobal.getInstance().mBrowserUIData.browser!=null)
			{
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);				
			}
			Toast.makeText(this.getActivity(), this.getActivity().getText(R.string.getrepalynull).toString(), Toast.LENGTH_SHORT).show();						
		}
	}
	@Override
	public void OnRating(int nNewRating, int Result) {
		// A result that arrives after the view is gone is dropped, as in the other callbacks.
		if(getView()==null)
			return;
		
		// ESuccess marks the item rated so later like clicks show the duplicate toast. EDuplicaterating
		// and EMustLogin map to their own toasts, and any other code shows the network error.
		if (Result == IMCommon.TResult.ESuccess) {
			Toast.makeText(getActivity(), getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show();					
			sClasswareIsrate=true;
		} else if (Result == IMCommon.TResult.EDuplicaterating){
			Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
		} else if (Result == IMCommon.TResult.EMustLogin){
			Toast.makeText(getActivity(), getString(R.string.firstlogin), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();					
		}
	}
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}
	@Override
	public void OnUpdateDataFinish(int Result) {
		if(getView()==null)
			return;
		
		if (mPopComment != null)
			mPopComment.dismiss();
		
		if(Result != IMCommon.TResult.ESuccess){   //连接失败或得到的数据为空
			Toast.makeText(this.getActivity(), this.getActivity().getText(R.string.networkerr).toString(), Toast.LENGTH_SHORT).show();						
		} else {			
			int count = mComment.GetCommentcount();
			if(count>=1)
			{
			buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);
			}
			mComment.Update();			
			mComment.Refresh();
			if(CMGlobal.getInstance().mBrowserUIData.browser!=null)
			{
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);				
			}
			Toast.makeText(this.getActivity(), this.getActivity().getText(R.string.getrepalynull).toString(), Toast.LENGTH_SHORT).show();						
		}
	}

}
