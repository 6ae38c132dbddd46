/*
 * Owns the single XMPP connection and the chat database helper. openConnection registers the
 * extension providers, connects and logs in. It then sends incoming chats to CMChatList and
 * connection drops and reconnects to the chats, and only after that publishes the connection.
 * getConnection hands the connection out only while it is authenticated, and joinMultiUserChat
 * depends on that. closeConnection unpublishes at once and disconnects on a new thread. toXML and
 * Provider write and read the message extensions by reflection over their @DatabaseField fields.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.field.DatabaseField;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;
import com.soldenor.mlplayer.hudong.smack.Chat;
import com.soldenor.mlplayer.hudong.smack.ChatManager;
import com.soldenor.mlplayer.hudong.smack.ChatManagerListener;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Date;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;

/**
 * The XMPP connection of the logged-in user (host, jid and password from CMSettings, set by the
 * login) and the chat database. Chats that others open reach CMChatList.
 */
public class XmppConnection {
	/**
	 * Both the writer and the providers key on this value, so a message whose extension uses
	 * another namespace is not parsed into these classes.
	 */
	static final String NAMESPACE = "jwdg:chat";

	private static XmppConnection gInstance = null;

	private XMPPTCPConnection mConnection = null;
	private DatabaseHelper mHelper = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized XmppConnection getInstance() {
		if (gInstance == null) {
			gInstance = new XmppConnection();
		}
		return gInstance;
	}

	public String getMe() {
		return CMSettings.GetInstance().GetXMPPJid();
	}

