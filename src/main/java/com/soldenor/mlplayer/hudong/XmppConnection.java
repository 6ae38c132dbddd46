package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import java.util.Date;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * The XMPP connection of the logged-in user and the chat database. Placeholder until issue 12.
 */
public class XmppConnection {
	public static XmppConnection getInstance() {
		throw new UnsupportedOperationException("issue 12");
	}

	public String getMe() {
		throw new UnsupportedOperationException("issue 12");
	}

	public DatabaseHelper getHelper() {
		throw new UnsupportedOperationException("issue 12");
	}

	public XMPPConnection getConnection() {
		throw new UnsupportedOperationException("issue 12");
	}

	public MultiUserChat joinMultiUserChat(String user, String roomJid, String pwd, Date since) {
		throw new UnsupportedOperationException("issue 12");
	}

	public void closeConnection() {
		throw new UnsupportedOperationException("issue 12");
	}
}
