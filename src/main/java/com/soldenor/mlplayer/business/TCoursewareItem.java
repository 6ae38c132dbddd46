/*
 * Reads the set id, orientation and learned flag of a courseware from the data it inherits from
 * TBrowserItem.
 */
package com.soldenor.mlplayer.business;

/**
 * A courseware: a content item of a course (its set).
 */
public class TCoursewareItem extends TBrowserItem {
	public String GetSetID() {
		return mData.optString("setid");
	}

	public String GetOrientation() {
		return mData.optString("orientation");
	}

	public boolean GetIsLearned() {
		return mData.optBoolean("islearned");
	}
}
