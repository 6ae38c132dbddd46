package com.soldenor.mlplayer.hudong.smack;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Creates the one-to-one chats of a connection. Placeholder until issue 12.
 */
public class ChatManager {
	public static ChatManager getInstanceFor(XMPPConnection connection) {
		throw new UnsupportedOperationException("issue 12");
	}

	public Chat createChat(String userJID, MessageListener listener) {
		throw new UnsupportedOperationException("issue 12");
	}
}
