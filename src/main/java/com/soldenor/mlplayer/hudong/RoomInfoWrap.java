/*
 * Adapts a TGroupInfoItem to the room form that CMChat.getOrCreateFromDB takes. Each value is read
 * from the wrapped item on every call, so later changes to the item show through.
 */
package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.TGroupInfoItem;

/**
 * The room of a group chat: the group's jid, id, name and password.
 */
public class RoomInfoWrap {
	private final TGroupInfoItem mItem;

	public RoomInfoWrap(TGroupInfoItem item) {
		mItem = item;
	}

	public String getRoom() {
		return mItem.GetJID();
	}

	public String getRoomID() {
		return mItem.GetID();
	}

	public String getRoomName() {
		return mItem.GetName();
	}

	public String getPassword() {
		return mItem.GetPwd();
	}
}
