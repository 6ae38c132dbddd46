/*
 * Main screen: builds the bottom tab bar from the CMCategory top items, swaps one content fragment
 * per tab type into R.id.content, and hosts a left drawer holding MainMenuFragment. Tab clicks go
 * through mMenuCheckedChangeListener to UISwitch, which reuses tagged fragments or creates them
 * through getItem. A broadcast receiver, push commands read in onStart, and the drawer callbacks
 * all refresh the menu, the current fragment or the unread badge. A shake plays a sound and a
 * two-stage animation, then opens CMShakeCourseFragment. onCreate must run initView before
 * initEvents, because initView assigns mDrawerLayout.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.update.UmengUpdateAgent;
import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.ui.ShakeListener;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面，利用fragmentmanager对几个功能模块进行切换显示
 */
public class CMMainUI extends BaseActivity implements TagAliasCallback {

	/**
	 * Bottom tab bar; the child at position i shows CMCategory top item i, and that position is
	 * the index passed to UISwitch.
	 */
	private RadioGroup rbgMenu = null;
	
	private CompoundButton butSetting = null;
	private Fragment mCurrentFragment = null;
	private Fragment mFragmentCourse = null;
	private Fragment mFragmentNews = null;
	private Fragment mFragmentExam = null;
	private Fragment mFragmentQa = null;
	private Fragment mFragmentTrain = null; // 我的培训
	private Fragment mFragmentInteration = null;
	private Fragment mFragmentApplication = null;
	private Fragment mFragmentSetting = null;
	private Fragment mFragmentHome = null;
	private Fragment mFragmentSurvey = null;

	/**
	 * Id of the last checked button, starting at 0; the listener skips UISwitch when the same id
	 * is reported again.
	 */
	private int lastId = 0;
	private ImageView image = null;
	private TextView unreadCountView = null;
	/**
	 * Holds the type of the last top item handled by the loop in onCreate; UISwitch declares its
	 * own local of the same name.
	 */
	private String sType = "";
	/**
	 * True for two seconds after a first back press; a second press inside that window exits.
	 */
	private Boolean isExit = false;
	/**
	 * Set when any top item type contains "interaction"; updateInfoCount shows the badge only when
	 * it is true.
	 */
	private boolean hasInte = false;
	private DrawerLayout mDrawerLayout;
	
	MainMenuFragment mMenuFragment = null;
	
	CMMyInfoBroadcasetReceiver receiver = null;
	
	private Animation mAnimation_down;
	private Animation mAnimation_up;
	private Animation mAnimation_one; //摇一摇动画
	private Animation mAnimation_two;
	
	private LinearLayout drawer_view;
	private LinearLayout animone;
	private LinearLayout animtwo;
	private LinearLayout vibrater;
	
	View alphaView = null;
	
	/**
	 * Static so that Shake.onShake can stop it through CMMainUI.mShakeListerner; onPause and
	 * onStop also stop it.
	 */
	static ShakeListener mShakeListerner = null; 
	private Shake mShake = null;
	
