package com.soldenor.mlplayer.business;

/**
 * Asks for a forgotten password. Placeholder until issue 13.
 */
public class CMRetrievePass {
	public CMRetrievePass(IMCommon.IMSimpleResultListener pListener) {
	}

	public boolean Commit(String sAccount) {
		throw new UnsupportedOperationException("issue 13");
	}

	public String getPMsg() {
		throw new UnsupportedOperationException("issue 13");
	}
}
