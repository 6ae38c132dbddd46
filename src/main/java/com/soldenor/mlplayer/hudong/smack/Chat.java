package com.soldenor.mlplayer.hudong.smack;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

/**
 * A one-to-one chat. Placeholder until issue 12.
 */
public class Chat {
	public String getParticipant() {
		throw new UnsupportedOperationException("issue 12");
	}

	public void addMessageListener(MessageListener listener) {
		throw new UnsupportedOperationException("issue 12");
	}

	public void sendMessage(Message message) throws SmackException.NotConnectedException {
		throw new UnsupportedOperationException("issue 12");
	}

	public void close() {
		throw new UnsupportedOperationException("issue 12");
	}
}
