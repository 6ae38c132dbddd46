package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Login front end for native code. Results reach the listener through message 4 on the main
 * thread.
 */
public class CMLogin 
{
	private static final String TAG = "CMLogin-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMLoginListener m_pListener1 = null;
	
	/**
	 * Only message 4 is handled. It passes arg1 and arg2 to OnLogin, and any other message is
	 * logged.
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
	
	/**
	 * The listener is fixed here. There is no setter, and it is not passed to native code.
	 */
	public CMLogin(IMCommon.IMLoginListener pListener){
		m_pListener1 = pListener;
		nativeConstructor(new WeakReference<CMLogin>(this));
	}; 
	
	/**
	 * Does not build the native object, and the argument is ignored.
	 */
	protected CMLogin(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	/**
	 * Native code calls this with the weak reference from the constructor. If the object has been
	 * collected, the event is logged and dropped.
	 */
	private static void callback(Object obj_ref, int what, int arg1, int arg2) 
	{
		@SuppressWarnings("unchecked")
		CMLogin pObj = ((WeakReference<CMLogin>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMLogin obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
			pObj.mHandler.sendMessage(m);
		}
	}
	
	private native void nativeConstructor(Object obj_ref);
	private native void nativeDestructor();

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
	public native  void  Cancel();
	public native  void  SetRequestType(int nRequest);
	public native  boolean IsEnd();
	public native  boolean IsRefresh();
	public native  boolean IsRunning();
	public native  void LoadFromDbs();
	public native  void CancelLogin();
	public native  void Login(java.lang.String userName,
			java.lang.String password, java.lang.String enterpriseCode,
			java.lang.String strCompanyServer, boolean bAutoLogin);
	public native boolean RequestMore();
	
	//attribute methods
	public native  boolean GetEnterpriseInfo(CMEnterpriseInfo value);
	
	public native boolean GetAutoLogin();
	
	public native void LoginOffline(java.lang.String userName,
			java.lang.String password, java.lang.String enterpriseCode,
			boolean bAutoLogin);
}
