/*
 * Tests for the app's chat against a live XMPP server. The app runs as alice through the shared
 * login and launch helpers. A second Smack connection in mOther plays bob or the admin: it sends
 * packets to the app and collects what the app sends back. start waits until alice's group room
 * has loaded. other opens the second connection and sets mGot, so received() with no arguments
 * only works after other() has run. Each test is then checked through the views, the CMChatList
 * entries and the messages the server delivers.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.LoginDialogTest.type;
import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.dialog;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMRequest;
import com.soldenor.mlplayer.hudong.AdminMessage;
import com.soldenor.mlplayer.hudong.CMChat;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMUser;
import com.soldenor.mlplayer.hudong.SendPhoto;
import com.soldenor.mlplayer.hudong.ShareCourse;
import com.soldenor.mlplayer.phone.DetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat, against the XMPP server on localhost:5222 (.ci/prosody.sh starts it): alice uses the
 * app, bob and the manager plain XMPP connections.
 */
@Config(qualifiers = "h1000dp")
public class ChatTest extends TestBase {
	/**
	 * Namespace the app's extensions are looked up under: "user", "photo" and "course" in the
	 * assertions, and the ext argument of received(muc, body, ext).
	 */
	private static final String NS = "jwdg:chat";
	/**
	 * Room JID of the group alice belongs to. start waits for the app to load it, and joinSales
	 * joins it as bob.
	 */
	private static final String SALES = "sales@conference.localhost";
	/**
	 * Set only by other(). A second call would replace it, and then only the last connection would
	 * be disconnected after the test.
	 */
	private XMPPTCPConnection mOther;
	/**
	 * Collects only chat-type messages. Room messages are groupchat, so they never land here and
	 * are read through muc.pollMessage instead.
	 */
	private PacketCollector mGot;

	@After
	public void closeOther() throws Exception {
		// JUnit builds a new instance for each test, so this stays null in tests that never call
		// other(), such as the contacts tests.
		if (mOther != null) {
			mOther.disconnect();
		}
	}

