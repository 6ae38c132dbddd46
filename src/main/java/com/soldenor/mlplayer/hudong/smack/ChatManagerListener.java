/*
 * XmppConnection implements this to hand incoming chats to CMChatList.
 */
package com.soldenor.mlplayer.hudong.smack;

/**
 * Told of each new chat; createdLocally is false for a chat that a message from its participant
 * opened.
 */
public interface ChatManagerListener {
	void chatCreated(Chat chat, boolean createdLocally);
}
