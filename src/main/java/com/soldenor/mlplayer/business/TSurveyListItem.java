package com.soldenor.mlplayer.business;

/**
 * A survey of the survey list. Placeholder until issue 9.
 */
public class TSurveyListItem {
	public TSurveyListItem() {
	}

	public String GetID() {
		throw new UnsupportedOperationException("issue 9");
	}

	public String GetTitle() {
		throw new UnsupportedOperationException("issue 9");
	}

	public String GetDesc() {
		throw new UnsupportedOperationException("issue 9");
	}

	public String GetExpiredate() {
		throw new UnsupportedOperationException("issue 9");
	}

	public int GetInvitecount() {
		throw new UnsupportedOperationException("issue 9");
	}

	public int GetCompletecount() {
		throw new UnsupportedOperationException("issue 9");
	}

	public boolean SetID(String param) {
		throw new UnsupportedOperationException("issue 9");
	}

	public boolean SetTitle(String param) {
		throw new UnsupportedOperationException("issue 9");
	}

	public boolean SetDesc(String param) {
		throw new UnsupportedOperationException("issue 9");
	}

	public boolean SetExpiredate(String param) {
		throw new UnsupportedOperationException("issue 9");
	}

	public boolean SetInvitecount(int param) {
		throw new UnsupportedOperationException("issue 9");
	}

	public boolean SetCompletecount(int param) {
		throw new UnsupportedOperationException("issue 9");
	}
}
