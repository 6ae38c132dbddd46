package com.soldenor.mlplayer.business;

/**
 * Sends feedback. Placeholder until issue 13.
 */
public class CMFeedback {
	public CMFeedback(IMCommon.IMSimpleResultListener pListener) {
	}

	public boolean CommitFeedback(String sContent, String sContact) {
		throw new UnsupportedOperationException("issue 13");
	}
}
