/*
 * Singleton holding app settings in the private SharedPreferences file "settings". The file is
 * opened through CMGlobal.mApp when the instance is created. Getters read fixed keys with built-in
 * defaults. Setters write with apply(), which updates memory at once and saves in the background.
 * Save and LogoutWithClearSid use commit() and return whether the write succeeded.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldenor.mlplayer.CMGlobal;

public class CMSettings {

	private static CMSettings gCMSettings = null;
	/**
	 * Creates the single instance on the first call; CMGlobal.mApp must already be set by then.
	 */
	public static CMSettings GetInstance() {
		if (gCMSettings == null) {
			gCMSettings = new CMSettings();
		}
		return gCMSettings;
	}

	protected int mNativeObj = 0;
	private SharedPreferences mPrefs;

	/**
	 * MODE_PRIVATE limits the file to this app.
	 */
	private void nativeConstructor() { mPrefs = CMGlobal.mApp.getSharedPreferences("settings", Context.MODE_PRIVATE); }

	private void nativeDestructor() { mPrefs = null; }

	protected CMSettings() {
		nativeConstructor();
	}

	/**
	 * Leaves mPrefs null, so every method that uses preferences needs the protected no-argument
	 * constructor.
	 */
	@SuppressWarnings("unused")
	protected CMSettings(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	public native boolean Load(String userName, String userPass);

	public native boolean Load();

	/**
	 * Commits an empty edit, which returns the write status. The setters' values were already
	 * queued by apply().
	 */
	public boolean Save() { return mPrefs.edit().commit(); }

	/**
	 * Writes an empty sid rather than removing the key; GetSID returns "" in both cases.
	 */
	public boolean LogoutWithClearSid() { return mPrefs.edit().putString("sid", "").commit(); }

	/**
	 * Same as Save, so the sid is kept; LogoutWithClearSid is the variant that clears it.
	 */
	public boolean Logout() { return Save(); }

	public native boolean DeleteCache();

	/**
	 * Defaults when a key is missing: buftime 30, shake true, newcontent true, fullscreenmode 1,
	 * playmode 1, and "" for the strings.
	 */
	public int GetBufTime() { return mPrefs.getInt("buftime", 30); }

	public native String GetUserId();

	public String GetUserName() { return mPrefs.getString("username", ""); }

	public String GetUserPass() { return mPrefs.getString("userpass", ""); }

	public String GetSID() { return mPrefs.getString("sid", ""); }

	public native boolean GetAutoLogin();

	public boolean GetShake() { return mPrefs.getBoolean("shake", true); }

	public native boolean GetAutoLoadMore();

	public native String GetServerUrl();

	public boolean GetNewContent() { return mPrefs.getBoolean("newcontent", true); }

	public int GetFullScreenMode() { return mPrefs.getInt("fullscreenmode", 1); }

	public native int GetRotation();

	public native int GetAPId();

	public int GetPlayMode() { return mPrefs.getInt("playmode", 1); }

	public native String GetCenterServerUrl();

	public native boolean GetSelServer();

	public String GetXMPPHostname() { return mPrefs.getString("xmpphost", ""); }

	public String GetXMPPManager() { return mPrefs.getString("xmppmanager", ""); }

	public String GetXMPPJid() { return mPrefs.getString("xmppjid", ""); }

	public String GetXMPPPwd() { return mPrefs.getString("xmpppwd", ""); }

	public native String GetCustomer();
	
	public native String GetDefautlEnterpriseID();
	
	public native String GetDefautlEnterpriseTitle();

	public native String GetDefautlEnterpriseSlogan();
	
	/**
	 * apply() makes the new value visible to the getters at once, before the file write finishes.
	 */
	public void SetBufTime(int nBufTime) { mPrefs.edit().putInt("buftime", nBufTime).apply(); }

	public native void SetUserId(String sUserID);

	public void SetUserName(String sUserName) { mPrefs.edit().putString("username", sUserName).apply(); }

	public void SetUserPass(String sUserPass) { mPrefs.edit().putString("userpass", sUserPass).apply(); }

	public void SetSID(String sSID) { mPrefs.edit().putString("sid", sSID).apply(); }

	public native void SetAutoLogin(boolean bAutoLogin);

	public native void SetShake(boolean bShake);

	public native void SetAutoLoadMore(boolean bAutoLoadMore);

	public native void SetServerUrl(String sUrl);

	public void SetNewContent(boolean bNewContent) { mPrefs.edit().putBoolean("newcontent", bNewContent).apply(); }

	public void SetFullScreenMode(int nFullScreenMode) { mPrefs.edit().putInt("fullscreenmode", nFullScreenMode).apply(); }

	public void SetPlayMode(int nPlayMode) { mPrefs.edit().putInt("playmode", nPlayMode).apply(); }

	public native void SetCenterServerUrl(String sUrl);

	public native void SetSelServer(boolean bSel);

	public void SetXMPPHostname(String sHostname) { mPrefs.edit().putString("xmpphost", sHostname).apply(); }

	public void SetXMPPManager(String sManager) { mPrefs.edit().putString("xmppmanager", sManager).apply(); }

	public void SetXMPPJid(String sjid) { mPrefs.edit().putString("xmppjid", sjid).apply(); }

	public void SetXMPPPwd(String spwd) { mPrefs.edit().putString("xmpppwd", spwd).apply(); }

	public native void SetCustomer(String sName);

	public native void SetAPId(int nApId);
}