	/** alice on the main screen, her chat connected and her group's room joined. */
	private CMMainUI start() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		// Looks the room up twice. The first check keeps isLoaded from running on null before the
		// room is in the list.
		tick(() -> CMChatList.getInstance().get(SALES) != null && CMChatList.getInstance().get(SALES).isLoaded());
		return main;
	}

	/** Another account on its own connection; mGot collects what it gets one-to-one. */
	private XMPPTCPConnection other(String user, String pwd) throws Exception {
		// Port 5222 and service name localhost. Security mode disabled lets the connection go
		// plain, without TLS.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		mOther = new XMPPTCPConnection(config);
		mOther.connect();
		mOther.login(user, pwd, null);
		// Created right after login, before any test sends, so a reply from the app cannot arrive
		// before the collector exists.
		mGot = mOther.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		return mOther;
	}

	private Message fromBob(String body) {
		// Addressed to alice as a one-to-one message. The attached CMUser gives the app bob's jid
		// and the display name that the tests then click in the chat list.
		Message m = new Message("alice@localhost", Message.Type.chat);
		m.setBody(body);
		CMUser bob = new CMUser();
		bob.jid = "bob@localhost";
		bob.name = "Bob Li";
		m.addExtension(bob);
		return m;
	}

	private MultiUserChat joinSales() throws Exception {
		MultiUserChat muc = new MultiUserChat(mOther, SALES);
		DiscussionHistory h = new DiscussionHistory();
		// Zero stanzas of history, so pollMessage later returns only what the room sends after bob
		// has joined.
		h.setMaxStanzas(0);
		// Joins with bob's jid as nickname, the room password, and a 5000 ms timeout.
		muc.join("bob@localhost", "g1pwd", h, 5000);
		return muc;
	}

	/** The next message bob gets one-to-one, while the app runs. */
	private Message received() throws Exception {
		// One-element holder, because the lambda can only capture effectively final locals but has
		// to hand the polled message out.
		final Message[] m = new Message[1];
		tick(() -> (m[0] = (Message) mGot.pollResult()) != null);
		return m[0];
	}

	/** The room's next message to bob that has the body, or the extension. */
	private static Message received(final MultiUserChat muc, final String body, final String ext) throws Exception {
		final Message[] m = new Message[1];
		// Every poll takes one message off the queue, and messages that don't match are dropped.
		// In groupRoom, the echo of bob's own "Hello team" is skipped while waiting for "Hi all".
		// && binds tighter than ||, so the test is body match OR extension match, and a null
		// argument disables its branch.
		tick(() -> (m[0] = muc.pollMessage()) != null
				&& (body != null && body.equals(m[0].getBody()) || ext != null && m[0].getExtension(ext, NS) != null));
		return m[0];
	}

	private static void send(DetailActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.edit)).setText(text);
		// Send follows the sequence a user goes through: fill the edit box, then press the commit
		// button.
		chat.findViewById(R.id.commit).performClick();
		tick(() -> true);
	}

	private static CMChatFragment chatOf(DetailActivity act) {
		// Assumes the chat fragment is the first one in the detail activity. If another fragment
		// came first, this cast would fail.
		return (CMChatFragment) act.getSupportFragmentManager().getFragments().get(0);
	}

	@Test
	public void oneToOneAndTheUnreadCount() throws Exception {
		CMMainUI main = start();
		// Bob writes before alice opens the chat, so the message counts as unread and the badge
		// shows 1.
		other("bob", "bob123").sendPacket(fromBob("Hello Alice"));
		final TextView badge = (TextView) main.findViewById(R.id.exaimage);
		tick(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		click(main, "Chat");
		click(main, "Bob Li");
		DetailActivity chat = opened(main);
		assertNotNull(find(chat, "Hello Alice"));
		// Opening the chat clears the unread count, which hides the badge.
		tick(() -> badge.getVisibility() == View.GONE);

		send(chat, "Hi Bob");
		Message got = received();
		assertEquals("Hi Bob", got.getBody());
		// The app attaches a "user" extension carrying the sender's display name.
		assertEquals("Alice Wang", ((CMUser) got.getExtension("user", NS)).name);
		CMChat c = CMChatList.getInstance().get("bob@localhost");
		// Item 0 is bob's greeting and item 1 is alice's reply. The wait is for the reply to reach
		// isSend 2, the state the group test reads as sent.
		tick(() -> c.GetItem(1).isSend == 2);

		// while the chat is open, what bob writes shows and counts nothing
		mOther.sendPacket(fromBob("How are you?"));
		tick(() -> find(chat, "How are you?") != null);
		assertEquals(0, CMChatList.getInstance().getUnreadCount());
	}

	@Test
	public void groupRoom() throws Exception {
		CMMainUI main = start();
		other("bob", "bob123");
		MultiUserChat muc = joinSales();
		click(main, "Chat");
		click(main, "Groups");
		click(main, "Sales team");
		final DetailActivity chat = opened(main);
		// Bob speaks in the room first, so the room already holds one item when alice sends.
		muc.sendMessage("Hello team");
		tick(() -> find(chat, "Hello team") != null);

		send(chat, "Hi all");
		assertNotNull(received(muc, "Hi all", null));
		// the room's echo of her own message marks it sent
		CMChat room = CMChatList.getInstance().get(SALES);
		tick(() -> room.GetItem(room.GetItemCount() - 1).isSend == 2);
		// Two items, bob's and alice's. The echo updated her item in place and did not add a
		// third. Count 0 because the room is open while messages arrive.
		assertEquals(2, room.GetItemCount());
		assertEquals(0, room.count);
	}

	@Test
	public void pictureIsUploadedThenSent() throws Exception {
		CMMainUI main = start();
		other("bob", "bob123");
		// Opens the chat directly, without going through the chat list.
		main.PushFragmentToDetails(CMChatFragment.newInstance("bob@localhost"));
		DetailActivity chat = opened(main);
		File pic = new File(chat.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(pic);
		// A real 4×4 PNG. Its length is taken before sending because the file is gone afterwards.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		long size = pic.length();

		chatOf(chat).selectPicFinish(0, pic.getPath()); // what the album hands over
		Message got = received();
		SendPhoto photo = (SendPhoto) got.getExtension("photo", NS);
		// The URL is passed as the failure message, so a mismatch shows what was sent.
		assertTrue(photo.url, photo.url.startsWith("http://localhost:" + server.Port() + "/files/upload/"));
		// Downloads the uploaded file and compares its byte count with the local file.
		assertEquals(size, CMRequest.Read(new URL(photo.url).openStream()).length);
		// The app deletes the picked file once the picture has been sent.
		assertFalse(pic.exists());
		assertNotNull(chat.findViewById(R.id.picture_image));
	}

	@Test
	public void failedPictureIsSentAgainFromItsMark() throws Exception {
		CMMainUI main = start();
		other("bob", "bob123");
		main.PushFragmentToDetails(CMChatFragment.newInstance("bob@localhost"));
		final DetailActivity chat = opened(main);
		File pic = new File(chat.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// No active network makes the upload fail. The saved info is put back before the resend.
		shadowOf(cm).setActiveNetworkInfo(null);

		chatOf(chat).selectPicFinish(0, pic.getPath());
		tick(() -> chat.findViewById(R.id.imgSendError).getVisibility() == View.VISIBLE);
		// Nothing reached bob while offline.
		assertNull(mGot.pollResult());

		shadowOf(cm).setActiveNetworkInfo(net);
		chat.findViewById(R.id.imgSendError).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping the error mark first asks whether to send again.
		assertEquals(chat.getString(R.string.msg_send_again), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Message got = received();
		assertTrue(((SendPhoto) got.getExtension("photo", NS)).url.startsWith("http://"));
		CMChat c = CMChatList.getInstance().get("bob@localhost");
		tick(() -> c.GetItem(0).isSend == 2);
		// The resend reuses the failed item instead of adding a new one, so there is still exactly
		// one item, at index 0.
		assertEquals(1, c.GetItemCount());
	}

	@Test
	public void shareGoesToAChatAndOpensThere() throws Exception {
		CMMainUI main = start();
		other("bob", "bob123");
		MultiUserChat muc = joinSales();
		// what the course screen's share button hands over
		Bundle b = new Bundle();
		// The values are passed as they stand. With them, picking a room sends the share instead
		// of opening the chat.
		b.putInt("selectmode", 4);
		b.putInt("model", 0);
		b.putString("flag", "course");
		b.putString("title", "Leading a team");
		b.putString("desc", "How to lead a small team.");
		b.putString("image", "");
		b.putString("sid", "c1");
		main.PushFragmentToDetails(CMInteractiveFragment.newInstance(1, b));
		DetailActivity pick = opened(main);
		click(pick, "Groups");
		click(pick, "Sales team");
		assertEquals(pick.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		// After a successful share the picker shows a toast and closes itself.
		assertTrue(pick.isFinishing());
		// A share carries no body, so it is matched by its "course" extension.
		ShareCourse got = (ShareCourse) received(muc, null, "course").getExtension("course", NS);
		assertEquals("Leading a team", got.title);
		assertEquals("c1", got.sid);

		// No body, only the user extension and the share added next.
		Message m = fromBob(null);
		m.addExtension(new ShareCourse("news", "New learning platform", "The platform is live.", "", 0, "n1"));
		mOther.sendPacket(m);
		// Waits for the app to create bob's chat before opening it.
		tick(() -> CMChatList.getInstance().get("bob@localhost") != null);
		main.PushFragmentToDetails(CMChatFragment.newInstance("bob@localhost"));
		final DetailActivity chat = opened(main);
		tick(() -> find(chat, "New learning platform") != null);
		click(chat, "New learning platform");
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// The "news" flag leads to a CMNewWareFragment, stored as the detail fragment before the
		// DetailActivity starts.
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMNewWareFragment);
	}

	@Test
	public void aSharedCoursewareOpensItsPage() throws Exception {
		CMMainUI main = start();
		Message m = fromBob(null);
		m.addExtension(new ShareCourse("course", "Team basics", "", "", 1, "w1"));
		other("bob", "bob123").sendPacket(m);
		tick(() -> CMChatList.getInstance().get("bob@localhost") != null);
		click(main, "Chat");
		click(main, "Bob Li");
		DetailActivity chat = opened(main);
		click(chat, "Team basics");
		// The courseware opens a further DetailActivity from the chat, whose WebView loads the
		// lesson page.
		final DetailActivity page = opened(chat);
		final WebView web = (WebView) page.findViewById(R.id.webview);
		tick(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/files/lesson1.html"));
	}

	@Test
	public void contactsAskForALoginThenList() throws Exception {
		// No login call here, so the contacts screen asks for a login in a dialog before it lists
		// anyone.
		CMMainUI main = launch();
		click(main, "Apps");
		click(main, "Contacts");
		final DetailActivity list = opened(main);
		tick(() -> dialog() != null && dialog().findViewById(R.id.user_login) != null);
		Dialog d = dialog();
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		tick(() -> find(list, "Bob Li") != null);
	}

	@Test
	public void contactsListAUserWhoCanBeCalledOrChattedWith() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		click(main, "Apps");
		click(main, "Contacts");
		final DetailActivity list = opened(main);
		tick(() -> find(list, "Bob Li") != null);
		// The list leaves out the signed-in user, and also leaves out another account.
		assertNull(find(list, "Alice Wang"));
		assertNull(find(list, "Carol Zhou"));

		click(list, "Bob Li");
		DetailActivity bob = opened(list);
		assertNotNull(find(bob, "13800000002"));
		click(bob, "Call");
		Intent dial = shadowOf(bob).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number goes as a tel: URI to ACTION_DIAL, which opens the dialer rather than placing
		// the call.
		assertEquals("tel:13800000002", dial.getData().toString());
		click(bob, "Chat");
		DetailActivity chat = opened(bob);
		assertTrue(chatOf(chat) != null);
		assertEquals("Bob Li", ((TextView) chat.findViewById(R.id.titletext)).getText().toString());
	}

	@Test
	public void adminNoticeReloadsTheGroupsAndShowsItsText() throws Exception {
		CMMainUI main = start();
		// Adds alice to the second group on the test server. When the notice makes the app reload
		// the groups, the support room shows up.
		server.data.getJSONArray("groups").getJSONObject(1).getJSONArray("members").put("alice");
		Message m = new Message("alice@localhost", Message.Type.chat);
		AdminMessage a = new AdminMessage();
		a.type = "invite";
		a.roomjid = "support@conference.localhost";
		a.roomname = "Support";
		m.addExtension(a);
		other("admin", "admin123").sendPacket(m);
		// The support room appearing in the chat list shows that the reload happened.
		tick(() -> CMChatList.getInstance().get("support@conference.localhost") != null);
		CMChat notices = CMChatList.getInstance().get("admin@localhost");
		assertTrue(notices.isAdminChat());
		assertEquals("invite", notices.GetItem(0).admin.type);
		// The notice counts as one unread item in the admin chat.
		assertEquals(1, notices.count);
		click(main, "Chat");
		click(main, "Notices");
		assertNotNull(find(opened(main), "You were invited to Support"));
	}
}
