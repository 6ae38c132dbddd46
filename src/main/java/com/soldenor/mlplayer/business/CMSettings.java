package com.soldenor.mlplayer.business;

/**
 * Settings held by a native object. Getters and setters return straight from native code, and
 * nothing is posted to the main thread.
 */
public class CMSettings {

	private static CMSettings gCMSettings = null;
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static CMSettings GetInstance() {
		if (gCMSettings == null) {
			gCMSettings = new CMSettings();
		}
		return gCMSettings;
	}

	protected int mNativeObj = 0;

	private native void nativeConstructor();

	private native void nativeDestructor();

	protected CMSettings() {
		// Unlike the list classes, no reference to this object is passed to native, so native
		// cannot call back into it.
		nativeConstructor();
	}

	/**
	 * Builds no native object.
	 */
	@SuppressWarnings("unused")
	protected CMSettings(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	/**
	 * Two forms exist: one takes a user name and password, and the other takes no arguments.
	 */
	public native boolean Load(String userName, String userPass);

	public native boolean Load();

	public native boolean Save();

	public native boolean LogoutWithClearSid();

	public native boolean Logout();

	public native boolean DeleteCache();

	public native int GetBufTime();

	public native String GetUserId();

	public native String GetUserName();

	public native String GetUserPass();

	public native String GetSID();

	public native boolean GetAutoLogin();

	public native boolean GetShake();

	public native boolean GetAutoLoadMore();

	public native String GetServerUrl();

	public native boolean GetNewContent();

	public native int GetFullScreenMode();

	public native int GetRotation();

	public native int GetAPId();

	public native int GetPlayMode();

	public native String GetCenterServerUrl();

	public native boolean GetSelServer();

	public native String GetXMPPHostname();

	public native String GetXMPPManager();

	public native String GetXMPPJid();

	public native String GetXMPPPwd();

	public native String GetCustomer();
	
	public native String GetDefautlEnterpriseID();
	
	public native String GetDefautlEnterpriseTitle();

	public native String GetDefautlEnterpriseSlogan();
	
	public native void SetBufTime(int nBufTime);

	public native void SetUserId(String sUserID);

	public native void SetUserName(String sUserName);

	public native void SetUserPass(String sUserPass);

	public native void SetSID(String sSID);

	public native void SetAutoLogin(boolean bAutoLogin);

	public native void SetShake(boolean bShake);

	public native void SetAutoLoadMore(boolean bAutoLoadMore);

	public native void SetServerUrl(String sUrl);

	public native void SetNewContent(boolean bNewContent);

	public native void SetFullScreenMode(int nFullScreenMode);

	public native void SetPlayMode(int nPlayMode);

	public native void SetCenterServerUrl(String sUrl);

	public native void SetSelServer(boolean bSel);

	public native void SetXMPPHostname(String sHostname);

	public native void SetXMPPManager(String sManager);

	public native void SetXMPPJid(String sjid);

	public native void SetXMPPPwd(String spwd);

	public native void SetCustomer(String sName);

	public native void SetAPId(int nApId);
}
