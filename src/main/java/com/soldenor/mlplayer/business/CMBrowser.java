package com.soldenor.mlplayer.business;

/**
 * Content lists: a category's page (with its banner heads), the user's position courses, a
 * training's content, and one courseware or news item by id at get(0).
 */
public class CMBrowser extends CMContenthandler {
	public CMBrowser(IMCommon.IMUpdateDataListener pListener) {
		super();
		m_pListener1 = pListener;
	}

	public boolean Request(String sType, String sCategoryID) {
		return mList.Request("browse", "type", sType, "category", sCategoryID);
	}

	public boolean RequestPisitionCourse() {
		return mList.Request("position");
	}

	public boolean RequestTrain(String sType, String sTrainID) {
		return mList.Request("train", "type", sType, "id", sTrainID);
	}

	public boolean RequestCoursewareById(String sID) {
		return mList.Request("courseware", "id", sID);
	}

	public boolean RequestNewsById(String sID) {
		return mList.Request("news", "id", sID);
	}
}
