/*
 * Keeps one shared group list whose finish listener turns each loaded group into a chat.
 * requestGroupList starts the load. After a successful load, every group gets its chat from
 * CMChatList or the database, and each chat is then loaded. clear cancels the request and drops
 * the instance, so the next getInstance builds a new list and listener.
 */
package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;

import java.sql.SQLException;

/**
 * The groups of the user. Each group's room is listed in CMChatList and joined, so its messages
 * arrive while the user is elsewhere.
 */
public class CMMyGroup extends CMGroup {
	private static CMMyGroup gInstance = null;

	public static synchronized CMMyGroup getInstance() {
		if (gInstance == null) {
			gInstance = new CMMyGroup();
		}
		return gInstance;
	}

	private CMMyGroup() {
		SetListener(new IMCommon.IMUpdateDataListener() {
			@Override
			public void OnUpdateDataProgress(int nPercent) {
			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				// A failed result stops the loop before its first pass, so no chat is touched.
				for (int i = 0; Result == IMCommon.TResult.ESuccess && i < size(); i++) {
					TGroupInfoItem item = get(i);
					CMChat chat = CMChatList.getInstance().get(item.GetJID());
					// Only a chat not yet listed is created, marked as a room, written back and
					// added. A chat already listed keeps its stored type and is only loaded again.
					if (chat == null) {
						chat = CMChat.getOrCreateFromDB(new RoomInfoWrap(item));
						if (chat == null) {
							continue;
						}
						chat.to.type = 1;
						try {
							XmppConnection.getInstance().getHelper().getUserDao().update(chat.to);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						CMChatList.getInstance().add(chat);
					}
					chat.Load();
				}
			}
		});
	}

	public void requestGroupList() {
		RequestMyGroup();
	}

	// 退出登录: 下次登录重新请求
	public void clear() {
		Cancel();
		gInstance = null;
	}
}
