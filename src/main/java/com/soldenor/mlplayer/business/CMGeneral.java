package com.soldenor.mlplayer.business;

import com.soldenor.mlplayer.CMGlobal;

/**
 * Session and URL helpers.
 */
public class CMGeneral {
	public CMGeneral() {
	}

	/** Adds the session id to the server's pages and media. */
	public String FormatUrlBySID(String sUrl) {
		String server = CMRequest.Server();
		// Only URLs starting with the server address gain the session id; others and null pass
		// through. "<server>page?a=1" becomes "<server>page?a=1&sid=<sid>".
		if (sUrl == null || !sUrl.startsWith(server)) {
			return sUrl;
		}
		return sUrl + (sUrl.contains("?") ? "&" : "?") + "sid=" + CMSettings.GetInstance().GetSID();
	}

	public boolean IsOffline() {
		// Offline means CurrentType is 0.
		return CMGlobal.getInstance().CurrentType() == 0;
	}

	public boolean IsSidExist() {
		return CMSettings.GetInstance().GetSID().length() > 0;
	}

	public boolean ClearCache() {
		CMRequest.CacheClear();
		return true;
	}

	public boolean ResetPasswordEnabled() {
		return Boolean.parseBoolean(CMRequest.Config("resetpassword"));
	}
}
