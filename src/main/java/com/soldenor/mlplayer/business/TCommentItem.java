package com.soldenor.mlplayer.business;

/**
 * A comment with its preview replies. Placeholder until issue 6.
 */
public class TCommentItem {
	public TCommentItem() {
	}

	public String GetID() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String GetFullName() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String GetHeadImage() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String GetComment() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String GetDatetime() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int Getpv() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int Getreply() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean GetIsLiked() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int GetChildItemCount() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean GetChildItem(int nIndex, TCommentItem item) {
		throw new UnsupportedOperationException("issue 6");
	}
}
