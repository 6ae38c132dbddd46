/*
 * Keeps one manager per connection and routes that connection's chat-type messages. Each sender is
 * reduced to its bare jid and looked up, or registered as a new Chat. For a new chat the listeners
 * are told first, and then the message is delivered to it. createChat registers a local chat and
 * reports it with createdLocally true. closeChat removes a chat, so the next message from its jid
 * starts a new one.
 */
package com.soldenor.mlplayer.hudong.smack;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The one-to-one chats of a connection, after Smack's ChatManager: one chat per bare jid. A chat
 * message from a jid without a chat creates one and tells the ChatManagerListeners first.
 */
public class ChatManager {
	/**
	 * Weak keys let a dropped connection and its manager be collected; getInstanceFor is
	 * synchronized because WeakHashMap is not.
	 */
	private static final Map<XMPPConnection, ChatManager> INSTANCES = new WeakHashMap<XMPPConnection, ChatManager>();

	private final XMPPConnection mConnection;
	private final Map<String, Chat> mChats = new HashMap<String, Chat>();
	private final Set<ChatManagerListener> mListeners = new CopyOnWriteArraySet<ChatManagerListener>();

	public static synchronized ChatManager getInstanceFor(XMPPConnection connection) {
		ChatManager manager = INSTANCES.get(connection);
		if (manager == null) {
			manager = new ChatManager(connection);
			INSTANCES.put(connection, manager);
		}
		return manager;
	}

	private ChatManager(XMPPConnection connection) {
		mConnection = connection;
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				String from = StringUtils.parseBareAddress(message.getFrom());
				Chat chat;
				boolean created = false;
				// Lookup and insert share one lock, so two messages from a new jid create only one
				// chat. Listeners and delivery run outside the lock.
				synchronized (ChatManager.this) {
					chat = mChats.get(from);
					if (chat == null) {
						chat = new Chat(ChatManager.this, from);
						mChats.put(from, chat);
						created = true;
					}
				}
				if (created) {
					for (ChatManagerListener listener : mListeners) {
						listener.chatCreated(chat, false);
					}
				}
				chat.deliver(message);
			}
		}, new MessageTypeFilter(Message.Type.chat));
	}

	public Chat createChat(String userJID, MessageListener listener) {
		// Replaces any chat already registered for the jid, so later incoming messages reach the
		// new one.
		Chat chat = new Chat(this, StringUtils.parseBareAddress(userJID));
		chat.addMessageListener(listener);
		synchronized (this) {
			mChats.put(chat.getParticipant(), chat);
		}
		for (ChatManagerListener l : mListeners) {
			l.chatCreated(chat, true);
		}
		return chat;
	}

	public void addChatListener(ChatManagerListener listener) {
		mListeners.add(listener);
	}

	synchronized void closeChat(Chat chat) {
		// Removes the entry only while it still maps to this chat, so closing a replaced chat
		// leaves its successor registered.
		if (mChats.get(chat.getParticipant()) == chat) {
			mChats.remove(chat.getParticipant());
		}
	}

	void sendMessage(Message message) throws SmackException.NotConnectedException {
		mConnection.sendPacket(message);
	}
}
