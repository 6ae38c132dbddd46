package com.soldenor.mlplayer.business;

/**
 * The items of a special topic. Placeholder until issue 5.
 */
public class CMSpecialTopic extends CMContenthandler {
	public CMSpecialTopic(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	public String GetImage() {
		throw new UnsupportedOperationException("issue 5");
	}
}
