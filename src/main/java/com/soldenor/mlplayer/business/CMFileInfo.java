/*
 * Carries a picture path, its upload type and an optional listener into CMFileUpload.Append; each
 * Up method overwrites both fields and returns false for a null path.
 */
package com.soldenor.mlplayer.business;

/**
 * One file to upload (a picture: the user's head image or a chat picture) and who is told when
 * it is up.
 */
public class CMFileInfo {
	String mPath = null;
	String mType = null; // head: 头像, message: 聊天图片
	IMCommon.IMSimpleResultListener m_pListener1 = null;

	public CMFileInfo() {
	}

	public boolean UpheadPhoto(String sPath) {
		mPath = sPath;
		mType = "head";
		return sPath != null;
	}

	public boolean UpLoadMessageWithPicture(String sPath) {
		mPath = sPath;
		mType = "message";
		return sPath != null;
	}

	public void SetListener(IMCommon.IMSimpleResultListener pListener) {
		m_pListener1 = pListener;
	}
}
