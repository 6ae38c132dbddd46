package com.soldenor.mlplayer.hudong;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.TestBase;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.IMCommon;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;

public class ChatTest extends TestBase {
	private int mResult;
	private XMPPTCPConnection mBob;

	@After
	public void logout() throws Exception {
		XmppConnection.getInstance().closeConnection();
		if (mBob != null) {
			mBob.disconnect();
		}
	}

	private void login(String user) throws Exception {
		mResult = Integer.MIN_VALUE;
		new CMLogin(new IMCommon.IMLoginListener() {
			@Override
			public void OnLogin(int result, int hasNewVersion) {
				mResult = result;
			}
		}).Login("soldenor", user, user + "123", "", false);
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals(0, mResult);
	}

	private XMPPTCPConnection bob() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection con = new XMPPTCPConnection(config);
		con.connect();
		con.login("bob", "bob123", null);
		return con;
	}

	@Test
	public void oneToOne() throws Exception {
		login("alice");
		mResult = Integer.MIN_VALUE;
		CMChatList.getInstance().SetListener(new CMChatList.IMChatListListener() {
			public void onLoaded(int r) { mResult = r; }
			public void onMessageChanged(int r) { }
		});
		CMChatList.getInstance().Load();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		assertEquals(0, mResult);
		mBob = bob();
		Message m = new Message("alice@localhost", Message.Type.chat);
		m.setBody("hello alice");
		mBob.sendPacket(m);
		waitFor(() -> CMChatList.getInstance().getUnreadCount() == 1);
		CMChat chat = CMChatList.getInstance().get("bob@localhost");
		assertEquals(1, chat.count);
	}
}
