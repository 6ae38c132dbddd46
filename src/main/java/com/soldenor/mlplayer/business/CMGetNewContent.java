package com.soldenor.mlplayer.business;

/**
 * New content polling and the pending push command. Placeholder until issue 15.
 */
public class CMGetNewContent {
	public static CMGetNewContent GetInstance() {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean Update() {
		throw new UnsupportedOperationException("issue 15");
	}

	public int GetItemCount() {
		throw new UnsupportedOperationException("issue 15");
	}

	public int GetItemType(int nIndex) {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean GetBrowserItem(int nIndex, TBrowserItem item) {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean GetExamItem(int nIndex, TExamListItem item) {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean GetExerciseItem(int nIndex, TExerciseListItem item) {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean GetSurveyItem(int nIndex, TSurveyListItem item) {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean GetContentItem(int nIndex, TNewContentItem item) {
		throw new UnsupportedOperationException("issue 15");
	}

	public boolean Get_isPush() {
		throw new UnsupportedOperationException("issue 15");
	}

	public void Set_isPush(boolean isPush) {
		throw new UnsupportedOperationException("issue 15");
	}

	public String Get_cmdtype() {
		throw new UnsupportedOperationException("issue 15");
	}

	public void Set_cmdtype(String cmdtype) {
		throw new UnsupportedOperationException("issue 15");
	}

	public String Get_cmdID() {
		throw new UnsupportedOperationException("issue 15");
	}

	public void Set_cmdID(String cmdID) {
		throw new UnsupportedOperationException("issue 15");
	}
}
