/*
 * Base screen that the app's activities extend. It drives the shared title bar's text and left and
 * right buttons. It routes fragment screens either into this activity's own back stack on tablets
 * or into a separate host activity on phones. On phones the fragment is parked in
 * CMGlobal.mDetailFragment with its hashCode in the intent, and results come back through
 * onActivityResult; on tablets they are held in mFragResult and mData until the "dialog" fragment
 * leaves the back stack. Login runs from the dialog through CMLogin.Login to OnLogin and then
 * loadingMyInfo, which loads the profile, chat list, groups and new publications and reports
 * progress by broadcasts on the info_broad_action action.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;
import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMNewPublish;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DetailLandActivity;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends FragmentActivity implements
		FragmentManager.OnBackStackChangedListener,IMCommon.IMLoginListener,TagAliasCallback{
	/**
	 * Title bar views are looked up by id on first use and cached; the button setters dereference
	 * them without a null check, so the layout must contain leftbutton and rightbutton before any
	 * of them is called.
	 */
	private TextView mTitleView = null;
	private Button mLeftNav = null;
	private Button mRightNav = null;

	/**
	 * Both dialogs are built once and reused; loginView is inflated on the first showLoginDialog,
	 * and the edit and button fields are taken from it.
	 */
	private SweetAlertDialog mLoginDialog = null;
	private SweetAlertDialog mLoginLoading = null;
	private EditText userName = null;
	private EditText userPwd = null;
	private Button loginBt = null;
	private View loginView = null;
	/**
	 * Login requester bound to this activity; onDestroy cancels it and sets it to null, which is
	 * why later callers check it for null.
	 */
	private CMLogin mLogin = new CMLogin(this);
	
	/**
	 * request runs after a successful profile update, and finishActivity is asked whether closing
	 * the login dialog should finish a non-main activity.
	 */
	private LoginCallBack callBack = null;
	/**
	 * True between onDetachedFromWindow and the next attach; while it is set, callBack.request is
	 * not run after the profile loads.
	 */
	private boolean isDetchFromWindow = false;
	/**
	 * On tablets the listener, result code, data and request code are buffered until
	 * onBackStackChanged reports them; on phones only the listener is used.
	 */
	OnFragmentResultListener mFragListener = null;
	int mFragResult = 0;
	int mRequestCode = 0;
	Intent mData = null;
	
	
	private CMNewPublish newPublish;
	
	private CMUnDone unDone;
	

	@Override
	public void setTitle(CharSequence title) {
		// The view is looked up only while the cached field is null; a layout without titletext
		// makes this call do nothing.
		if (mTitleView == null) {
			mTitleView = (TextView) this.findViewById(R.id.titletext);
		}
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	public void setLeftBack() {
		// Shows the back image on the left button and makes a tap close this activity.
		setLeftNaviImg(R.drawable.top_button_back);
		setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
	}

	public void setLeftNavNone() {
		if (mLeftNav == null) {
			mLeftNav = (Button) BaseActivity.this.findViewById(R.id.leftbutton);
		}
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		mLeftNav.setVisibility(View.INVISIBLE);
	}

	public void setLeftNaviTxt(CharSequence text) {
		if (mLeftNav == null) {
			mLeftNav = (Button) BaseActivity.this.findViewById(R.id.leftbutton);
		}
		mLeftNav.setText(text);
		// Text mode always uses the fixed left text background, whatever was set before.
		mLeftNav.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_button_text_left));
		mLeftNav.setVisibility(View.VISIBLE);
	}

	public void setLeftNaviImg(int resid) {
		if (mLeftNav == null) {
			mLeftNav = (Button) BaseActivity.this.findViewById(R.id.leftbutton);
		}
		// Text is cleared so that only the image resource shows.
		mLeftNav.setText(null);
		mLeftNav.setBackgroundDrawable(getResources().getDrawable(resid));
		mLeftNav.setVisibility(View.VISIBLE);
	}

	public void setLeftOnClick(View.OnClickListener listener) {
		if (mLeftNav == null) {
			mLeftNav = (Button) BaseActivity.this.findViewById(R.id.leftbutton);
		}
		mLeftNav.setOnClickListener(listener);
	}

	public void setRightNaviNone() {
		if (mRightNav == null) {
			mRightNav = (Button) BaseActivity.this
					.findViewById(R.id.rightbutton);
		}
		mRightNav.setVisibility(View.INVISIBLE);
	}

	public void setRightNaviTxt(CharSequence text) {
		if (mRightNav == null) {
			mRightNav = (Button) BaseActivity.this
					.findViewById(R.id.rightbutton);
		}
		mRightNav.setText(text);
		// Text mode always uses the fixed right text background.
		mRightNav.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_button_text_right));
		mRightNav.setVisibility(View.VISIBLE);
	}

	public void setRightNaviImg(int resid) {
		if (mRightNav == null) {
			mRightNav = (Button) BaseActivity.this
					.findViewById(R.id.rightbutton);
		}
		mRightNav.setText(null);
		mRightNav.setBackgroundDrawable(getResources().getDrawable(resid));
		mRightNav.setVisibility(View.VISIBLE);
	}

	public void setRightOnClick(View.OnClickListener listener) {
		if (mRightNav == null) {
			mRightNav = (Button) BaseActivity.this
					.findViewById(R.id.rightbutton);
		}
		mRightNav.setOnClickListener(listener);
	}
	
	public void setCallBack(LoginCallBack callBack){
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		// The platform requires requestWindowFeature before any setContentView, so it runs here
		// before subclasses set their layouts; the activity is registered with CMGlobal and
		// removed again in onDestroy.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		CMGlobal.getInstance().AddCurContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each screen reports resume and pause in pairs to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from CMGlobal and passes both nav buttons to CMGlobal.RecycleBmp before
		// teardown; after the login is cancelled and mLogin is cleared, loadFromdbs does nothing.
		CMGlobal.getInstance().DelCurContext(this);
		CMGlobal.RecycleBmp(mLeftNav);
		CMGlobal.RecycleBmp(mRightNav);
		super.onDestroy();
		if(null!=mLogin){
			mLogin.Cancel();
			mLogin = null;
		}
	}

	public void PopFragments() {
		FragmentManager mgr = getSupportFragmentManager();
		// One pop is queued per entry counted now, for example three pops for three entries; pops
		// run asynchronously, so the stack is empty only after the manager executes them.
		int nCount = mgr.getBackStackEntryCount();
		while (nCount-- > 0) {
			mgr.popBackStack();
		}
	}

	public void PopOneFragment() {
		FragmentManager mgr = getSupportFragmentManager();
		if (mgr.getBackStackEntryCount() > 0) {
			mgr.popBackStack();
		}
	}

	public void PushFragmentToDetails(BaseFragment fragment, String name) {
		// Container id 0 is passed; it matters only on tablets.
		PushFragmentTo(fragment, name, 0);
	}

	public synchronized void PushFragmentTo(BaseFragment fragment, String name,
			int id) {
		// Tablet: the fragment replaces the content of container id with a fade, and name is
		// recorded on the back stack so Back returns to the previous fragment. Phone: a fragment
		// cannot travel in an Intent, so it is stored in CMGlobal.mDetailFragment and
		// DetailActivity is started with its hashCode under "hash"; that field holds only the
		// latest fragment, so a second push overwrites it.
		if (CMGlobal.getInstance().IsPad()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(id, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(name);
			ft.commit();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}
	public synchronized void PushFragmentTo(BaseFragment fragment, String name,
			int id,String orientation) {
		if (CMGlobal.getInstance().IsPad()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(id, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(name);
			ft.commit();
		} else {
			Intent intent = new Intent();
			// Any orientation containing "L", such as "L" or "LAND", picks the landscape host;
			// null or any other string picks DetailActivity.
			if(orientation!= null && orientation.contains("L")){
				intent.setClass(this, DetailLandActivity.class);
			}else{
				intent.setClass(this, DetailActivity.class);
			}
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}

	public void PushFragmentToDetails(BaseFragment fragment) {
		PushFragmentToDetails(fragment, null);
	}

	public void PushFragmentToDetailsWithPopAll(BaseFragment fragment) {
		// The pops and the new push are queued in that order, so the fragment lands on an emptied
		// stack on tablets.
		PopFragments();
		PushFragmentToDetails(fragment);
	}

	public void PushFragmentToDialogs(BaseFragment fragment) {
		// Always starts DialogActivity, on tablets too, with the same hand-off through CMGlobal.
		Intent intent = new Intent();
		intent.setClass(this, DialogActivity.class);
		intent.putExtra("hash", fragment.hashCode());
		CMGlobal.getInstance().mDetailFragment = fragment;
		startActivity(intent);
	}

	public void ShowDialogFragment(BaseFragment fragment) {
		if (CMGlobal.getInstance().IsPad()) {
			FragmentManager fg = getSupportFragmentManager();
			FragmentTransaction ft = fg.beginTransaction();
			// The "dialog" tag is what onBackStackChanged looks for; any fragment already shown
			// under it is removed in the same transaction, and show commits that transaction.
			Fragment prev = fg.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			fragment.show(ft, "dialog");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}

	public void startDialogFragmentForResult(BaseFragment fragment,
			int requestCode, OnFragmentResultListener listener) {
		// Tablet: the result resets to 0 with null data, the request code is kept, and this
		// activity listens to back stack changes so the result is reported when the dialog goes
		// away. Phone: the host is started for result, and the answer arrives through
		// onActivityResult.
		if (CMGlobal.getInstance().IsPad()) {
			mFragListener = listener;
			mFragResult = 0;
			mData = null;
			mRequestCode = requestCode;
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			mFragListener = listener;
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}

	public void startDialogFragmentForResult(BaseFragment fragment,
			int requestCode, OnFragmentResultListener listener, String orientation) {
		// Same as the three-argument form, except that the phone host is chosen by orientation as
		// in PushFragmentTo.
		if (CMGlobal.getInstance().IsPad()) {
			mFragListener = listener;
			mFragResult = 0;
			mData = null;
			mRequestCode = requestCode;
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			mFragListener = listener;
			Intent intent = new Intent();
			if (orientation != null && orientation.contains("L")) {
				intent.setClass(this, DetailLandActivity.class);
			} else {
				intent.setClass(this, DetailActivity.class);
			}
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}

	public void startFragmentForResultToDialogs(BaseFragment fragment,
			int requestCode, OnFragmentResultListener listener) {
		// Same tablet path; on phones the fragment opens in DialogActivity instead of
		// DetailActivity.
		if (CMGlobal.getInstance().IsPad()) {
			mFragListener = listener;
			mFragResult = 0;
			mData = null;
			mRequestCode = requestCode;
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			mFragListener = listener;
			Intent intent = new Intent();
			intent.setClass(this, DialogActivity.class);
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}

	

	public void setFragmentResult(int resultCode) {
		// On tablets the code is buffered until the dialog leaves the back stack, and this
		// one-argument form also drops earlier data; on phones it becomes the result of the
		// activity it is called on.
		if (CMGlobal.getInstance().IsPad()) {
			mFragResult = resultCode;
			mData = null;
		} else {
			setResult(resultCode);
		}
	}

	public void setFragmentResult(int resultCode, Intent data) {
		if (CMGlobal.getInstance().IsPad()) {
			mFragResult = resultCode;
			mData = data;
		} else {
			setResult(resultCode, data);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the most recently set listener, whatever its request code; with no
		// listener the result is dropped.
		if (mFragListener != null) {
			mFragListener.onFragmentResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackStackChanged() {
		// Runs on every back stack change; adding the dialog also triggers it, but the tag is then
		// still found, so nothing is reported. Once no "dialog" fragment exists, the buffered
		// result is delivered and the listener is removed, so one start gives one callback.
		FragmentManager fg = getSupportFragmentManager();
		Fragment prev = fg.findFragmentByTag("dialog");
		if (prev == null) {
			if (mFragListener != null) {
				mFragListener.onFragmentResult(mRequestCode, mFragResult, mData);
			}
			fg.removeOnBackStackChangedListener(this);
		}
	}
	
	
	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isDetchFromWindow = false;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isDetchFromWindow = true;
	}

	public void startFragmentForResult(final Intent intent,
			int requestCode, final OnFragmentResultListener listener) {
		// The listener replaces any previous one and receives the result in onActivityResult.
		mFragListener = listener;
		startActivityForResult(intent, requestCode);
	}

	public interface OnFragmentResultListener {
		void onFragmentResult(int requestCode, int resultCode, Intent data);
	}
	public void setmFragListener(final OnFragmentResultListener mFragListener) {
		this.mFragListener = mFragListener;
	}
	
	
	
	
	public interface LoginCallBack{
		void request();
		boolean finishActivity();
	}
	
	
	
	
	/**
	 * 
	 * 登录相关
	 * 
	 */
	
	

	// 显示登录对话框
	public void showLoginDialog(){
		// The view is inflated and wired only once; both fields are blanked on every show so a
		// previous entry does not reappear.
		if(loginView == null){
			loginView = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
			initView();
		}
		userName.setText("");
		userPwd.setText("");
		createLoginDialog();
	}
	private void initView(){
		// Both dialog buttons share loginOnClickListener, which dispatches by view id.
		loginView.findViewById(R.id.closelogin).setOnClickListener(loginOnClickListener);
		loginView.findViewById(R.id.reset_pwd).setOnClickListener(loginOnClickListener);
		userName = (EditText) loginView.findViewById(R.id.user_name);
		userPwd = (EditText) loginView.findViewById(R.id.user_pwd);
		userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the key-down of Enter moves focus to the password field; the paired key-up
				// returns false.
				if (event != null
						&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					userPwd.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		userPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Send, Done or an Enter key-down submits, but only when both fields are
				// non-empty; otherwise the empty-field message shows. loginBt is assigned below
				// but read only from this callback, so it is set before use.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && (KeyEvent.KEYCODE_ENTER == event
								.getKeyCode()) && event.getAction() == KeyEvent.ACTION_DOWN)) {

					if (userName.getText().toString().length() <= 0
							|| userPwd.getText().toString().length() <= 0) {
						Toast.makeText(
								BaseActivity.this,
								BaseActivity.this.getText(R.string.userorpassempty)
										.toString(), Toast.LENGTH_SHORT).show();
					} else {
						// Goes through the same click path as tapping Login, so validation and the
						// dialog switch stay in one place.
						loginBt.performClick();
					}

					handled = true;
				}
				return handled;
			}
		});
		loginBt = (Button) loginView.findViewById(R.id.user_login);
		loginBt.setOnClickListener(loginOnClickListener);
	}
	
	@Override
	public void OnLogin(int Result, int HasNewVersion) {
		// Result codes come from CMLogin. A code not listed leaves sInfo null, so neither dialog
		// changes.
		String sInfo = null;
		switch (Result) {
		// On success the loading dialog closes when the category update ends; a failed update
		// also shows the network error.
		case IMCommon.TResult.ESuccess:
			
			final CMCategory category = CMCategory.GetInstance();
			category.SetListener(new IMCommon.IMUpdateDataListener() {
				
				@Override
				public void OnUpdateDataProgress(int nPercent) {
				}
				
				@Override
				public void OnUpdateDataFinish(int Result) {
				  closeLoadingDialog();
				  if(Result != IMCommon.TResult.ESuccess){
					 Toast.makeText(BaseActivity.this, getText(R.string.networkerr), Toast.LENGTH_SHORT).show();
				  }
				}
			});
			category.UpdateCategoryList();
			// Profile loading starts at once, in parallel with the category update.
			loadingMyInfo();
			// return skips the failure handling below.
			return;
		case IMCommon.TResult.EUserOrPassError:
			sInfo = getText(R.string.userorpasserror).toString();
			break;
		case IMCommon.TResult.EUserdisabled:
			sInfo = getText(R.string.userdisabled).toString();
			break;
		case IMCommon.TResult.EUserusing:
			sInfo = getText(R.string.userusing).toString();
			break;
		case IMCommon.TResult.EVersionError:
			sInfo = getText(R.string.versionerror).toString();
			break;
		case IMCommon.TResult.ENetDisconnect:
			sInfo = getText(R.string.networkerr).toString();
			break;
		case IMCommon.TResult.ENetTimeout:
			sInfo = getText(R.string.nettimeout).toString();
			break;
		case IMCommon.TResult.EUnknownError:
			sInfo = getText(R.string.unknownerror).toString();
			break;
		}
		if (sInfo != null) {
			// Every listed failure closes the loading dialog and reopens the login dialog so the
			// user can retry.
			Toast.makeText(this, sInfo, Toast.LENGTH_SHORT).show();
			closeLoadingDialog();
			this.createLoginDialog();
		}
	}
	private View.OnClickListener loginOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.closelogin:
				if (mLoginDialog != null && mLoginDialog.isShowing()) {
					mLoginDialog.dismiss();
				}
				// Outside the main screen, closing finishes the activity only when a callback
				// exists and agrees; on the main screen the side menu closes instead, and with no
				// callback a non-main activity stays open.
				if(!(BaseActivity.this instanceof CMMainUI) && null!=callBack&&callBack.finishActivity()){
					finish();
				}else if(BaseActivity.this instanceof CMMainUI){
					((CMMainUI)BaseActivity.this).CloseLeftMenu();
				}
				break;
			case R.id.user_login:
				if (userName.getText().toString().length() > 0
						&& userPwd.getText().toString().length() > 0) {
					// The enterprise id is read from the app's properties. After the request is
					// sent, the loading dialog opens and the login dialog hides, and OnLogin later
					// decides which one comes back.
					String eid = CMGlobal.getInstance().readPropertiesURL(
							 "enterpriseId");
					mLogin.Login(eid, userName.getText()
							.toString(), userPwd.getText().toString(), "", false);
					BaseActivity.this.createLoadingDialog();
					if (mLoginDialog != null && mLoginDialog.isShowing()) {
						mLoginDialog.dismiss();
					}
				} else {
					Toast.makeText(
							BaseActivity.this,
							BaseActivity.this.getText(R.string.userorpassempty)
									.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.reset_pwd:
    	        // Opens on DetailActivity directly, with the class name as an extra besides the
    	        // usual hash hand-off; IsPad is not checked, so tablets also get a separate
    	        // activity.
    	        CMFindPasswordFragment fragment = CMFindPasswordFragment
    	        		.newInstance();
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, DetailActivity.class);
				intent.putExtra("hash", fragment.hashCode());
				intent.putExtra("name",
						CMFindPasswordFragment.class.getName());
				CMGlobal.getInstance().mDetailFragment = fragment;
				startActivity(intent);
				break;
			}
		}
	};

	public void createLoginDialog() {
		// Built once and made non-cancelable so Back cannot dismiss it; later calls only show it
		// again. loginView must already exist, so showLoginDialog has to run before the first
		// call.
		if (null == mLoginDialog) {
			mLoginDialog = new SweetAlertDialog(this,
					0).setLoginLayout(true)
					.addView(loginView);
			mLoginDialog.setCancelable(false);
			mLoginDialog.show();
		} else {
			if (!mLoginDialog.isShowing()) {
				mLoginDialog.show();
				
			}
		}
	}

	public void createLoadingDialog() {
		if (null == mLoginLoading) {
			// Built once; if it is cancelled while no session id exists, the login dialog is shown
			// again.
			mLoginLoading = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE).setTitleText(
					getString(R.string.logining));
			mLoginLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					CMGeneral general = new CMGeneral();
					if (!general.IsSidExist()) {
						 BaseActivity.this.createLoginDialog();
					}
				}
			});
			mLoginLoading.show();
		} else {
			if (!mLoginLoading.isShowing()) {
				mLoginLoading.show();
				
			}
		}
	}

	public void loadFromdbs() {
		// Does nothing after onDestroy has cleared mLogin.
		if(null!=mLogin){
			mLogin.LoadFromDbs();
		}
	}
	
	
	
	

	/**
	 * 
	 * 登录成功后加载个人信息和新发布
	 * 
	 */
