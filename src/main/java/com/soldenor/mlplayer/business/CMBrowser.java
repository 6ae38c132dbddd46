/*
 * Each request names a server action and its parameters and passes them to mList from
 * CMContenthandler. The listener set here is told when a request finishes.
 */
package com.soldenor.mlplayer.business;

/**
 * Content lists: a category's page (with its banner heads), the user's position courses, a
 * training's content, one courseware or news item by id at get(0), a keyword search within a type,
 * the courses of a tag, the hot tags (items with markid and marktitle) and one course at random.
 */
public class CMBrowser extends CMContenthandler {
	public CMBrowser(IMCommon.IMUpdateDataListener pListener) {
		super();
		m_pListener1 = pListener;
	}

	public boolean Request(String sType, String sCategoryID) {
		// Parameters go as alternating names and values: for example, browse with type and
		// category set to the two arguments.
		return mList.Request("browse", "type", sType, "category", sCategoryID);
	}

	public boolean RequestPositionCourse() {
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

	public boolean RequestSearch(String sType, String sKey) {
		return mList.Request("search", "type", sType, "key", sKey);
	}

	public boolean RequestTag(String sMarkID) {
		return mList.Request("tag", "id", sMarkID);
	}

	public boolean RequestHotTag() {
		return mList.Request("hottag");
	}

	/**
	 * Sends no parameters, like position and hottag.
	 */
	public boolean RequestShake() {
		return mList.Request("shake");
	}
}
