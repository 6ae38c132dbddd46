package com.soldenor.mlplayer.business;

/**
 * Changes the password. Placeholder until issue 13.
 */
public class CMResetPassword {
	public CMResetPassword(IMCommon.IMSimpleResultListener pListener) {
	}

	public boolean Commit(String sOldPass, String sNewPass) {
		throw new UnsupportedOperationException("issue 13");
	}
}
