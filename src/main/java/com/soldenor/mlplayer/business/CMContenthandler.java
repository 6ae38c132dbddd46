package com.soldenor.mlplayer.business;

/**
 * List of TBrowserItem with head items; base of CMHome, CMFavorites, CMResult, CMBrowser,
 * CMRecentContent and CMSpecialTopic. Placeholder until issue 3.
 */
public class CMContenthandler {
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

	public CMContenthandler() {
	}

	protected CMContenthandler(int nativeObj) {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int size() {
		throw new UnsupportedOperationException("issue 3");
	}

	public TBrowserItem get(int nIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int head_size() {
		throw new UnsupportedOperationException("issue 3");
	}

	public TBrowserItem head_get(int nIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean RequestMore() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean IsEnd() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean IsRunning() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void SetRequestType(int nType) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void Cancel() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean Rating(String sID) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean Update(TBrowserItem item) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean Refresh(TBrowserItem item) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void clear() {
		throw new UnsupportedOperationException("issue 3");
	}
}
