package com.soldenor.mlplayer.business;

/**
 * One file upload. Placeholder until issue 13.
 */
public class CMFileInfo {
	public CMFileInfo() {
	}

	public boolean UpheadPhoto(String sPath) {
		throw new UnsupportedOperationException("issue 13");
	}

	public boolean UpLoadMessageWithPicture(String sPath) {
		throw new UnsupportedOperationException("issue 13");
	}

	public void SetListener(IMCommon.IMSimpleResultListener pListener) {
		throw new UnsupportedOperationException("issue 13");
	}
}
