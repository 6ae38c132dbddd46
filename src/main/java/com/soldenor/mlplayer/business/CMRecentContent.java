package com.soldenor.mlplayer.business;

/**
 * Recently studied content. Placeholder until issue 5.
 */
public class CMRecentContent extends CMContenthandler {
	public CMRecentContent(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	public boolean Update() {
		throw new UnsupportedOperationException("issue 5");
	}
}
