/*
 * Logs a user in on a background task and reports the result as message 4 to the IMLoginListener
 * given at construction, on the main thread. Login cancels any attempt still running, then calls
 * "login" with the enterprise code, user, password, app version and platform. On success it saves
 * the session and XMPP fields into CMSettings, then posts the result together with the new-version
 * flag. LoginOffline makes no call: it checks the name and password against those last saved, so
 * it can succeed only after an online login has stored a session id.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public class CMLogin 
{
	private static final String TAG = "CMLogin-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMLoginListener m_pListener1 = null;
	
	/**
	 * Message 4 carries the result code in arg1 and the new-version flag in arg2.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 4:
			{
				if(m_pListener1 != null){
					m_pListener1.OnLogin(msg.arg1, msg.arg2);
				}
			}
				break;
			default:
				Log.e(TAG, "[ CMLogin handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	public CMLogin(IMCommon.IMLoginListener pListener){
		m_pListener1 = pListener;
		// The weak reference is kept in mRef and used by both Login and LoginOffline to report
		// back.
		nativeConstructor(new WeakReference<CMLogin>(this));
	}; 
	
	protected CMLogin(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	private static void callback(Object obj_ref, int what, int arg1, int arg2) 
	{
		@SuppressWarnings("unchecked")
		CMLogin pObj = ((WeakReference<CMLogin>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMLogin obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}
	
	private Object mRef;
	private Future<?> mTask;
	private void nativeConstructor(Object obj_ref) { mRef = obj_ref; }
	private void nativeDestructor() { Cancel(); }

	public native  boolean GetImagesItem(int nIndex, TADImages pItem);
	public native  int GetImagesItemCount();
	public native  boolean GetItem(int nIndex, CMEnterpriseInfo pItem);
	public native  int GetItemCount();
	
	//attribute methods
	public native  java.lang.String GetUserName();
	public native  java.lang.String GetPassWord();
	
	//Methods
	public native  boolean  Update(CMEnterpriseInfo pDummyItem);
	public native  boolean  Refresh(CMEnterpriseInfo pDummyItem);
	/**
	 * cancel(true) interrupts the running attempt, which the task checks before saving or
	 * reporting.
	 */
	public void  Cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
	public native  void  SetRequestType(int nRequest);
	public native  boolean IsEnd();
	public native  boolean IsRefresh();
	public native  boolean IsRunning();
	/**
	 * Reloads the favorites of the user now saved in CMSettings.
	 */
	public void LoadFromDbs() {
		CMFavorites.GetInstance().LoadFromDB();
	}
	public native  void CancelLogin();
	public void Login(final java.lang.String enterpriseCode,
			final java.lang.String userName, final java.lang.String password,
			java.lang.String strCompanyServer, boolean bAutoLogin) {
		// Only one attempt runs at a time, because any earlier attempt is cancelled before the new
		// one starts.
		Cancel();
		mTask = CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// If the package lookup fails, the version is sent as an empty string.
				String ver = "";
				try {
					ver = CMGlobal.mApp.getPackageManager().getPackageInfo(CMGlobal.mApp.getPackageName(), 0).versionName;
				} catch (Exception e) {
				}
				JSONObject ret = CMRequest.Call("login", "eid", enterpriseCode, "user", userName, "pwd", password,
						"ver", ver, "platform", CMGlobal.GetPlatID());
				int result = ret.optInt("result");
				// Checked after the call returns, so a cancelled attempt neither saves settings
				// nor notifies the listener.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				// Settings are written only on success, so a failed login leaves the previous
				// session and account saved.
				if (result == IMCommon.TResult.ESuccess) {
					CMSettings set = CMSettings.GetInstance();
					set.SetSID(ret.optString("sid"));
					set.SetUserName(userName);
					set.SetUserPass(password);
					set.SetXMPPHostname(ret.optString("xmpphost"));
					set.SetXMPPManager(ret.optString("xmppmanager"));
					set.SetXMPPJid(ret.optString("xmppjid"));
					set.SetXMPPPwd(ret.optString("xmpppwd"));
					set.Save();
				}
				// Sent for failures too; hasnewversion becomes 0 when the reply lacks it.
				callback(mRef, 4, result, ret.optInt("hasnewversion"));
			}
		});
	}
	public native boolean RequestMore();
	
	//attribute methods
	public native  boolean GetEnterpriseInfo(CMEnterpriseInfo value);
	
	public native boolean GetAutoLogin();
	
	public void LoginOffline(java.lang.String enterpriseCode, java.lang.String userName,
			java.lang.String password, boolean bAutoLogin) {
		// 离线登录: 与本机保存的账号比较
		CMSettings set = CMSettings.GetInstance();
		// For example, with a saved session for "amy" and password "pw", only the name "amy" with
		// "pw" succeeds, and any attempt fails while no session id is saved.
		boolean ok = set.GetSID().length() > 0 && userName.length() > 0
				&& userName.equals(set.GetUserName()) && password.equals(set.GetUserPass());
		callback(mRef, 4, ok ? IMCommon.TResult.ESuccess : IMCommon.TResult.EUserOrPassError, 0);
	}
}