	/**
	 * The users are cached by jid, so every chat and message holds the same CMUser of a jid and
	 * sees its name and icon change.
	 */
	public synchronized DatabaseHelper getHelper() {
		// Created lazily under the instance lock, so every caller shares one helper. A failure to
		// turn on the cache is only logged, and the helper is still returned.
		if (mHelper == null) {
			mHelper = new DatabaseHelper(CMGlobal.mApp);
			try {
				mHelper.getUserDao().setObjectCache(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mHelper;
	}

	/**
	 * The connection once logged in, else null.
	 */
	public XMPPConnection getConnection() {
		// Read once into a local, so the null check and the returned value refer to the same
		// object even if closeConnection clears the field meanwhile.
		XMPPTCPConnection con = mConnection;
		return con != null && con.isAuthenticated() ? con : null;
	}

	/**
	 * Connects and logs in (off the main thread); true when logged in.
	 */
	synchronized boolean openConnection() {
		if (getConnection() != null) {
			return true;
		}
		CMSettings set = CMSettings.GetInstance();
		String jid = set.GetXMPPJid();
		if (jid.length() == 0) {
			return false;
		}
		// Added before connecting, so the first incoming messages with these elements are already
		// parsed into their classes.
		AddProviders();
		// The service name is the server part of the jid (for user@server it is server), while the
		// host to dial comes from the settings.
		ConnectionConfiguration config = new ConnectionConfiguration(set.GetXMPPHostname(), 5222, StringUtils.parseServer(jid));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection con = new XMPPTCPConnection(config);
		// 发送后消息仍带着 setFrom(me) 的发送者, 以便存入本地
		con.setFromMode(XMPPConnection.FromMode.UNCHANGED);
		try {
			con.connect();
			// 资源名由服务器分配
			con.login(StringUtils.parseName(jid), set.GetXMPPPwd(), null);
		} catch (Exception e) {
			// Any failure in connect or login disconnects the half-open connection and returns
			// false, leaving mConnection as it was.
			e.printStackTrace();
			try {
				con.disconnect();
			} catch (Exception e1) {
			}
			return false;
		}
		// Only chats opened by an incoming message are passed on; createChat already returns a
		// locally created chat to its caller.
		ChatManager.getInstanceFor(con).addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				if (!createdLocally) {
					CMChatList.getInstance().chatCreated(chat);
				}
			}
		});
		// 断线时暂时退出聊天室, 重连后再进入
		con.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CMChatList list = CMChatList.getInstance();
						for (int i = 0; i < list.size(); i++) {
							list.get(i).CloseWithReconnect(true);
						}
					}
				});
			}

			@Override
			public void reconnectionSuccessful() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CMChatList list = CMChatList.getInstance();
						for (int i = 0; i < list.size(); i++) {
							// Only rooms are loaded again here; the other chats closed above are
							// not reopened by this listener.
							if (list.get(i).isGroupChat()) {
								list.get(i).Load();
							}
						}
					}
				});
			}
		});
		// Published last, so getConnection never hands out a connection whose listeners are not
		// yet attached.
		mConnection = con;
		return true;
	}

	/**
	 * Joins the room with the user's jid as nick, asking for the history since the date; null on
	 * failure.
	 */
	public MultiUserChat joinMultiUserChat(String user, String roomJid, String pwd, Date since) {
		XMPPConnection con = getConnection();
		if (con == null) {
			return null;
		}
		try {
			MultiUserChat muc = new MultiUserChat(con, roomJid);
			// The history starts at since, so a rejoin asks only for what was sent after that
			// date. The join waits up to Smack's default reply timeout and returns null on any
			// exception.
			DiscussionHistory history = new DiscussionHistory();
			history.setSince(since);
			muc.join(user, pwd, history, SmackConfiguration.getDefaultPacketReplyTimeout());
			return muc;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void closeConnection() {
		final XMPPTCPConnection con = mConnection;
		// Cleared before disconnecting, so getConnection returns null at once. disconnect runs on
		// its own thread so the caller does not wait on it, and its errors are dropped.
		mConnection = null;
		if (con != null) {
			new Thread() {
				@Override
				public void run() {
					try {
						con.disconnect();
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * The message extensions (CMUser, ShareCourse, ShareQuestion, SendPhoto, AdminMessage) carry
	 * their stored fields as attributes of one empty element.
	 */
	static CharSequence toXML(PacketExtension ext) {
		// For example, a SendPhoto yields one empty photo element with this namespace and url,
		// thumbUrl and vertical attributes but no id. getFields lists public fields only, and null
		// values are left out.
		XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement(ext.getElementName()).xmlnsAttribute(NAMESPACE);
		try {
			for (Field f : ext.getClass().getFields()) {
				DatabaseField d = f.getAnnotation(DatabaseField.class);
				if (d != null && !d.generatedId() && f.get(ext) != null) {
					xml.attribute(f.getName(), f.get(ext).toString());
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return xml.closeEmptyElement();
	}

	private static class Provider implements PacketExtensionProvider {
		private final Class<? extends PacketExtension> mClass;

		Provider(Class<? extends PacketExtension> c) {
			mClass = c;
		}

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			PacketExtension ext = mClass.newInstance();
			for (Field f : mClass.getFields()) {
				DatabaseField d = f.getAnnotation(DatabaseField.class);
				String v = parser.getAttributeValue("", f.getName());
				if (d != null && !d.generatedId() && v != null) {
					// An int field is parsed with Integer.valueOf, so a non-numeric value throws
					// and the whole extension fails to parse. Every other annotated field receives
					// the String as it is.
					f.set(ext, f.getType() == int.class ? (Object) Integer.valueOf(v) : v);
				}
			}
			// Skips to the end tag of this element, passing over any children, so the parser is
			// left where Smack expects it after an extension.
			for (int depth = parser.getDepth(); parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth;) {
			}
			return ext;
		}
	}

	private static void AddProviders() {
		// These instances only supply element names. The provider gets their classes, which
		// newInstance needs to have public no-argument constructors.
		PacketExtension[] exts = { new CMUser(), new ShareCourse(), new ShareQuestion(), new SendPhoto(), new AdminMessage() };
		for (PacketExtension ext : exts) {
			ProviderManager.addExtensionProvider(ext.getElementName(), NAMESPACE, new Provider(ext.getClass()));
		}
	}
}
