package com.soldenor.mlplayer.business;

/**
 * The splash advert. Placeholder until issue 3.
 */
public class CMAdvert {
	public CMAdvert() {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean UpdateData() {
		throw new UnsupportedOperationException("issue 3");
	}

	public TAdvertItem get(int nIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void Cancel() {
		throw new UnsupportedOperationException("issue 3");
	}
}
