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
		java.lang.reflect.Method m = XmppConnection.class.getDeclaredMethod("AddProviders");
		m.setAccessible(true);
		m.invoke(null);
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection con = new XMPPTCPConnection(config);
		con.connect();
		con.login("bob", "bob123", null);
		return con;
	}

	@Test
	public void group() throws Exception {
		login("alice");
		mResult = Integer.MIN_VALUE;
		CMChatList.getInstance().SetListener(new CMChatList.IMChatListListener() {
			public void onLoaded(int r) { mResult = r; }
			public void onMessageChanged(int r) { }
		});
		CMChatList.getInstance().Load();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		CMMyGroup.getInstance().requestGroupList();
		waitFor(() -> CMChatList.getInstance().get("sales@conference.localhost") != null && CMChatList.getInstance().get("sales@conference.localhost").isLoaded());
		CMChat room = CMChatList.getInstance().get("sales@conference.localhost");
		mBob = bob();
		org.jivesoftware.smackx.muc.MultiUserChat muc = new org.jivesoftware.smackx.muc.MultiUserChat(mBob, "sales@conference.localhost");
		org.jivesoftware.smackx.muc.DiscussionHistory h = new org.jivesoftware.smackx.muc.DiscussionHistory();
		h.setMaxStanzas(0);
		muc.join("bob@localhost", "g1pwd", h, 5000);
		muc.sendMessage("hello room");
		waitFor(() -> room.count == 1);
		room.SendTextMessage("hi bob");
		waitFor(() -> room.GetItem(room.GetItemCount() - 1).isSend == 2);
		Message got = muc.nextMessage(5000);
		while (got != null && !"hi bob".equals(got.getBody())) got = muc.nextMessage(5000);
		assertEquals("hi bob", got.getBody());
		assertEquals(2, room.GetItemCount());
	}

	@Test
	public void pictureAndShare() throws Exception {
		login("alice");
		mResult = Integer.MIN_VALUE;
		CMChatList.getInstance().SetListener(new CMChatList.IMChatListListener() {
			public void onLoaded(int r) { mResult = r; }
			public void onMessageChanged(int r) { }
		});
		CMChatList.getInstance().Load();
		waitFor(() -> mResult != Integer.MIN_VALUE);
		mBob = bob();
		final java.util.List<Message> got = new java.util.concurrent.CopyOnWriteArrayList<Message>();
		mBob.addPacketListener(p -> got.add((Message) p), new org.jivesoftware.smack.filter.MessageTypeFilter(Message.Type.chat));
		CMChat chat = CMChatList.getInstance().getChat("bob@localhost");
		java.io.File f = java.io.File.createTempFile("pic", ".png");
		java.nio.file.Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		chat.SendPicMessage(0, f.getPath());
		waitFor(() -> got.size() == 1);
		SendPhoto photo = got.get(0).getExtension("photo", XmppConnection.NAMESPACE);
		org.junit.Assert.assertTrue(photo.url, photo.url.startsWith("http://localhost:" + server.Port() + "/files/upload/"));
		org.junit.Assert.assertFalse(f.exists());
		android.os.Bundle b = new android.os.Bundle();
		b.putString("flag", "course"); b.putString("title", "Leading <a> team"); b.putString("sid", "c1"); b.putInt("model", 0);
		chat.SendShareMessage(b);
		waitFor(() -> got.size() == 2);
		ShareCourse sc = got.get(1).getExtension("course", XmppConnection.NAMESPACE);
		assertEquals("Leading <a> team", sc.title);
		assertEquals("c1", sc.sid);
		CMUser u = got.get(1).getExtension("user", XmppConnection.NAMESPACE);
		assertEquals("alice@localhost", u.jid);
		waitFor(() -> chat.GetItem(1).isSend == 2);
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