public void loadingMyInfo() {
		
		// a login and a saved session both pass here: the new-content notices, when switched on
		if (CMSettings.GetInstance().GetNewContent()) {
			startService(new Intent(this, CMBackService.class));
		}
		// UpdateData runs asynchronously; loadFromdbs and the new-publication request start right
		// after it without waiting for its result.
		CMMyInfo mInfo = CMMyInfo.GetInstance();
		mInfo.SetListener(new IMCommon.IMUpdateDataListener() {
			
			@Override
			public void OnUpdateDataProgress(int nPercent) {
				
			}
			
			@Override
			public void OnUpdateDataFinish(int Result) {
				// Chat loading and the callback wait for a successful profile, but the info
				// broadcast below goes out whatever the result.
				if (Result == IMCommon.TResult.ESuccess) {
					setInfoListener();
					if(callBack != null &&!isDetchFromWindow){
						callBack.request();
					}
				}
				Intent intent = new Intent();
				intent.setAction(BaseActivity.this.getString(R.string.info_broad_action));
				BaseActivity.this.sendBroadcast(intent);
				
    	        //更新ChatList里自己的头像，并注册极光推送的别名和标签
    	        String strAlias = CMMyInfo.GetInstance().GetUid();
    	        String strTags = CMMyInfo.GetInstance().GetTags();
    	        
    	        CMChatList.getInstance().updateMeIcon(CMMyInfo.GetInstance().GetHeadimage());
    	        
    	        // The alias goes to the push SDK only when CompareAlias reports a change and the
    	        // alias passes isValidTagAndAlias. Tags are checked only inside this branch, so
    	        // when the alias is unchanged no tags are sent here.
    	        if (!CMMyInfo.GetInstance().CompareAlias() && strAlias != null 
    	        		&& strAlias.length()!= 0
    	        		&&(strAlias.equals("") || isValidTagAndAlias(strAlias))) {
    	            JPushInterface.setAliasAndTags(getApplicationContext(), strAlias, 
    	            		null, BaseActivity.this);
    	            if(!CMMyInfo.GetInstance().CompareTags() && strTags != null 
    	            		&& strTags.length()!=0 ){
    	                // Tags arrive joined by "|"; for example "a|b|a" becomes the set {a, b},
    	                // in first-seen order. A single invalid tag returns from the callback, and
    	                // then no tags are sent.
    	                String[] sArray = strTags.split("\\|");  
    	                Set<String> tagSet = new LinkedHashSet<String>();  
    	                for (String sTagItme : sArray) { 
    	                	if(!isValidTagAndAlias(sTagItme)){
    	                		return;
    	                	}
    	                    tagSet.add(sTagItme);  
    	                }  
    	                JPushInterface.setAliasAndTags(getApplicationContext(), 
    	                		null, tagSet, BaseActivity.this);
    	        	}
    	        }
			}
		});
		mInfo.UpdateData();
		
		loadFromdbs();		
		getNewPublishInfo();

	}

	// 新发布
	public void getNewPublishInfo() {
		// Cached data is read before the network update; when the update finishes, with any
		// result, GoMainUI broadcasts.
		newPublish = CMNewPublish.GetInstance();
		newPublish.SetListener(new IMCommon.IMUpdateDataListener() {

			@Override
			public void OnUpdateDataProgress(int nPercent) {
				
			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				//main界面
				GoMainUI();
			}
		});
		newPublish.GetCacheData();
		newPublish.UpdateData();
	}
	
    public boolean isValidTagAndAlias(String s) {  
        // Accepts only letters, digits, underscore, hyphen and characters in the given CJK range,
        // so "user_01" matches and "a b" fails on the space; the pattern is compiled again on each
        // call.
        Pattern p = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");  
        Matcher m = p.matcher(s);  
        return m.matches();  
    }  

    
	/**
	 * 
	 * 极光推送注册回调
	 * 
	 */
	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
	}
	
	
	private void GoMainUI(){
		
		Intent intent = new Intent();
		// The loading_info extra sets this broadcast apart from the one without extras sent after
		// the profile update and from the loading_Info_Count one.
		intent.setAction(getString(R.string.info_broad_action));
		intent.putExtra("loading_info", true);
		sendBroadcast(intent);
	}
	
	
	
	/**
	 * 
	 * 刷新消息个数
	 * 
	 */
	private void updateInfoCount(){
		//更新消息个数
		Intent intent = new Intent();
		intent.setAction(getString(R.string.info_broad_action));
		intent.putExtra("loading_Info_Count", true);
		sendBroadcast(intent);
	}
	
	public void closeLoadingDialog(){
		// Does nothing when the loading dialog was never created or is already hidden.
		if(mLoginLoading != null && mLoginLoading.isShowing()){
			mLoginLoading.dismiss();
		}
	}
	
	
	/**
	 * 
	 * 加载聊天信息和分组列表
	 * 
	 */
	public  void setInfoListener(){
		// The listener is set before Load so that the result of this load reaches infoListener.
		CMChatList.getInstance().SetListener(infoListener);
		CMChatList.getInstance().Load();
	}
	
	
	private CMChatList.IMChatListListener infoListener = new CMChatList.IMChatListListener(){

		@Override
		public void onLoaded(int Result) {
			// After a successful chat load with no groups yet, the group list is requested, but
			// only when a session id is stored; every load or message change, with any result,
			// broadcasts the message count refresh.
			if (Result == IMCommon.TResult.ESuccess && CMMyGroup.getInstance().size() == 0) {
				String sSid = CMSettings.GetInstance().GetSID();
				if (!TextUtils.isEmpty(sSid)) {
					CMMyGroup.getInstance().requestGroupList();
				}			
			}
		   updateInfoCount();
		}

		@Override
		public void onMessageChanged(int Result) {
			updateInfoCount();
			
		}
		
		
	};

    
}
