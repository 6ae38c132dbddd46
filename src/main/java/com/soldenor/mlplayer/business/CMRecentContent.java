/*
 * Fills the inherited paged list with the recently opened content by requesting the "recent"
 * action.
 */
package com.soldenor.mlplayer.business;

/**
 * The content the user opened lately, newest first (学习档案).
 */
public class CMRecentContent extends CMContenthandler {
	public CMRecentContent(IMCommon.IMUpdateDataListener pListener) {
		super();
		m_pListener1 = pListener;
	}

	public boolean Update() {
		return mList.Request("recent");
	}
}
