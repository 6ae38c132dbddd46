package com.soldenor.mlplayer.hudong;

/**
 * The list of chats. Placeholder until issue 12.
 */
public class CMChatList {
	public interface IMChatListListener {
		void onLoaded(int Result);

		void onMessageChanged(int Result);
	}

	public static CMChatList getInstance() {
		throw new UnsupportedOperationException("issue 12");
	}

	public void SetListener(IMChatListListener listener) {
		throw new UnsupportedOperationException("issue 12");
	}

	public void Load() {
		throw new UnsupportedOperationException("issue 12");
	}

	public void add(CMChat chat) {
		throw new UnsupportedOperationException("issue 12");
	}

	public int getUnreadCount() {
		throw new UnsupportedOperationException("issue 12");
	}

	public void updateMeIcon(String url) {
		throw new UnsupportedOperationException("issue 12");
	}

	public void Close() {
		throw new UnsupportedOperationException("issue 12");
	}
}
