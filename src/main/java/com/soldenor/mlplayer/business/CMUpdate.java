package com.soldenor.mlplayer.business;

/**
 * Downloads the new version of the app. Placeholder until issue 13.
 */
public class CMUpdate {
	public CMUpdate(IMCommon.IMUpdateDataListener pListener) {
	}

	public boolean Update() {
		throw new UnsupportedOperationException("issue 13");
	}

	public String GetPathName() {
		throw new UnsupportedOperationException("issue 13");
	}

	public void Cancel() {
		throw new UnsupportedOperationException("issue 13");
	}
}
