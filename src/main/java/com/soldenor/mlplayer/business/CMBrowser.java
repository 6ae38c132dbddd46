package com.soldenor.mlplayer.business;

/**
 * Content lists. Placeholder until issue 5.
 */
public class CMBrowser extends CMContenthandler {
	public CMBrowser(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	public boolean Request(String sType, String sCategoryID) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean RequestPisitionCourse() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean RequestTrain(String sType, String sTrainID) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean RequestCoursewareById(String sID) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean RequestNewsById(String sID) {
		throw new UnsupportedOperationException("issue 5");
	}
}
