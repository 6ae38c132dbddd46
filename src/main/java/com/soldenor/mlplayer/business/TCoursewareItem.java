package com.soldenor.mlplayer.business;

/**
 * A courseware of a course. Placeholder until issue 5.
 */
public class TCoursewareItem extends TBrowserItem {
	public TCoursewareItem() {
		super();
	}

	public String GetSetID() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String GetOrientation() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean GetIsLearned() {
		throw new UnsupportedOperationException("issue 5");
	}
}