	/**
	 * Attached only to mAnimation_one: when the second shake stage ends, both animated layers are
	 * hidden again.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			animone.setVisibility(View.GONE);
			animtwo.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Umeng update check on any network type, with its dialog shown automatically.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(getApplicationContext());
		rbgMenu = (RadioGroup) findViewById(R.id.menu);
		
		rbgMenu.setOnCheckedChangeListener(mMenuCheckedChangeListener);
		alphaView = findViewById(R.id.alphaView);
		
		mAnimation_down = AnimationUtils.loadAnimation(this, R.anim.y_translate_down);
		mAnimation_down.setFillAfter(false);
		mAnimation_up = AnimationUtils.loadAnimation(this, R.anim.y_translate_up);
		mAnimation_up.setFillAfter(false);
		
		mAnimation_one = AnimationUtils.loadAnimation(this, R.anim.y_translate_one);
		mAnimation_one.setAnimationListener(animListener);
		mAnimation_one.setFillAfter(false);
		mAnimation_two = AnimationUtils.loadAnimation(this, R.anim.y_translate_two);
		mAnimation_two.setFillAfter(false);
		animone =(LinearLayout) findViewById(R.id.animation_one);
		animtwo =(LinearLayout) findViewById(R.id.animation_two);
		vibrater =(LinearLayout) findViewById(R.id.vibrater);
		
		// Created before the category checks, so mShake exists even when onCreate returns early;
		// onDestroy releases mShake.pool without a null check.
		mShakeListerner = new ShakeListener(this);  
		mShakeListerner.setOnShakeListener(mShake = new Shake()); 
		
		CMCategory pCategory = CMCategory.GetInstance();
		// Without a category the tab bar is hidden and initView is skipped, which leaves
		// mDrawerLayout, receiver and mMenuFragment null.
		if(pCategory ==  null){
			rbgMenu.setVisibility(View.GONE);
			return;
		}
		if (pCategory.TopItemCount() <= 0)
			return;
		// Number of buttons to fill. With 7 items and 5 buttons, count is 5. With 3 items and 5
		// buttons, count is 2, so buttons 2 to 4 are hidden and the last item gets no button. With
		// 5 items and 5 buttons, count is 4.
		int count= 0;
		if (pCategory.TopItemCount() > rbgMenu.getChildCount())
			count =  rbgMenu.getChildCount();
		else
			count = pCategory.TopItemCount() - 1;
		for (int c = count; c < rbgMenu.getChildCount(); c++) {
			RadioButton rb = (RadioButton) rbgMenu.getChildAt(c);
			rb.setVisibility(View.GONE);
		}
		for (int i = 0; i < count; i++) {
			CMCategoryItem pItem = pCategory.GetTopItem(i);
			if ( pItem != null) {
				RadioButton rb = (RadioButton) rbgMenu.getChildAt(i);
				int drawable = 0; 
				// Types are matched by substring in this fixed order, so the first matching
				// keyword picks the icon. A "mycenter" button is hidden but still gets its title
				// below.
				sType = pItem.GetType();
				if (sType != null) {
					if (sType.contains("course")) {
						drawable = R.drawable.bot_menu_course;
					} else if (sType.contains("news")) {
						drawable = R.drawable.bot_menu_news;
					} else if (sType.contains("app")) {
						drawable = R.drawable.bot_menu_app;
					} else if (sType.contains("mycenter")) {
						rb.setVisibility(View.GONE);
					}else if (sType.contains("interaction")) {
						drawable = R.drawable.bot_menu_interaction;
						hasInte = true;
						// Passes the last filled index and this tab's index so the spacer weights
						// line up with the interaction button.
						showHotNotification(count-1, i);
					} else if (sType.contains("exam")) {
						drawable = R.drawable.bot_menu_exam;
					}else if (sType.contains("train")) {
						drawable = R.drawable.bot_menu_train;
					}else if (sType.contains("home")) {
						drawable = R.drawable.bot_menu_home;
					}else if (sType.contains("qa")) {
						drawable = R.drawable.bot_menu_qa;
					}else if (sType.contains("survey")) {
						drawable = R.drawable.bot_menu_survey;
					}
					if (drawable != 0) {
						rb.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
					}
				}
				rb.setText(pItem.GetTitle());
			}
		}
		// Assigned before the performClick below, because that click runs UISwitch and getItem,
		// and getItem hides this view for an "app" tab.
		image = (ImageView)findViewById(R.id.weiamge);
		// 默认选中第一个
		rbgMenu.getChildAt(0).performClick();
		unreadCountView = (TextView)findViewById(R.id.exaimage);
		CMGeneral cmGeneral = new CMGeneral();
		initView();
		initEvents();
		// With a session id the user's info is loaded; otherwise JPush gets an empty alias and an
		// empty tag set, with no callback.
		if(cmGeneral.IsSidExist()){
			loadingMyInfo();
		}
		else {
			JPushInterface.setAliasAndTags(getApplicationContext(),"",new HashSet<String>(), null);
		}
	}
	/**
	 * 按互动标签的位置设置其前后占位视图的权重
	 * @param heatcount
	 * @param index
	 */
	private void showHotNotification(int heatcount ,int index){
		// Example: with 5 filled buttons and the interaction tab at index 1, heatcount is 4, so
		// the front spacer gets weight 1 and the back spacer weight 3.
		TextView foreHidden = (TextView)findViewById(R.id.forehidden);
		TextView backHidden = (TextView)findViewById(R.id.backhidden);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,index);
		foreHidden.setLayoutParams(param);
		param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,heatcount-index);
		backHidden.setLayoutParams(param);
	}
	/**
	 * 打开左边的菜单
	 */
	public void OpenLeftMenu(){
		// The left side is unlocked after opening so the drawer can also be dragged.
		mDrawerLayout.openDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,Gravity.LEFT);
	}
	
	public void CloseLeftMenu(){
		// Hides the badge, closes the drawer, and through returnOriginal goes back to the first
		// tab.
		if(unreadCountView != null)
			unreadCountView.setVisibility(View.GONE);
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		returnOriginal();
	}
	
	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content is child 0 of the drawer layout. At slideOffset 0, scale is 1, the
				// content stays at 1.0 and the menu at 0.7. At slideOffset 1, the content shrinks
				// to 0.8 and shifts right by the full menu width, while the menu reaches 1.0. The
				// menu scales around its right edge, the content around its left edge, and
				// alphaView fades as the menu fades in.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				float leftScale = 1 - 0.3f * scale;
				ViewHelper.setPivotX(mMenu,
						mMenu.getMeasuredWidth());
				ViewHelper.setPivotY(mMenu,
						mMenu.getMeasuredHeight() / 2);
				ViewHelper.setScaleX(mMenu, leftScale);
				ViewHelper.setScaleY(mMenu, leftScale);
				ViewHelper.setAlpha(mMenu, slideOffset);
				ViewHelper.setAlpha(alphaView, scale);
				ViewHelper.setTranslationX(mContent,
						mMenu.getMeasuredWidth() * (1 - scale));
				ViewHelper.setPivotX(mContent, 0);
				ViewHelper.setPivotY(mContent,
						mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				ViewHelper.setScaleX(mContent, rightScale);
				ViewHelper.setScaleY(mContent, rightScale);
				
				// The current tab's left image fades out as the drawer opens.
				if(mCurrentFragment instanceof BaseFragment ){
					BaseFragment f = (BaseFragment)mCurrentFragment;
					f.setLeftImageAlpha(scale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (mMenuFragment != null) {
				
					mMenuFragment.updateUndo();
				}
				
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Only the right side is relocked; the left side keeps the mode set in
				// OpenLeftMenu.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}

		});
	}

	private void initView() {
		// Drawer width is screen width times 576/720, that is 80%; for example 1080 px gives 864
		// px. The multiplication comes first so integer division does not truncate early.
		CMGlobal.getScreenSize();
		int MAX_WIDTH = CMGlobal.mWidth;
		drawer_view = (LinearLayout) findViewById(R.id.drawer_view);
		ViewGroup.LayoutParams lp = drawer_view.getLayoutParams();
		lp.width = MAX_WIDTH * 576 / 720;
		drawer_view.setLayoutParams(lp);
		
		mMenuFragment = new MainMenuFragment();
		this.getSupportFragmentManager().beginTransaction().replace(R.id.drawer_view, mMenuFragment).commit();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		// The right drawer stays locked. The scrim is transparent, so the content is not dimmed
		// and only the slide transform changes it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		// Listens for the action named in R.string.info_broad_action; the receiver is unregistered
		// in onDestroy.
		IntentFilter intentFilter = new IntentFilter(getString(R.string.info_broad_action));
		receiver = new CMMyInfoBroadcasetReceiver();
		registerReceiver(receiver, intentFilter); 

	}

	@Override
	public void onPause() {
		super.onPause();
		if(mShakeListerner != null)
			mShakeListerner.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu view is refreshed only after CMMyInfo has been fetched.
		if(mMenuFragment != null && CMMyInfo.GetInstance().isFetched())
			mMenuFragment.updateView();
		if(mCurrentFragment != null && mCurrentFragment instanceof BaseFragment){
			BaseFragment f = (BaseFragment)mCurrentFragment;
			f.updateleftImage();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a pending push command is handled whenever the screen returns to
		// the foreground.
		isPush();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		if(mShakeListerner != null)
			mShakeListerner.stop();
	}
	
	
	private RadioGroup.OnCheckedChangeListener mMenuCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button's position, not its id, is passed to UISwitch; it selects the top
			// item.
			if (lastId != checkedId) {
				lastId = checkedId;
				int index = 0;
				for (index = 0; index < group.getChildCount(); index++) {
					RadioButton rb = (RadioButton) group.getChildAt(index);
					if (rb.isChecked())
						break;
				}
				UISwitch(index);
			}
		}
	};

	// 切换到指定的频道
	boolean UISwitch(int index) {
		PopFragments();
		CMCategory pCategory = CMCategory.GetInstance();
		CMCategoryItem pItem = null;
		// With index -1 no item is looked up, pItem stays null and the method returns false
		// without switching.
		if(index != -1)
			pItem = pCategory.GetTopItem(index);
		if (pItem != null) {
			if (butSetting != null && butSetting.isChecked())
				butSetting.setChecked(false);
			CMGlobal gl = CMGlobal.getInstance();
			String sType = new String();
			if (pItem == null)
				sType = "setting";
			else
				sType = pItem.GetType();
			// Publishes the chosen tab type in the global browser data.
			gl.mBrowserUIData.sFlag = sType;
			FragmentManager fg = getSupportFragmentManager();
			FragmentTransaction ft = fg.beginTransaction();
			// One tag per type, so a fragment built once is found again by findFragmentByTag on
			// later switches.
			String sTag = makeFragmentName(R.id.content, sType);
			Fragment frag = fg.findFragmentByTag(sTag);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// The old fragment is detached, not removed: it stays in the manager and can be
			// attached again.
			if (frag != mCurrentFragment && mCurrentFragment != null)
				ft.detach(mCurrentFragment);
			if (frag != null)
				ft.attach(frag);
			else {
				frag = getItem(index, sType);
				if (frag != null) {
					ft.add(R.id.content, frag, sTag);
				}
			}
			mCurrentFragment = frag;
			// Allowing state loss lets a switch requested after the state is saved, for example by
			// a broadcast, commit without throwing.
			ft.commitAllowingStateLoss();
			// Requests a collection through System.gc; the class argument is not read.
			collectGarbage(this.getClass());
			return true;
		}
		return false;
	}
	
	/**
	 * The first press shows a toast and starts a Timer that clears isExit after 2000 ms on the
	 * timer's thread, then cancels itself. A second press within that time exits through CMGlobal
	 * and finishes the activity.
	 */
	private void exitClickAgain() {
		if (!isExit) {  
			isExit = true;  
			Toast.makeText(this, getString(R.string.backpressagain), Toast.LENGTH_SHORT).show();  
			final Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				public void run() {
					isExit = false;
					mTimer.cancel();
				}
			}, 2000);  
		} else {  
			CMGlobal.getInstance().Exit(this);
			finish();
		}
	}
	
		@Override
		public void onBackPressed() {
		// Fragments pushed on the back stack are popped first; the double-press exit applies only
		// when the stack is empty.
		FragmentManager mgr = getSupportFragmentManager();
		int nCount = mgr.getBackStackEntryCount();
		if(nCount > 0){
			super.onBackPressed();
		}
		else
			exitClickAgain();
		}

	/**
	 * Confirmation dialog: OK exits through CMGlobal, and Cancel only closes the dialog.
	 */
	void DoExit() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.exitapp))
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								CMGlobal.getInstance().Exit(CMMainUI.this);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();
	}

	
	/**
	 * Each type keeps its fragment in a field, so a type gets at most one instance. Branch order
	 * matters: a type containing "app" is matched before "im", and both "im" and "qa" share
	 * mFragmentQa.
	 */
	public Fragment getItem(int index, String sType) {
		Fragment fg = null;
		if (index == -1) {
			if (mFragmentSetting == null)
				mFragmentSetting = CMSettingFragment.newInstance(new Bundle());
			fg = mFragmentSetting;
		}else if (sType.contains("app")) {
			image.setVisibility(View.GONE);
			if (mFragmentApplication == null)
				mFragmentApplication = CMApplicationFragment.newInstance(index);
			fg = mFragmentApplication;
		} else if (sType.contains("im")) {
			if (mFragmentQa == null)
				mFragmentQa = CMQAListFragment.newInstance(0, null, null);
			fg = mFragmentQa;
		} 
		else if (sType.contains("news")) {
			if (mFragmentNews == null)
				mFragmentNews = CMBrowserNewFragment.newInstance( index , "news" );
			fg = mFragmentNews;
		} else if (sType.contains("course")) {
			if (mFragmentCourse == null)
				mFragmentCourse = CMBrowserNewFragment.newInstance( index , "course" );
			fg = mFragmentCourse;
		} else if (sType.contains("qa")) {
			if (mFragmentQa == null)
				mFragmentQa = CMQAListFragment.newInstance(0, null, null);
			fg = mFragmentQa;
		} else if (sType.contains("interaction")) {
			if (mFragmentInteration == null)
				mFragmentInteration = CMInteractiveFragment.newInstance(0, null);
			fg = mFragmentInteration;
		}else if (sType.contains("train")) {
			if (mFragmentTrain == null) {
				mFragmentTrain = CMMyTrainListFragment.newInstance();
				fg = mFragmentTrain;
			}
		} else if (sType.contains("home")) {
			if (mFragmentHome == null) {
				mFragmentHome = CMHomeFragment.newInstance(index);
				fg = mFragmentHome;
			}
		} else if (sType.contains("exam")) {
			if (mFragmentExam == null)
				mFragmentExam = CMExamCategoryFragment.newInstance(null);
			fg = mFragmentExam;
		} else if (sType.contains("survey")) {
			if(mFragmentSurvey == null) {
				mFragmentSurvey = CMSurveyListFragment.newInstance(null);
				fg = mFragmentSurvey;
			}
		}
		
		
		return fg;
	}

	/**
	 * For example, type "news" in the content view gives "main:content:<content id>:news".
	 */
	private static String makeFragmentName(int viewId, String sType) {
		return "main:content:" + viewId + ":" + sType;
	}
	
	public static void collectGarbage(Class clazz) {
		System.gc();
	}
	
	/**
	 * Only the home tab reacts, by showing new publish info.
	 */
	public void initMyInfo(){
		if(mCurrentFragment instanceof CMHomeFragment){
			CMHomeFragment fragment = (CMHomeFragment)mCurrentFragment;
			fragment.showNewPublish();
		}
	}
	
	/**
	 * performClick on a button that is already checked fires no check change, so when the first
	 * tab is already selected the home fragment is refreshed and reloaded directly.
	 */
	public void returnOriginal(){
		mMenuFragment.updateView();
		if(((RadioButton)rbgMenu.getChildAt(0)).isChecked()){
			if(mCurrentFragment instanceof CMHomeFragment){
				((CMHomeFragment)mCurrentFragment).updateleftImage();
				((CMHomeFragment)mCurrentFragment).loadData();
			}
		}
		rbgMenu.getChildAt(0).performClick();
	}
	@Override
	protected void onDestroy() {
		// The receiver is null when onCreate returned before initView; the SoundPool created by
		// Shake is freed here.
		if(receiver != null)
		unregisterReceiver(receiver);
		mShake.pool.release();
		super.onDestroy();
	}

	class CMMyInfoBroadcasetReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A count update only refreshes the badge and returns. Otherwise the left image is
			// refreshed, info and home actions run as flagged, and the menu view is always
			// refreshed at the end.
			boolean loadingInfo = intent.getBooleanExtra("loading_info", false);
			boolean updateCount = intent.getBooleanExtra("loading_Info_Count", false);
			boolean goHome = intent.getBooleanExtra("GoHome", false);
			if(updateCount){
				updateInfoCount();
				return;
			}
			if(mCurrentFragment != null && mCurrentFragment instanceof BaseFragment){
				BaseFragment f = (BaseFragment)mCurrentFragment;
				f.updateleftImage();
			}
			if(loadingInfo)
				initMyInfo();
			if(goHome){
				getNewPublishInfo();
				CloseLeftMenu();
			}
			mMenuFragment.updateView();
		}
		
	}
	
	/**
	 *是否有 推送消息 
	 */
	public void isPush(){
		// After a pending command is dispatched, the push state is saved with the flag false and
		// an empty type and key, so the command runs only once.
		CMGetNewContent gc = CMGetNewContent.GetInstance();
		if(gc.Get_isPush()){
			Bundle bundle = new Bundle();
			bundle.putString("cmdtype", gc.Get_cmdtype());
			bundle.putString("cmdkeys", gc.Get_cmdID());
			PushMessageUtils.HandleCommand(bundle,this);			
			bundle.putString("cmdtype", "");
			bundle.putString("cmdkeys", "");
			PushMessageUtils.saveIsPush(false,bundle);
		}
	}
	
	/**
	 * Alias and tag results from JPush are ignored.
	 */
	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
	}
	/**
	 * 更新互动圈的消息数量（未读）
	 */
	public void updateInfoCount(){
		// Example: 150 unread shows "99+", 5 shows "5", and 0 hides the badge; it also stays
		// hidden when there is no interaction tab.
		int count = CMChatList.getInstance().getUnreadCount();
		if (unreadCountView != null) {
			if (hasInte) {
				if (count > 0) {
					unreadCountView.setText(count > 99 ? "99+" : ("" + count));
					unreadCountView.setVisibility(View.VISIBLE);
				} else {
					unreadCountView.setVisibility(View.GONE);
				}
			}else{
				unreadCountView.setVisibility(View.GONE);
			}
		}

	}
	
	class Shake implements ShakeListener.OnShakeListener
	{
		/**
		 * Up to 10 streams on the system audio stream; the sound is loaded once per Shake, and the
		 * returned id is used by play.
		 */
		SoundPool pool=new SoundPool(10,AudioManager.STREAM_SYSTEM , 6);  
		int sourceid=pool.load(getApplication(), R.raw.glass, 0);  

		
		@Override
		public boolean onShake() {
			// When offline the shake is ignored and false is returned.
			CMGeneral gl = new CMGeneral();
			if(gl.IsOffline()){
				return false;
			}
			View guide1 = CMMainUI.this.findViewById(R.id.guide);
			if(guide1 != null)
				guide1.setVisibility(View.GONE);
			// Stopping the listener keeps further shakes from restarting the sequence while it
			// runs.
			CMMainUI.mShakeListerner.stop();
			// Plays at 0.1 volume on both channels, with no loop, at normal rate.
			pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1.0f); 
			animone.clearAnimation();
			animtwo.clearAnimation();
			vibrater.setVisibility(View.VISIBLE);
			animone.setVisibility(View.VISIBLE);
			animtwo.setVisibility(View.VISIBLE);
			animone.startAnimation(mAnimation_down);
			animtwo.startAnimation(mAnimation_up);
			// Stage two starts after 1000 ms; its end hides the layers through animListener, and
			// 500 ms after it starts the shake course fragment is pushed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					animone.clearAnimation();
					animtwo.clearAnimation();
					animone.startAnimation(mAnimation_one);
					animtwo.startAnimation(mAnimation_two);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							CMShakeCourseFragment fragment = CMShakeCourseFragment.newInstance();
							PushFragmentToDetails(fragment);
						}
					}, 500);
				}
			}, 1000);
			return true;
		}
		
	}
}
