/*
 * Plays one media item in a full-screen SDL-backed activity, linking a CMPlayerUtility taken from
 * CMGlobal to the video surface, to a MediaController overlay and to favourite, comment, share and
 * like actions. onCreate builds the views, initialises the player and opens the URL from the
 * intent extras. The player then calls back through StateChange, VideoDraw and OnError, which
 * drive the guide overlay, whether the controller is enabled, and the surface size. The surface
 * callbacks attach and detach the native surface, and the MediaPlayerControl methods pass
 * controller input to the player, each tolerating a missing player. Item data comes from the
 * shared CMGlobal play data, held as mComment.
 */
package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.MediaController;
import com.soldenor.mlplayer.ui.alertdialog.ProgressHelper;
import com.soldenor.mlplayer.ui.alertdialog.ProgressWheel;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public class CMVideoUI extends SDLActivity implements
		IMDataInter.IMPlayerUtilityObserver, MediaController.MediaPlayerControl, SurfaceHolder.Callback,
		IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener
{
	private MediaController		mController;
	private	CMPlayerUtility		mPlayerUtility;
	private	static final String TAG = "CMVideoUI";
	public CMVideoUI() {
		mController = null;
	}
	
	private boolean				mFullScreen = false;
    
    private PopupWindow mPopMenu = null;
	
	private Bitmap      m_bitmap = null;
	/**
	 * True once CalcShowRect has filled m_showRect for the current surface size; surfaceChanged
	 * clears it so the next frame recomputes.
	 */
	private boolean     m_bHasCal = false;
	/**
	 * Centred target area in surface pixels, whose width and height VideoDraw applies as the
	 * surface's layout size.
	 */
	private Rect        m_showRect = new Rect();
	/**
	 * Created on the main thread when the activity is constructed; back() uses it to defer
	 * finish().
	 */
	private Handler			mHandler = new Handler();
	
	/**
	 * Must run after setContentView, since every lookup reads the ui_player layout; it also
	 * creates mController, which the lifecycle and surface callbacks then rely on.
	 */
	private void initView() {
		mComment = CMGlobal.getInstance().mPlayUIData.item;
		mSurface = (SDLSurface) findViewById(R.id.videoctrl);
		
		if( CMSettings.GetInstance().GetPlayMode() == 1)
			mFullScreen = true;
		else
			mFullScreen = false;
		
		// The favourite and comment buttons may be absent from the layout, hence the null checks;
		// they share their listeners with the popup menu.
		Button bt = (Button) findViewById(R.id.favoritebutton);
		if (bt != null)
			bt.setOnClickListener(mFavoriteOnClickListener);
		
		bt = (Button) findViewById(R.id.commentbutton);
		if (bt != null)
			bt.setOnClickListener(mCommentOnClickListener);
		
		mSurface.getHolder().addCallback(this);
		
		/* play button */
		mController = new MediaController(this);
		mController.setMediaPlayer(this);
		
		mController.setAnchorView(mSurface);
		
		// The overflow menu needs a current item because CreatePopMenu reads its comment and
		// rating flags; without an item the right-hand control is removed.
		if (mComment != null) {
			CreatePopMenu();
			
			mController.setRightOnClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the popup below the pressed control and asks the controller to stay
					// shown with a 20000 timeout so it does not vanish while the menu is open.
					if (mPopMenu.isShowing()) {
						mPopMenu.dismiss();
					} else {
						mPopMenu.showAsDropDown(v, 50, 15);
			            mPopMenu.update();
	            
			            mController.show(20000);
					}        
				}
			});
		} else {
			mController.setRightNavNone();
		}
		
		mController.setTitle(this.getIntent().getExtras().getString("title"));
		
		// Guide overlay views, switched between the start, end and hidden looks by the guide
		// methods that StateChange calls.
		mGuide = findViewById(R.id.guide);
		mGuideBut = (ImageButton)findViewById(R.id.but);
		mGuideText = (TextView)findViewById(R.id.text);
		mProgress = (ProgressWheel)findViewById(R.id.progressWheel);
		mProgressHelper = new ProgressHelper(this);
		mProgressHelper.setProgressWheel(mProgress);
		mProgressHelper.setBarColor(getContext().getResources().getColor(R.color.title_radio));
	}
	
	private View		mGuide;
	private ImageButton	mGuideBut;
	private TextView	mGuideText;
	private ProgressWheel mProgress;
	private ProgressHelper mProgressHelper;
	void HideGuide()
	{
		mGuide.setVisibility(View.GONE);
	}
	/**
	 * Used for player state 7: replaces the progress wheel with a restart button that calls Play
	 * and then hides the overlay.
	 */
	void ShowGuideEnd()
	{
		mGuide.setVisibility(View.VISIBLE);
		mGuideBut.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mGuideBut.setImageResource(R.drawable.but_playerrestart);
		mGuideBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayerUtility.Play();
				HideGuide();
			}
		});
		mGuideText.setText(R.string.playerend);
	}
	/**
	 * Used for state 2: spinning wheel, no button, and the start text formatted with the title
	 * extra; the listener is cleared so a leftover restart handler cannot fire.
	 */
	void ShowGuideStart()
	{
		mGuide.setVisibility(View.VISIBLE);
		mGuideBut.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mGuideBut.setOnClickListener(null);
		mGuideText.setText(getString(R.string.playerstart, this.getIntent().getExtras().getString("title")));
	}
	/**
	 * Used for state 0; stops the wheel but leaves the button's visibility as it was.
	 */
	void ChangeGuideText(String str)
	{
		mProgress.setVisibility(View.GONE);
		mGuideText.setText(str);
	}
	
	/**
	 * Precondition: mComment is non-null, because initView only calls this inside that check.
	 */
	public void CreatePopMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.popmenu_courseware_video, null);
		mPopMenu = new PopupWindow(view, 
         WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopMenu.setOutsideTouchable(true);
        mPopMenu.setFocusable(true); 
        // The transparent background is set together with outside-touchable and focusable so that
        // touching outside the popup dismisses it.
        mPopMenu.setBackgroundDrawable(new ColorDrawable(0));
        Button btF = (Button)view.findViewById(R.id.favorite);
        if (btF != null) {
    		btF.setOnClickListener(mFavoriteOnClickListener);
        }
        
        Button btC = (Button)view.findViewById(R.id.comment);
        btC.setOnClickListener(mCommentOnClickListener);
        View commentView = view.findViewById(R.id.commentView);
        if (btC != null) {
        	// When the item disallows comments, both the button and its enclosing commentView are
        	// hidden.
        	if (!mComment.GetEnablecomment()) {
        		btC.setVisibility(View.GONE);
        		commentView.setVisibility(View.GONE);
        	} else {
        		btC.setVisibility(View.VISIBLE);
        		commentView.setVisibility(View.VISIBLE);
        	}
        }
        
        mLikeButton = (Button)view.findViewById(R.id.likebutton);
        //分享
        Button btS = (Button)view.findViewById(R.id.share);
        // parseBoolean is true only for the text "true" in any case, so a missing property hides
        // sharing; the parent container is hidden so the whole row goes.
        boolean canShare = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
        if(!canShare){
        	((ViewGroup) btS.getParent()).setVisibility(View.GONE);						//隐藏分享按钮
        }
    	btS.setOnClickListener(mShareListener);
        // With no session ID the like button shows unselected; with one it is selected only if the
        // item is already rated, otherwise it keeps its layout state.
        if(TextUtils.isEmpty(CMSettings.GetInstance().GetSID())){
        	mLikeButton.setSelected(false);
        }else if(mComment.GetIsRated()){
        	mLikeButton.setSelected(true);
        }
        if (mLikeButton != null) {
        	mLikeButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				mPopMenu.dismiss();
    				// A true result from GoLogin means a login step took over the click, so no
    				// rating is sent.
    				if (CMGlobal.getInstance().GoLogin(v, CMVideoUI.this))
    					return;
    				if (mComment.GetIsRated()) {
    					Toast.makeText(CMVideoUI.this, getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
    				} else {
    					// This activity is registered as the rating listener before the request so
    					// that OnRating receives the result.
    					TBrowserItem item = CMGlobal.getInstance().mPlayUIData.item;
    					item.SetListener(null, CMVideoUI.this);
    					item.RatingCourseinfo();
    				}
    			}
    		});
        }
	}
	
	/**
	 * Order matters: the window flags and the no-title feature are set before setContentView, and
	 * initView finishes before the player gets its observer and URL. With no player utility the
	 * activity returns before any view is bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_player);
		mPlayerUtility = CMGlobal.getInstance().GetPlayUtility();
		if (mPlayerUtility == null) {
			return;
		}
		
		initView();
		
		mPlayerUtility.SetObserver(this);
		// A failed Init gets one retry after Close; a second failure returns without opening
		// anything.
		if (!mPlayerUtility.Init()) {
			mPlayerUtility.Close();
			if (!mPlayerUtility.Init()) {
				return;
			}
		}
			
		String sType = this.getIntent().getExtras().getString("type");
		String sUrl = this.getIntent().getExtras().getString("url");
		String sName = this.getIntent().getExtras().getString("filename");
		
		int nType = 0;
		// Maps the MIME extra, ignoring case, to the player's type code: video/3mv gives 2,
		// audio/3ma gives 5, audio/aac gives 12, and any other type keeps 0.
		if (sType.equalsIgnoreCase("video/3mv"))
			nType = 2;
		else if (sType.equalsIgnoreCase("audio/3ma"))
			nType = 5;
		else if (sType.equalsIgnoreCase("audio/aac"))
			nType = 12;
		
		CMGeneral wml = new CMGeneral();
		// The URL goes through FormatUrlBySID before opening, and a missing file name is sent as
		// an empty string.
		sUrl = wml.FormatUrlBySID(sUrl);
		mPlayerUtility.OpenUrl(sUrl, nType, sName == null ? "" : sName );
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Playback stops whenever the activity is no longer visible; the player is closed only in
		// onDestroy.
		if (mPlayerUtility != null) {
			mPlayerUtility.Stop();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The player is closed only when the activity is really finishing, not when the system
		// destroys it for another reason.
		if (this.isFinishing()) {
			if (mPlayerUtility != null) {
				mPlayerUtility.Close();
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The surface size has changed, so the show rectangle is marked stale and recomputed on
		// the next VideoDraw.
		m_bHasCal = false;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mController.setEnabled(true);
		if (mPlayerUtility != null) {
			// Keeps the screen on while this surface exists and hands the player the native
			// surface with the view's current size.
			holder.setKeepScreenOn(true);
			mPlayerUtility.SetSurface(holder.getSurface(), mSurface.getWidth(), mSurface.getHeight());
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The controller is disabled and hidden first so no control input reaches the player while
		// it has no surface; the player is then detached with a null surface and zero size.
		mController.setEnabled(false);
		mController.hide();
		if (mPlayerUtility != null)
			mPlayerUtility.SetSurface(null, 0, 0);
	}
	
	@Override
	public int getBufferPercentage() {
		return 0;
	}
	
	@Override
	public int getCurrentPosition() {
		return mPlayerUtility != null ? mPlayerUtility.GetPosition() : 0;
	}
	
	@Override
	public int getDuration() {
		return mPlayerUtility != null ? mPlayerUtility.Duration() : 0;
	}
	
	@Override
	public boolean isPlaying() {
		return mPlayerUtility != null ? mPlayerUtility.IsPlaying() : false;
	}
	
	@Override
	public void pause() {
		if (mPlayerUtility != null) {
			// Marks the pause as manual before pausing; start() clears the flag again before
			// calling Play.
			mPlayerUtility.SetManuPause(true);
			mPlayerUtility.Pause();
		}
	}
	
	@Override
	public void seekTo(int pos) {
		// Seeks are ignored unless the player is playing and reports a positive duration, so a
		// seek while paused or before the length is known does nothing.
		if (mPlayerUtility != null && 
				mPlayerUtility.IsPlaying() && mPlayerUtility.Duration() > 0) {
			mPlayerUtility.SetPosition(pos);
		}
	}
	
	@Override
	public void start() {
		if (mPlayerUtility != null) {
			mPlayerUtility.SetManuPause(false);
			mPlayerUtility.Play();
		}
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}
	
	@Override
	public void back() {
		mController.hide();
		// finish() runs on the main thread at least 10 ms later, after hide() has returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 10);
	}
	
	@Override
	public int videoType() {
		return 0;
	}
	
	@Override
	public void setVideoType(int videotype) {
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		
		// Registered here and unregistered in onPause, so the observer is active only while the
		// activity is in the foreground.
		mController.registerContentObserver();
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		
		mController.unregisterContentObserver();
	}
	
	@Override
	public void OnAllCompleted()
	{
	}
	
	/**
	 * Only stops the player; the overlay is updated by StateChange, not here.
	 */
	@Override
	public void OnError(int nErrorCode)
	{
		if (mPlayerUtility != null) {
			mPlayerUtility.Stop();
		}
	}
	
	@Override
	public void ProgressChange( int nBufPer, int nPlayPos )
	{
	}
	
	/**
	 * State 2 shows the start guide, 3 hides it, 7 shows the end guide, 4 disables the controller
	 * and 0 shows the failure text; leaving state 4 re-enables the controller if it is disabled.
	 */
	@Override
	public void StateChange(int nNew, int nOld)
	{
		Log.i(getClass().getName(), 
				String.format("StateChange:old %d new %d",nOld,nNew));
		if (nOld == 4 &&
				!mController.isEnabled()) {
			mController.setEnabled(true);
		}
		if (nNew == 2) {
			ShowGuideStart();
		} else if (nNew == 3) {
			HideGuide();
		} else if (nNew == 7) {
			ShowGuideEnd();
		} else if (nNew == 4) {
			mController.setEnabled(false);
		} else if (nNew == 0) {
			ChangeGuideText(getString(R.string.playerfailed));
		}
	}
	
	/**
	 * The pixel array is not drawn here; each frame only sizes the surface to m_showRect, centred
	 * in its FrameLayout parent, computing the rectangle first if it is stale and skipping the
	 * frame if that fails.
	 */
	@Override
	public void VideoDraw(int[] d,int w,int h)
	{
		if( !m_bHasCal)
		{
			if( !CalcShowRect( w, h))
			{
				return;
			}
		}
		mSurface.setLayoutParams(new android.widget.FrameLayout.LayoutParams(m_showRect.width(), m_showRect.height(), android.view.Gravity.CENTER));
	}
	
	/**
	 * Fits the video into the surface keeping its aspect ratio, unless full-screen mode 2
	 * stretches it over the whole surface; returns false, leaving the rectangle stale, if any size
	 * is zero. Example: a 640x480 video on a 1920x1080 surface has ratio 1.33 below 1.78, so w =
	 * 1080*640/480 = 1440, left = (1920-1440)/2 = 240, right = 1680, and the full height is used.
	 */
	private boolean CalcShowRect(int videowidth,int videoheight)
	{
		if( videowidth == 0 || videoheight == 0)
		{
			return false;
		}
		
		int		showwidth;
		int		showheight;
		
		showwidth = mSurface.getWidth();
		showheight = mSurface.getHeight();
		
		if( showwidth == 0 || showheight == 0)
		{
			return false;
		}
		
		// The do/while(false) lets the stretch case break out past the aspect-ratio fit.
		do
		{
			if( CMSettings.GetInstance().GetFullScreenMode() == 2)
			{
				m_showRect.left = 0;
				m_showRect.right = showwidth;
				m_showRect.top = 0;
				m_showRect.bottom = showheight;
				break;
			}
			
			double  dxy = (double)videowidth/videoheight;
			double  dsxy = (double)showwidth/showheight;
			int	w,h;
			
			if( dxy < dsxy)
			{
				w = (showheight*videowidth/videoheight);
				m_showRect.left = (showwidth-w)/2;
				m_showRect.right = m_showRect.left+w;
				m_showRect.top = 0;
				m_showRect.bottom = showheight;
			}
			else
			{
				// Wider video gets the full width with bars above and below; integer division
				// rounds down, e.g. 1920x800 on 1280x720 gives h = 533, top = 93, bottom = 626.
				h = (showwidth*videoheight/videowidth);
				m_showRect.left = 0;
				m_showRect.right = showwidth;
				m_showRect.top = (showheight-h)/2;
				m_showRect.bottom = m_showRect.top+h;
			}
		} while( false);
		
		// Set only after a successful calculation, so a zero-size attempt is retried on the next
		// frame.
		m_bHasCal = true;
		
		return true;
	}
	/**
	 * Success and duplicate both mark the item rated and select the like button, so later clicks
	 * show the duplicate message locally; any other result only shows a network error.
	 */
	@Override
	public void OnRating(int nNewRating, int Result) {
		if (Result == IMCommon.TResult.ESuccess) {//success
			Toast.makeText(this, getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show();
			mComment.SetIsRated(true);
			mLikeButton.setSelected(true);
		} else if (Result == IMCommon.TResult.EDuplicaterating) {
			Toast.makeText(this, getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
			mComment.SetIsRated(true);
			mLikeButton.setSelected(true);
		} else {
			Toast.makeText(this, getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		}
	}
	
	private TBrowserItem mComment = null;
	Button mLikeButton = null;
	/**
	 * Requires login, then opens CMInteractiveFragment with select mode 4 and the current item's
	 * model, flag, title, description, thumbnail and ID.
	 */
	View.OnClickListener mShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CMGlobal.getInstance().GoLogin(v, CMVideoUI.this)) return;
			TBrowserItem mCurrentItem  = CMGlobal.getInstance().mPlayUIData.item;
			
			Bundle bundle = new Bundle();
			bundle.putInt("selectmode", 4);
			bundle.putInt("model", mCurrentItem.GetModel());
			bundle.putString("flag", mCurrentItem.GetFlag());
			bundle.putString("title", mCurrentItem.GetTitle());
			bundle.putString("desc", mCurrentItem.GetDescription());
			bundle.putString("image", mCurrentItem.GetThumbs());
			bundle.putString("sid", mCurrentItem.GetID());
			CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, bundle);
			PushFragmentToDetails(fragment);
		}
	};
	
	/**
	 * Dismisses the popup if it is open, requires login, then passes the current play item to
	 * FavoriteItem.
	 */
	View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPopMenu != null && mPopMenu.isShowing()) {
				mPopMenu.dismiss();
			}
			if (CMGlobal.getInstance().GoLogin(v, CMVideoUI.this))
				return;
			CMGlobal ins = CMGlobal.getInstance();
			ins.FavoriteItem(CMVideoUI.this ,ins.mPlayUIData.item);
		}
	};
	
	View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPopMenu != null && mPopMenu.isShowing()) {
				mPopMenu.dismiss();
			}
			CMGlobal ins = CMGlobal.getInstance();
			CMCommentFragment fragment = null;
			// Courseware items pass their set ID and their own ID; other items pass their ID in
			// the set-ID place and an empty string for the item ID. No login check is made before
			// comments open.
			if (ins.mPlayUIData.item instanceof TCoursewareItem) {
				TCoursewareItem item = (TCoursewareItem)ins.mPlayUIData.item;
				fragment = CMCommentFragment.newInstance(
						item.GetTitle(), item.GetSetID(), 
						item.GetFlag(), item.GetID(), item.GetEnablecomment());
			} else {
				fragment = CMCommentFragment.newInstance(
						ins.mPlayUIData.item.GetTitle(), 
						ins.mPlayUIData.item.GetID(), 
						ins.mPlayUIData.item.GetFlag(), "", 
						ins.mPlayUIData.item.GetEnablecomment());
			}
			PushFragmentTo(fragment, null,  0);
		}
	};
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}
	@Override
	public void OnUpdateDataFinish(int Result) {
		
	}
}
