/*
 * Holds one partner's bare jid and its message listeners. ChatManager creates the chat and calls
 * deliver for each incoming chat message, while sendMessage addresses outgoing messages to the
 * partner and passes them to the manager. close unregisters the chat from the manager and drops
 * its listeners.
 */
package com.soldenor.mlplayer.hudong.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

/**
 * A one-to-one chat, after Smack's Chat: the participant is a bare jid, so the messages of all its
 * resources reach this chat's listeners.
 */
public class Chat {
	private final ChatManager mManager;
	private final String mParticipant;
	/**
	 * Copy-on-write, so deliver can iterate while listeners are added from another thread. It is a
	 * set, so a listener added twice gets each message once.
	 */
	private final Set<MessageListener> mListeners = new CopyOnWriteArraySet<MessageListener>();

	Chat(ChatManager manager, String participant) {
		mManager = manager;
		mParticipant = participant;
	}

	public String getParticipant() {
		return mParticipant;
	}

	public void addMessageListener(MessageListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public void sendMessage(Message message) throws SmackException.NotConnectedException {
		message.setTo(mParticipant);
		message.setType(Message.Type.chat);
		mManager.sendMessage(message);
	}

	// 关闭后对方的新消息会建立新的 Chat
	public void close() {
		mManager.closeChat(this);
		mListeners.clear();
	}

	void deliver(Message message) {
		for (MessageListener listener : mListeners) {
			listener.processMessage(this, message);
		}
	}
}
