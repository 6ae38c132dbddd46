/*
 * Called by Chat.deliver on the thread that handles the incoming packet.
 */
package com.soldenor.mlplayer.hudong.smack;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives the messages of a chat.
 */
public interface MessageListener {
	void processMessage(Chat chat, Message message);
}
