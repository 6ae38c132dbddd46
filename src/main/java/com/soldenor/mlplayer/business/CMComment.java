package com.soldenor.mlplayer.business;

/**
 * Comments of an item. Placeholder until issue 6.
 */
public class CMComment {
	public CMComment(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener,
			IMCommon.IMRatingListener pRatingListener) {
	}

	public boolean RequestCommentList(String sFlag, String sID, String sCoursewareID) {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean RequestMore() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean IsEnd() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void Cancel() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int GetItemCount() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean GetItem(int nIndex, TCommentItem item) {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean SendComment(String sFlag, String sID, String sCoursewareID, String sComment, boolean bRated) {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean CommentLike(String sFlag, String sID, String sCoursewareID, String sCommentID) {
		throw new UnsupportedOperationException("issue 6");
	}
}
