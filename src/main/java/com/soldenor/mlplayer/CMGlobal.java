/*
 * Holds the app-wide state and helpers that screens share, reached through getInstance(), which
 * returns the instance stored on the CMMPlayer application. Activities register themselves with
 * AddCurContext, which also creates the Handler; KickOut and Login then post to that Handler, and
 * showDialog shows a prompt over the most recently registered activity that is still alive.
 * NavgateItem sorts a browser item by flag, model and MIME type, fills the matching shared UI-data
 * holder, and then opens a web fragment, the video player or the Flash screen. The logout-style
 * methods clear session, chat and contact state in slightly different ways, and the static helpers
 * handle file copying, network type detection, reflection-based platform calls and DES decryption.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.hudong.CMUserList;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;
import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CMGlobal {
	/**
	 * Set by the application before any call to getInstance(), which casts it to CMMPlayer; nearly
	 * every method here dereferences it.
	 */
	public static Application	mApp = null;
	
	public CMQAList mQAList;
	public BaseFragment mDetailFragment;
	
	// 登陆
	public View.OnClickListener loginOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.closelogin:
				if(mLogotDialog != null)
					if(mLogotDialog.isShowing())
						mLogotDialog.dismiss();
				break;
			case R.id.reset_pwd:			//忘记密码
				CMFindPasswordFragment fragment = CMFindPasswordFragment.newInstance();
				Intent it = new Intent();
				it.setClass(mApp, DetailActivity.class);
				it.putExtra("hash", fragment.hashCode());
				it.putExtra("name", CMFindPasswordFragment.class.getName());
				getInstance().mDetailFragment = fragment;
				mApp.startActivity(it);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * The holders below are mutable fields that one screen sets before opening another, for
	 * example NavgateItem sets mWmlUIData.item just before OpenWebBrowser.
	 */
	public final CMLoginUIData 	mLoginUIData = new CMLoginUIData();	// 登录ui传值变量
	public final CMBrowserUIData mBrowserUIData = new CMBrowserUIData();	// 增值页ui传值变量
	public final CMWmlUIData	mWmlUIData = new CMWmlUIData();
	public final CMFlashUIData	mFlashUIData = new CMFlashUIData();
	public final CMPlayUIData   mPlayUIData = new CMPlayUIData();
	public final CMEaxmExeciseData mExamExeciseUIData = new CMEaxmExeciseData();
	public final CMTrainUIData  mTrainUIData = new CMTrainUIData();
	
	public static String 		mCurrLang; 	// 当前语言

	private final CMPlayerUtility mPlayerUtility = new CMPlayerUtility(new CMNullOberser());

	private String 				m_sUpdateUrl = new String(); // 版本升级URL

	private ConnectivityManager	mConnMgr = null;
	private ProgressDialog 		mDialog = null;
	/**
	 * Worked out once, when the object is built, by the reflection probe in BeOphone; CurrentType
	 * reads it only when no active network is connected.
	 */
	private final boolean 		mOphone = BeOphone();
	
	/**
	 * Stays null until the first AddCurContext call, so KickOut and Login must not run before an
	 * activity has registered.
	 */
	private Handler mHandler = null;

	/**
	 * Registration order, with the newest last; weak references let finished activities be
	 * collected without an explicit DelCurContext.
	 */
	private ArrayList<WeakReference<Context>> mContextList = new ArrayList<WeakReference<Context>>();

	/**
	 * Kept in a field so loginOnClickListener and the confirm callback in showDialog can dismiss
	 * the same dialog instance.
	 */
	SweetAlertDialog mLogotDialog = null;

	// 单例
	public static synchronized CMGlobal getInstance() {
		// Not a lazy singleton: the instance lives on the application object, and the method fails
		// with a NullPointerException if mApp has not been set yet.
		CMMPlayer cmm = (CMMPlayer)mApp;
		return cmm.mGlobal;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		DeleteTempFiles();
	}
	
	/**
	 * Deletes only the direct children of files/tmp/, one level deep; a child that is a non-empty
	 * directory is left in place because File.delete fails on it.
	 */
	private void DeleteTempFiles() {
		String spath = mApp.getFilesDir() + "/tmp/";
		File f = new File(spath);
		if(f.exists()) {
			File[] mfiles = f.listFiles();
			if(mfiles != null)
				for(int  i = 0; i < mfiles.length; i++) {
					mfiles[i].delete();
				}
		}
	}

	public CMPlayerUtility GetPlayUtility() {
		return mPlayerUtility;
	}

	public Application GetApplication() {
		return mApp;
	}

	// 下载位置
	public String GetDataDir() {
		String sFilePath = mApp.getFilesDir().getPath();

		File f = new File(sFilePath);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				sFilePath = "";
			}
		}

		return sFilePath;
	}
	
	// 临时文件目录
	public String GetTempDir() {
		String sTempPath = mApp.getFilesDir() + "/tmp/";
		File f = new File(sTempPath);
		if (!f.exists()) {
			if (!f.mkdirs())
				sTempPath = "";
		}
		return sTempPath;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call; when no app
	 * handles the intent, nothing happens.
	 */
	public void MakeCall(Activity act, String sNumber) {
		try {
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",
					sNumber, null));
			act.startActivity(it);
		} catch (ActivityNotFoundException ex) {
			// Disregard any exception
		}
	}

	public void OpenSMSG(Activity act, String sNumber) {
		try {
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms",
					sNumber, null));
			act.startActivity(it);
		} catch (ActivityNotFoundException ex) {
			// Disregard any exception
		}
	}
	
	// 打开增值html页面
	public void OpenWebBrowser(Context act, String sTitle, String sUrl,
			String sType, String sFlag, String sClassId,
			String sClasswareId, String sClasswareDate, Boolean sClasswareIsrate, int sClasswarePv, String orientation) {
		CMGeneral wml = new CMGeneral();
		CMWmlFragment fragment = CMWmlFragment.newInstance(sTitle, wml.FormatUrlBySID(sUrl), sType, sFlag, sClassId, sClasswareId, sClasswareDate, sClasswareIsrate, sClasswarePv);
		if (!(act instanceof Activity)) {
			((CMBackService) act).PushFragmentToDetails(fragment);
		} else {
			((BaseActivity) act).PushFragmentTo(fragment, null, 0, orientation);
		}
	}

	// 版本更新
	public String GetUpdateUrl() {
		return m_sUpdateUrl;
	}

	public void SetUpdateUrl(String sUpdateUrl) {
		m_sUpdateUrl = sUpdateUrl;
	}

	/**
	 * Each overload replaces mDialog, so CancelWait and IsWaiting only see the most recently
	 * created dialog. setContentView is called after show() because the dialog's window content is
	 * installed only once it has been shown.
	 */
	public void Wait(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		
		//设置加载界面
		View view = mInflater.inflate(R.layout.loading_dialog, null);
		LinearLayout oLayout = (LinearLayout) view.findViewById(R.id.dialog_view);
		
		mDialog = new ProgressDialog(context, R.style.loading_dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mDialog.show();
		mDialog.setContentView(oLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void Wait(Context context, final int strid) {
		mDialog = new ProgressDialog(context);
		mDialog.setIndeterminate(true);
		mDialog.setMessage(context.getString(strid));
		mDialog.setCancelable(true);
		mDialog.show();
	}

	public void CancelWait() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public boolean IsWaiting() {
		if (mDialog == null) {
			return false;
		}

		return mDialog.isShowing();
	}

	// 取得临时文件名
	public String GetTempFileName(String src, String ext) {
		MD5 md5 = new MD5();
		String ret = md5.getMD5ofStr(src);
		if (null != ext && ext.length() > 0) {
			ret += ".";
			ret += ext;
		}
		return ret;
	}

	// 复制配置资源到私有区间
	public void CopyRawFile() {
		String name[] = new String[1];
		int cfg[] = new int[1];
		name[0] = "mlplayer.cfg";
		cfg[0] = R.raw.mlplayer;

		for (int i = 0; i < 1; i++) {
			File cfgFile = new File(GetDataDir(), name[i]);
			if (!cfgFile.exists()) {
				try {
					cfgFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(cfgFile);
					InputStream is = mApp.getResources()
							.openRawResource(cfg[i]);
					try {
						int val = is.read();
						while (val >= 0) {
							fos.write(val);
							val = is.read();
						}
						fos.flush();
					} finally {
						is.close();
						fos.close();
					}
				} catch (FileNotFoundException e) {
					cfgFile.delete();
				} catch (IOException e) {
					cfgFile.delete();
				}
			}
		}
	}

	/**
	 * Returns true only when the reflected class or method exists on this build; on the 1.1 SDK
	 * level it looks for DataConnection, otherwise for NetworkInfo.getApType. Any exception counts
	 * as false.
	 */
	private boolean BeOphone() {
		boolean canRun = false;
		try {
			if (Integer.valueOf(Build.VERSION.SDK).intValue() == Build.VERSION_CODES.BASE_1_1) {
				Class.forName("android.net.DataConnection");
			} else {
				Class<?> c = Class.forName("android.net.NetworkInfo");
				c.getDeclaredMethod("getApType");
			}
			canRun = true;
		} catch (Exception ex) {
		}
		return canRun;
	}

	// 当前连接类型
	public int CurrentType() {
		if (mConnMgr == null) {
			mConnMgr = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		// 首先检测是否是wifi
		NetworkInfo nInfo = mConnMgr.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {
			if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 3;
			}
		} else {
			// Fallback used only when there is no connected active network and the probe
			// succeeded: it looks through all interfaces, and the first connected one decides
			// between 1 and 2.
			if (mOphone == true) {
				NetworkInfo[] netInfos = mConnMgr.getAllNetworkInfo();
				if (netInfos != null) {
					for (NetworkInfo netInfo : netInfos) {
						if (netInfo.isConnected()) {
							final String extra = netInfo.getExtraInfo();
							return (extra != null
									&& (extra.equalsIgnoreCase("cmwap")
									|| extra.equalsIgnoreCase("ctwap")
									|| extra.equalsIgnoreCase("uniwap") 
									|| extra.equalsIgnoreCase("3gwap"))) ? 1 : 2;
						}
					}
				}
			}
			return 0;
		}

		// 然后检测是cmwap还是net
		String extra = nInfo.getExtraInfo();
		boolean isWap = extra != null
				&& (extra.equalsIgnoreCase("cmwap") || extra.equalsIgnoreCase("ctwap")
						|| extra.equalsIgnoreCase("uniwap") 
						|| extra.equalsIgnoreCase("3gwap"));
		return isWap ? 1 : 2;
	}

	/**
	 * Returns "host:port" from the system properties; if the host property is missing it returns
	 * null, and if it is empty it returns "" unchanged. An unset port produces the text "null"
	 * after the colon.
	 */
	public static String CurrentProxy() {
		String proxy = System.getProperty("http.proxyHost");
		if (proxy != null && proxy.length() > 0) {
			proxy += ":" + System.getProperty("http.proxyPort");
		}

		return proxy;
	}

	// 收藏
	public void FavoriteItem(Context act, TBrowserItem item) {
		if (item != null) {
			int state = CMFavorites.GetInstance().AddFavorite(item);
			if (state == 0) {
				Toast.makeText(act, mApp.getString(R.string.favoritefail), Toast.LENGTH_SHORT).show();
			} else if (state == 1) {
				Toast.makeText(act, mApp.getString(R.string.favoritesuccess),
						Toast.LENGTH_SHORT).show();
			} else if (state == 2) {
				Toast.makeText(act, mApp.getString(R.string.favoritehave), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * A negative coursepos is used only for a course item with model 0: -1 opens the exam info
	 * fragment, -2 opens the exercise info fragment and any other negative value does nothing.
	 * That branch always returns, so sType is never null when the MIME checks below run.
	 */
	public void NavgateItem(Context act, TBrowserItem item, int coursepos) {
		if (item == null)
			return;

		String sFlag = item.GetFlag();

		if (sFlag == null || sFlag.length() <= 0)
			return;
		
		String sTitle = null;
		String sUrl = null;
		String sType = null;
		String sClassId = null;
		String sClasswareId = null;
		String sClasswareDate = null;
		int sClasswarePv = 0;
		boolean sClasswareIsrate = false;
		String orientation = null;

		if (sFlag.equalsIgnoreCase("course")
				&& item.GetModel() == 0 && coursepos < 0) {
			if (coursepos < 0) {	//exam exercise	
				getInstance().mBrowserUIData.item = item;
				if (coursepos == -1) {	//exam
					CMCourseInfoFragment fragment = CMCourseInfoFragment
							.newInstance(-1, item.GetID(), item.GetModel());
					if (!(act instanceof Activity)) {
						((CMBackService) act).PushFragmentToDetails(fragment);
					} else {
						((BaseActivity) act).PushFragmentToDetails(fragment, null);
					}
				} else if (coursepos == -2) {	//exercise
					// Unlike the exam case, this always casts to BaseActivity, so a service
					// context here throws ClassCastException.
					CMCourseInfoFragment fragment = CMCourseInfoFragment
						.newInstance(-2, item.GetID(), 3);
					((BaseActivity) act).PushFragmentToDetails(fragment, null);
				}
				
				return;					//	考试和练习无法选择下载
			}
			
		} else {
			sTitle = item.GetTitle();
			sUrl = item.GetUrl();
			sType = item.GetType();
			sClasswareId = item.GetID();
			if (sFlag.equals("course")) {
				// The cast needs a "course" item to be a TCoursewareItem. Note that this test is
				// case-sensitive, while the one above is not.
				sClassId = ((TCoursewareItem)item).GetSetID();
				orientation = ((TCoursewareItem)item).GetOrientation();
				sClasswareDate = item.GetPubdate();
				sClasswareIsrate = item.GetIsRated();
				sClasswarePv = item.GetVC();
			}
		}

		if (sType.equalsIgnoreCase("text/html")
				|| sType.equalsIgnoreCase("text/vnd.wap.wml")) {
			// For course items that are live (model 1) or picked by a non-negative position, the
			// item is stored as a TCoursewareItem together with its rating flag; other flags store
			// the plain item.
			if (sFlag.equalsIgnoreCase("course")	// 课件 不用下载  
					&& (item.GetModel() == 1 || coursepos >= 0)) {
				mWmlUIData.item = (TCoursewareItem)item;
				mWmlUIData.isRated = ((TCoursewareItem)item).GetIsRated();
			} else if (!sFlag.equalsIgnoreCase("course")) {	//打开别的
				mWmlUIData.item = item;
			}
			
			OpenWebBrowser(act, sTitle, sUrl, sType, sFlag, sClassId, sClasswareId, sClasswareDate, sClasswareIsrate, sClasswarePv, orientation);
		} else if (sType.equalsIgnoreCase("video/3mv")
				|| sType.equalsIgnoreCase("audio/3ma")
				|| sType.equalsIgnoreCase("audio/aac")
				|| sType.equalsIgnoreCase("video/mp4")) {
			if (sFlag.equalsIgnoreCase("course")	//视频和音频打开
					&& (item.GetModel() == 1 || coursepos >= 0)) { // 模式为直播
				mPlayUIData.item = (TCoursewareItem)item;
				mWmlUIData.isRated = ((TCoursewareItem)item).GetIsRated();
			}

			Intent it = new Intent();
			it.setClass(act, CMVideoUI.class);
			it.putExtra("url", sUrl);
			it.putExtra("type", sType);
			it.putExtra("title", sTitle);
			
			// Starting an activity from a non-Activity context, such as the service, requires
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(act instanceof Activity))
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(it);
		} else if (sType.equalsIgnoreCase("application/x-shockwave-flash")) {
			// Flash content opens only when the Flash player package is installed; otherwise a
			// toast is shown. Types that match none of the branches show the "not supported type"
			// toast.
			if (IsFlashEnabled() == true) {
				mFlashUIData.item = item;
				Intent it = new Intent();
				it.putExtra("com.soldenor.mlplayer.CMWmlUI.title", sTitle);
				CMGeneral wml = new CMGeneral();
				sUrl = wml.FormatUrlBySID(sUrl);
				it.putExtra("com.soldenor.mlplayer.CMWmlUI.url", sUrl);
				it.putExtra("com.soldenor.mlplayer.CMWmlUI.type", sType);
				it.setClass(act, CMFlashUI.class);
				act.startActivity(it);
			} else {
				Toast.makeText(act, mApp.getString(R.string.notflash),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(act, mApp.getString(R.string.nottype),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Empties the temp directory and the FileUtils storage directory, then returns whatever
	 * CMGeneral.ClearCache reports; the local deletes do not affect the result.
	 */
	public boolean ClearCache() {
		String spath = GetTempDir();
		File fTemp = new File(spath);
		deleteFile(fTemp);
		FileUtils.deleteFile(new File(FileUtils.getStorageDir()));
		CMGeneral cmGeneral = new CMGeneral();
		
		return cmGeneral.ClearCache();
	}

	/**
	 * Recursively deletes every file under the given path but leaves the directories in place. It
	 * always returns true, whatever the outcome.
	 */
	private boolean deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			} else {
				file.delete();
			}
		}
		
		return true;
	}


	public static int GetPlatID() {
		return 33;
	}

	public boolean IsPad() {
		return false;
	}

	static boolean IsPlat() {
		return true;
	}

	public static int mWidth = 0, mHeight = 0;
	// 获得屏幕大小
	public static void getScreenSize() {
		Display display = ((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
	}
	
	/**
	 * The order matters because of the contains checks: a locale string such as "zh_CN" maps to
	 * "zh-Hans" and "zh_TW" to "zh-Hant", while "en" is tested first. Any other locale leaves
	 * mCurrLang as it was, which may be null.
	 */
	public static void getCurrLang() {
		String lang = Locale.getDefault().toString();
		if(lang.contains("en")) {
			mCurrLang = "en";
		} else if (lang.contains("zh_CN")) {
			mCurrLang = "zh-Hans";
		} else if (lang.contains("zh_TW")) {
			mCurrLang = "zh-Hant";
		}
	}


	/**
	 * No-op observer passed to CMPlayerUtility so the utility always has a non-null observer to
	 * call.
	 */
	public static class CMNullOberser implements
			IMDataInter.IMPlayerUtilityObserver {

		public void ProgressChange(int nBufPer, int nPlayPos) {
		}

		public void StateChange(int nNew, int nOld) {
		}

		public void VideoDraw(int[] data, int width, int height) {
		}

		public void OnAllCompleted() {

		}

		public void OnError(int nErrorCode) {
		}
	}

	public class CMTrainUIData {
		public TTrainApplyItem applyItem = null;
		public TTrainSignInItem signinItem = null;
		public TMyTrainItem mytrainItem = null;
	}
	
	// 更新
	public class CMContentUIData {
		public boolean m_bNeedUpdate = false;
		public String m_sDes = null;
		public String m_sUrl = null;
		public String m_sContent = null;
	}


	public class CMFlashUIData {
		public TBrowserItem item = null;
	}

	public class CMPlayUIData {
		public TBrowserItem item = null;
	}
	
	public class CMEaxmExeciseData {
		public CMExerciseList exexiselist = null;
		public CMExamList examelist = null;
		public TExerciseListItem exciseitem = null;
		public TExamListItem examitem = null;
		public int examcount = 0;
		public int examduration = 0;
	}

	// 增值页
	public class CMWmlUIData {
		public TBrowserItem item = null;
		public boolean isRated = false;
	}

	// 增值页
	public class CMBrowserUIData {
		public String sFlag = null;
		public String sIMFlag = null;
		public int nIMPos = 0;
		public TBrowserItem item = null;
		public CMContenthandler browser = null;
		public int nPos = 0;
	}

	// 登录ui
	public class CMLoginUIData {
		public boolean mblogin = false;
		public boolean mLogout = false;
		public boolean mAutoLogin = false;
		public boolean mHasNewVersion = false;
		public String mEid = null;
		public String mUserName = null;
		public String mPassWord = null;
	}
	
	/**
	 * Clears the session without changing screens: it drops the push alias and tags, closes the
	 * XMPP link, marks the user as logged out (mLogout true), clears the stored SID and empties
	 * the chat, group, user and favorite caches.
	 */
	public void BackToMainUI(Context con) {
		//JPush 解绑  
		JPushInterface.setAliasAndTags(con.getApplicationContext(), "", new HashSet<String>(), null);
		XmppConnection.getInstance().closeConnection();
		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = true;
		CMSettings.GetInstance().LogoutWithClearSid();
		CMChatList.getInstance().Close();
		CMMyGroup.getInstance().clear();
		CMUserList.getInstance().clear();
		CMFavorites.GetInstance().clear();
	}
	
	/**
	 * BackToMainUI plus stopping the background service and bringing CMMainUI to the top with
	 * CLEAR_TOP, which finishes the activities above it.
	 */
	public void LogOut(Context con) {	// 登出
		// 登出的清理工作
		BackToMainUI(con);
		Intent itback = new Intent();
		itback.setClass(con, CMBackService.class);
		con.stopService(itback);
		Intent it = new Intent();
		it.setClass(con, CMMainUI.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(it);
	}
	
	/**
	 * Unlike LogOut, this leaves mLogout false and does not touch the push alias or the chat,
	 * group, user and favorite caches.
	 */
	public void BackToLogin(Context con) {
		XmppConnection.getInstance().closeConnection();
		Intent itback = new Intent();
		itback.setClass(con, CMBackService.class);
		con.stopService(itback);
		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = false;
		CMSettings.GetInstance().LogoutWithClearSid();
		
		Intent it = new Intent();
		it.setClass(con, CMMainUI.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(it);
	}
	
	/**
	 * Posted to the Handler so the dialog is built on the thread that created it. The SID check
	 * inside the lock means a session that is already cleared shows no kick-out dialog.
	 */
	public void KickOut() {
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (CMGlobal.class) {
					if(!TextUtils.isEmpty(CMSettings.GetInstance().GetSID())) {
						showDialog(true);
					}
					
				}
				
			}
		});
		
	}
	
	public void Login() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				showDialog(false);
			}
		});
	}
	
	/**
	 * Walks mContextList from the newest entry backward and uses the first context still alive,
	 * which must be a BaseActivity. When kicked, the session is cleared before the dialog appears;
	 * otherwise the activity's own login dialog is shown. If no live context remains, nothing is
	 * shown.
	 */
	public void showDialog(boolean isKicked) {
		
		Context acon = null;
		try {
			ListIterator<WeakReference<Context>> iterator = mContextList.listIterator(mContextList.size());
			while (iterator.hasPrevious()) {
				WeakReference<Context> weakRef = iterator.previous();
				acon = weakRef.get();
				if (acon == null) {
					continue;
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(acon != null) {
			final BaseActivity con = (BaseActivity)acon;
			if(isKicked) {
				BackToMainUI(con);
				mLogotDialog = new SweetAlertDialog(con, SweetAlertDialog.ERROR_TYPE)
				.setContentText(con.getString(R.string.kickout))
				.setCancelText(null)
				.setConfirmText(con.getString(R.string.OK))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						
						if(mLogotDialog.isShowing()) {
							mLogotDialog.dismiss();
						}
						
						// CMMainUI only goes home, CMLoadingUI reloads its main category, and any
						// other screen goes home and then runs the full LogOut.
						if(con instanceof CMMainUI) {				//一直都是登出用户
							goHome(con);
						} else if(con instanceof CMLoadingUI) {		//第一次登录的时候被踢下线了，转到登录界面
							((CMLoadingUI)con).getMainCategory(true);
						} else {
							goHome(con);
							LogOut(con);
						}
					}
				});
				mLogotDialog.setCancelable(false);
				mLogotDialog.show();
			} else {		// 转到登录界面
				con.showLoginDialog();
			}
		}
	}

	/**
	 * Sends a broadcast on the app's info action with GoHome=true, so the receivers registered for
	 * that action handle the navigation.
	 */
	public void goHome(Context con) {
		Intent it = new Intent();
		it.setAction(con.getString(R.string.info_broad_action));
		it.putExtra("GoHome", true);
		con.sendBroadcast(it);
	}
	
	/**
	 * Cleanup for leaving the app: it calls CMSettings.Logout rather than LogoutWithClearSid and
	 * starts no activity.
	 */
	public void Exit(Context con) {
		// 退出的清理工作
		XmppConnection.getInstance().closeConnection();
		Intent itback = new Intent();
		itback.setClass(con, CMBackService.class);
		con.stopService(itback);

		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = false;
		CMSettings.GetInstance().Logout();
		CMChatList.getInstance().Close();
		CMMyGroup.getInstance().clear();
		CMUserList.getInstance().clear();
	}
	
	/**
	 * Calls InputMethodManager.hideSoftInputFromWindow through reflection; any failure is ignored
	 * and the keyboard stays as it is.
	 */
	public static void HideIME(Context con, EditText edt) {
		try {
			Class<?> cls = Class.forName("android.view.inputmethod.InputMethodManager");
			Object obj = con.getSystemService(Context.INPUT_METHOD_SERVICE);
			Method mth = cls.getDeclaredMethod("hideSoftInputFromWindow",
					new Class[] { IBinder.class, Integer.TYPE });
			mth.invoke(cls.cast(obj), edt.getWindowToken(), Integer.valueOf(0));
		} catch (Exception e) {

		}
	}
	
	/**
	 * The lookup uses getDeclaredMethod on the activity's runtime class; if it fails, the
	 * exception is swallowed and the default transition is kept.
	 */
	public static void overridePendingTransition(Activity act, int enter, int exit) {
		try {
			Method method = act.getClass().getDeclaredMethod("overridePendingTransition",
					new Class[] { Integer.TYPE, Integer.TYPE });
			method.invoke(act, enter, exit);
		} catch (Exception e) {

		}
	}

	/**
	 * Recycles the bitmap behind a button's BitmapDrawable background, so the button must not be
	 * drawn again with that background afterward.
	 */
	public static void RecycleBmp(Button but) {
		if (but != null) {
			Drawable drawable = but.getBackground();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				Bitmap bmp = bmpDrawable.getBitmap();
				bmp.recycle();
			}
		}
	}
	
    /** 禁用硬件加速 */  
    public static void DisableHardwareAccelerate(View v) {
    	// setLayerType exists only above SDK level 10, so it is called through reflection and only
    	// on newer devices; software layers turn off hardware acceleration for that view.
    	if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > Build.VERSION_CODES.GINGERBREAD_MR1) {  
			try {
				final Class<View> clsView = (Class<View>) Class.forName("android.view.View");
				final Method LayerType = clsView.getDeclaredMethod("setLayerType", Integer.TYPE, Paint.class);
				LayerType.invoke(v, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
        }
    }

    // 迁移下载目录，去除外部存储设备依赖
	public static boolean moveDownloadDir() {
		File srcFolder = new File(Environment.getExternalStorageDirectory()
				+ "/soldenor_ulp/");
		File destFolder = new File(getInstance().GetDataDir() + "/dld/");
		try {
			if (srcFolder.exists()) {
				copyFolder(srcFolder, destFolder);
				srcFolder.delete();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A file is copied in 1024-byte chunks. A directory is created if needed and its entries are
	 * handled recursively. The source is deleted after each step, so files go first and each
	 * directory can be removed once it is empty.
	 */
	private static void copyFolder(File srcFolder, File destFolder)
			throws IOException {
		if (!srcFolder.isDirectory()) {
			InputStream in = new FileInputStream(srcFolder);
			OutputStream out = new FileOutputStream(destFolder);

			try {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				in.close();
				out.close();
			}
		} else {
			if (!destFolder.exists()) {
				destFolder.mkdir();
			}
			String[] files = srcFolder.list();
			for (String file : files) {
				File src = new File(srcFolder, file);
				File dest = new File(destFolder, file);
				copyFolder(src, dest);
			}
		}
		srcFolder.delete();
	}

	public Properties mProper = null;
	// 读取properties中的url
	public String readPropertiesURL(String key) {

		String path = null;
		try {
			if (mProper == null) {
				mProper = new Properties();
				InputStream in = CMGlobal.mApp.getAssets().open("cfg.properties");
				mProper.load(in);
				in.close();
			}
			if (mProper.containsKey(key)) {
				path = mProper.getProperty(key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * 
	 * @param button
	 *            要刷新的按钮
	 * @param activity
	 *            要刷新的activity
	 */
	public boolean GoLogin(final View button, Activity activity) {
		boolean dialog = false;
		BaseActivity baseActivity = (BaseActivity) activity;
		if (TextUtils.isEmpty(CMSettings.GetInstance().GetSID())) {

			baseActivity.setCallBack(new BaseActivity.LoginCallBack() {

				@Override
				public boolean finishActivity() {
					return false;
				}

				@Override
				public void request() {
					button.performClick();
				}
			});
			baseActivity.showLoginDialog();
			dialog = true;
		}
		return dialog;
	}

    /**
     * Base64-decodes the message and decrypts it with DES/CBC/PKCS5, using the key's UTF-8 bytes
     * as both key material and IV. Because a DES IV must be 8 bytes, the key must encode to
     * exactly 8 bytes or init throws. The plaintext is decoded with the platform default charset.
     */
    public static String decrypt(String message,String key) throws Exception {

		byte[] bytesrc = decodeBase64(message);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		byte[] retByte = cipher.doFinal(bytesrc);
		return new String(retByte);
		
	}

	public static byte[] decodeBase64(String ss) {
		return Base64.decode(ss);
    }
    
    /**
     * The 0xFF mask stops negative bytes from sign-extending, and single digits are zero-padded:
     * the bytes {0x0A, 0xFF} give "0aff".
     */
    public static String toHexString(byte[] b) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
          String hex = Integer.toHexString(0xFF & b[i]);
          if (hex.length() < 2)
        	hex = "0" + hex;
          hexString.append(hex);
        }

        return hexString.toString();
    }
    
    /**
     * Returns true only if the Flash player package is installed; NavgateItem uses this to decide
     * between the Flash screen and a toast.
     */
    public static boolean IsFlashEnabled() {
    	PackageManager pm = mApp.getPackageManager();
		try {
			pm.getPackageInfo("com.adobe.flashplayer",
					PackageManager.GET_SERVICES);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
		}
    	
		return false;
    }
    
	/**
	 * Call once per activity as it becomes current. The first call also creates mHandler on the
	 * calling thread, which showDialog's posts rely on.
	 */
	public void AddCurContext(Context context) {
		mContextList.add(new WeakReference<Context>(context));
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}
	
	/**
	 * Removes only the newest entry that refers to this exact context, matched by reference;
	 * entries whose context has been collected stay in the list, and showDialog skips them.
	 */
	public void DelCurContext(Context context) {
		ListIterator<WeakReference<Context>> iterator = mContextList.listIterator(mContextList.size());
		while (iterator.hasPrevious()) {
			WeakReference<Context> weakRef = iterator.previous();
			if (weakRef.get() == context) {
				iterator.remove();
				break;
			}
		}
	}
}
