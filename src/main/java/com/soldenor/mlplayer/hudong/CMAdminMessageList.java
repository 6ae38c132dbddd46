package com.soldenor.mlplayer.hudong;

/**
 * The notices of the admin account. Placeholder until issue 12.
 */
public class CMAdminMessageList {
	static void callbackAdminMsg(AdminMessage msg) {
		throw new UnsupportedOperationException("issue 12");
	}
}
