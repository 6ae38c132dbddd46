package com.soldenor.mlplayer.business;

/**
 * A course and its coursewares. Placeholder until issue 5.
 */
public class CMCourseInfo {
	public CMCourseInfo() {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void SetRequestType(int nType) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean RequestCourseAndClass(String sClassID) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean GetClassItem(TClassItem item) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int size() {
		throw new UnsupportedOperationException("issue 5");
	}

	public TCoursewareItem get(int nIndex) {
		throw new UnsupportedOperationException("issue 5");
	}

	public int GetCurrentCoursewareIndex() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean SetCoursewareFlag(int nIndex, int nFlag) {
		throw new UnsupportedOperationException("issue 5");
	}
}
