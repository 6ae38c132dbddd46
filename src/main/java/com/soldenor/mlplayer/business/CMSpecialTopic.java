/*
 * Lists the items of the topic that the browser screen currently points at, and exposes the topic
 * image from the latest answer.
 */
package com.soldenor.mlplayer.business;

import com.soldenor.mlplayer.CMGlobal;

/**
 * The items of a special topic and its image. The topic is the item the screen was opened for
 * (CMGlobal.mBrowserUIData.item); its items are requested as soon as this object exists.
 */
public class CMSpecialTopic extends CMContenthandler {
	public CMSpecialTopic(IMCommon.IMUpdateDataListener pListener) {
		super();
		m_pListener1 = pListener;
		TBrowserItem topic = CMGlobal.getInstance().mBrowserUIData.item;
		// With no current item an empty id is sent. The request starts in the constructor, so the
		// listener passed in must be ready to be called.
		mList.Request("topic", "id", topic == null ? "" : topic.GetID());
	}

	public String GetImage() {
		// Empty until a page has been taken.
		return mList.answer.optString("image");
	}
}
