package com.soldenor.mlplayer.business;

/**
 * The upload queue. Placeholder until issue 13.
 */
public class CMFileUpload {
	public static CMFileUpload GetInstance() {
		throw new UnsupportedOperationException("issue 13");
	}

	public void SetListener(IMCommon.IMSimpleResultListener pListener) {
		throw new UnsupportedOperationException("issue 13");
	}

	public boolean Append(CMFileInfo info) {
		throw new UnsupportedOperationException("issue 13");
	}

	public String Getrl() {
		throw new UnsupportedOperationException("issue 13");
	}

	public String Gethumb_url() {
		throw new UnsupportedOperationException("issue 13");
	}
}
