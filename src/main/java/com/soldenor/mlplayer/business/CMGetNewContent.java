package com.soldenor.mlplayer.business;

/**
 * New content polling (placeholder until issue 15) and the pending push command, which a push
 * opened while the app did not run leaves for CMMainUI.isPush.
 */
public class CMGetNewContent {
	private static CMGetNewContent gCMGetNewContent = null;

	private boolean m_isPush = false;
	private String m_cmdtype = "";
	private String m_cmdID = "";

	public static CMGetNewContent GetInstance() {
		if (gCMGetNewContent == null) {
			gCMGetNewContent = new CMGetNewContent();
		}
		return gCMGetNewContent;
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
		return m_isPush;
	}

	public void Set_isPush(boolean isPush) {
		m_isPush = isPush;
	}

	public String Get_cmdtype() {
		return m_cmdtype;
	}

	public void Set_cmdtype(String cmdtype) {
		m_cmdtype = cmdtype;
	}

	public String Get_cmdID() {
		return m_cmdID;
	}

	public void Set_cmdID(String cmdID) {
		m_cmdID = cmdID;
	}
}
