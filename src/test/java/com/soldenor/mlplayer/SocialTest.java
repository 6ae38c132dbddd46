/*
 * Exercises likes, comments, replies, favourites and downloads against the test server, whose JSON
 * in server.data the tests seed beforehand and read back to check what reached it. course opens a
 * course from the Courses tab and waits for its coursewares; popup returns the content of the
 * newest popup, which is the page menu or its comment bar; send types into a comment bar and taps
 * its submit button; back finishes a screen with its left button and delivers its result to the
 * screen that started it. Several tests drop the network or stay logged out and then check that
 * the app puts its optimistic state back or asks for a login before retrying.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.LoginDialogTest.type;
import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.dialog;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.openDrawer;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import server.Server;

@Config(qualifiers = "h1000dp")
public class SocialTest extends TestBase {

	/** Course details of a course of the courses tab, its coursewares listed. */
	private static DetailActivity course(CMMainUI main, String title) throws Exception {
		click(main.findViewById(R.id.menu), "Courses");
		tick(() -> find(main, title) != null);
		click(main, title);
		final DetailActivity info = opened(main);
		// Coursewares load after the screen opens, so the helper returns only once the list has
		// rows.
		tick(() -> list(info, R.id.listcourseware).getAdapter().getCount() > 0);
		return info;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast's text is compared, so an identical earlier toast satisfies the
		// wait at once; tests call ShadowToast.reset() before a wait that must see a new toast.
		tick(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View popup() {
		// Callers reopen the page menu before each pick, so the newest popup is always the one
		// just shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void send(View bar, String text) {
		((EditText) bar.findViewById(R.id.edit)).setText(text);
		bar.findViewById(R.id.replaycomit).performClick();
	}

	private static ListView list(Activity act, int id) {
		return (ListView) act.findViewById(id);
	}

	/** Hands the result of a finished screen to the one that started it. */
	private static void back(Activity from, Activity to) {
		// Robolectric does not deliver results between activities by itself. The finishing
		// screen's result code and data are handed to the starting activity along with the intent
		// it started for a result; each call consumes one such started intent, so calls must
		// follow the order in which screens were opened.
		from.findViewById(R.id.leftbutton).performClick();
		assertTrue(from.isFinishing());
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void likeACourseFromItsDetailsAndACoursewareFromItsPage() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		// The fixture count is 3; a like raises the shown count to 4 at once and disables the
		// button.
		assertEquals("3", text(info, R.id.pv));
		info.findViewById(R.id.pvbutton).performClick();
		assertEquals("4", text(info, R.id.pv));
		assertTrue(!info.findViewById(R.id.pvbutton).isEnabled());
		toast(info.getString(R.string.ratingsuccess));
		// content[0] is this course, so the server's own count must also have reached 4.
		assertEquals(4, server.data.getJSONArray("content").getJSONObject(0).getInt("pv"));

		click(info, "Team basics");
		DetailActivity web = opened(info);
		// Reset so the wait below sees the page menu's own success toast, not the course's earlier
		// one.
		ShadowToast.reset();
		web.findViewById(R.id.rightbutton).performClick();
		popup().findViewById(R.id.likebutton).performClick();
		toast(web.getString(R.string.ratingsuccess));
		web.findViewById(R.id.rightbutton).performClick();
		popup().findViewById(R.id.likebutton).performClick();
		// A second like of the same courseware from the page menu is refused with duplicaterating.
		assertEquals(web.getString(R.string.duplicaterating), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailurePutsTheCountBackAndASecondLikeShowsDuplicaterating() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		final DetailActivity info = course(main, "Leading a team");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Offline, the count still rises to 4 at once; when the failure comes back the button is
		// enabled again, the count returns to 3 and the networkerr toast names the like action.
		shadowOf(cm).setActiveNetworkInfo(null);
		info.findViewById(R.id.pvbutton).performClick();
		assertEquals("4", text(info, R.id.pv));
		tick(() -> info.findViewById(R.id.pvbutton).isEnabled());
		assertEquals("3", text(info, R.id.pv));
		assertEquals(String.format(info.getString(R.string.networkerr), info.getString(R.string.like)), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(net);
		info.findViewById(R.id.pvbutton).performClick();
		toast(main.getString(R.string.ratingsuccess));
		// Reopened after a successful like, the course shows the button selected and disabled; the
		// extra tap gives duplicaterating and the server's count stays at 4.
		DetailActivity again = course(main, "Leading a team");
		again.findViewById(R.id.pvbutton).performClick();
		toast(main.getString(R.string.duplicaterating));
		assertTrue(!again.findViewById(R.id.pvbutton).isEnabled());
		assertTrue(again.findViewById(R.id.pvbutton).isSelected());
		assertEquals(4, server.data.getJSONArray("content").getJSONObject(0).getInt("pv"));
	}

	@Test
	public void aLikedCourseOffersNoLikeWhenReopened() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		course(main, "Leading a team").findViewById(R.id.pvbutton).performClick();
		toast(main.getString(R.string.ratingsuccess));
		// The liked state arrives after the screen opens, so the test waits for the button to
		// become disabled.
		final View like = course(main, "Leading a team").findViewById(R.id.pvbutton);
		tick(() -> !like.isEnabled());
	}

	@Test
	public void commentsPageAndAreLiked() throws Exception {
		JSONArray all = new JSONArray();
		// Seeds 21 comments, ids x1 to x21 in that order, on course c1, all with no likes and no
		// replies.
		for (int i = 1; i <= 21; i++) {
			all.put(new JSONObject().put("id", "x" + i).put("item", "c1").put("user", "bob").put("comment", "Note " + i)
					.put("datetime", "2026-12-10 10:" + (10 + i)).put("likedby", new JSONArray()).put("replies", new JSONArray()));
		}
		server.data.put("comments", all);
		login("alice", "alice123");
		CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		info.findViewById(R.id.commentbutton).performClick();
		final DetailActivity comments = opened(info);
		final ListView list = list(comments, R.id.list);
		// The adapter count includes headers and footers: the first page holds 20 comments and the
		// 21st arrives only after the last row's control is tapped.
		final int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		tick(() -> list.getAdapter().getCount() == rows + 20);
		assertNotNull(find(comments, "Note 21"));
		assertNotNull(find(comments, "Bob Li"));
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		tick(() -> list.getAdapter().getCount() == rows + 21);

		// The comment text's parent is the row that holds its like control.
		View row = (View) find(comments, "Note 21").getParent();
		row.findViewById(R.id.pv).performClick();
		// After the like the row shows its count, 1, in pvp.
		tick(() -> row.findViewById(R.id.pvp).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) row.findViewById(R.id.pvp)).getText().toString());

		// liked meanwhile from elsewhere: the row still offers the like, the server refuses it
		new CMComment(null, null, null).CommentLike("course", "c1", "", "x20");
		tick(() -> server.data.getJSONArray("comments").getJSONObject(19).getJSONArray("likedby").length() == 1);
		((View) find(comments, "Note 20").getParent()).findViewById(R.id.pv).performClick();
		// The row still offers the like, and the server's refusal shows as the commentlikdupli
		// toast.
		toast(comments.getString(R.string.commentlikdupli));
	}

	@Test
	public void commentsAndRepliesArePostedAndRaiseTheCount() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		click(info, "Team basics");
		final DetailActivity web = opened(info);
		// wmbutton shows the comment count followed by the coursecomment label, 0 for a fresh
		// courseware.
		assertEquals("0" + web.getString(R.string.coursecomment), text(web, R.id.wmbutton));
		// the page menu's comment bar
		web.findViewById(R.id.rightbutton).performClick();
		popup().findViewById(R.id.commentbutton).performClick();
		send(popup(), "Clear lesson");
		// getrepalynull is the toast that follows a successful post here, and the count on the
		// button rises to 1 straight away.
		toast(web.getString(R.string.getrepalynull));
		assertEquals("1" + web.getString(R.string.coursecomment), text(web, R.id.wmbutton));

		// the list of the courseware's comments, and its own bar
		web.findViewById(R.id.wmbutton).performClick();
		final DetailActivity comments = opened(web);
		tick(() -> find(comments, "Clear lesson") != null);
		// Reset so the wait below sees the second post's toast, not the first one's.
		ShadowToast.reset();
		// Sent padded with spaces; the new row is then looked up by the unpadded text.
		send(comments.findViewById(R.id.commitrepaly), "  Good pace  ");
		toast(web.getString(R.string.getrepalynull));
		tick(() -> find(comments, "Good pace") != null);
		// The count reads 2 right after back, without a reload, so the comment list returns the
		// new count as its result.
		back(comments, web);
		assertEquals("2" + web.getString(R.string.coursecomment), text(web, R.id.wmbutton));

		// replies to a comment
		web.findViewById(R.id.wmbutton).performClick();
		final DetailActivity list = opened(web);
		tick(() -> find(list, "Clear lesson") != null);
		((View) find(list, "Clear lesson").getParent()).findViewById(R.id.replies).performClick();
		final DetailActivity replies = opened(list);
		assertEquals("Alice Wang", text(replies, R.id.name));
		assertEquals("Clear lesson", text(replies, R.id.comment));
		send(replies.findViewById(R.id.commitrepaly), "Agreed");
		toast(replies.getString(R.string.commentrepalysucess));
		tick(() -> find(replies, "Agreed") != null);
		// The reply count line is countrepaly filled with "1".
		assertEquals(String.format(replies.getString(R.string.countrepaly), "1"), text(replies, R.id.replaylistcount));
		back(replies, list);
		// Back on the list, the comment shows its reply as name and text joined by ": " and its
		// replies count reads 1.
		tick(() -> find(list, "Alice Wang: Agreed") != null);
		View row = (View) find(list, "Clear lesson").getParent();
		assertEquals("1", ((TextView) row.findViewById(R.id.replies)).getText().toString());
	}

	@Test
	public void emptyAndTooLongCommentsAreRefused() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		info.findViewById(R.id.commentbutton).performClick();
		DetailActivity comments = opened(info);
		View bar = comments.findViewById(R.id.commitrepaly);
		// The submit button starts disabled while the box is empty.
		assertTrue(!bar.findViewById(R.id.replaycomit).isEnabled());
		send(bar, "   ");
		assertEquals(comments.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
		StringBuilder s = new StringBuilder();
		// 501 characters, one over the 500 named in content_over; the text stays in the box so it
		// can be shortened.
		for (int i = 0; i < 501; i++) {
			s.append('a');
		}
		send(bar, s.toString());
		assertEquals(comments.getString(R.string.content_over, 500), ShadowToast.getTextOfLatestToast());
		assertEquals(s.toString(), ((EditText) bar.findViewById(R.id.edit)).getText().toString());
		// the comments of an item without an id: none load, none is sent
		main.PushFragmentToDetails(CMCommentFragment.newInstance("Team basics", "", "course", "", true));
		send(opened(main).findViewById(R.id.commitrepaly), "Hello");
		tick(() -> true);
		assertEquals(0, server.data.getJSONArray("comments").length());
	}

	@Test
	public void favouritesFromDetailsAndThePageMenuListOpenAndDelete() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		View fav = info.findViewById(R.id.favoritebutton);
		// On, off, then on again, so the course ends up among the favourites checked below.
		fav.performClick();
		assertEquals(info.getString(R.string.favoritesuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(fav.isSelected());
		fav.performClick();
		assertEquals(info.getString(R.string.unfavoritesuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(!fav.isSelected());
		fav.performClick();

		click(info, "Team basics");
		DetailActivity web = opened(info);
		web.findViewById(R.id.rightbutton).performClick();
		popup().findViewById(R.id.favoritebutton).performClick();
		assertEquals(web.getString(R.string.favoritesuccess), ShadowToast.getTextOfLatestToast());
		web.findViewById(R.id.rightbutton).performClick();
		popup().findViewById(R.id.favoritebutton).performClick();
		// Adding a courseware that is already a favourite gives favoritehave instead of success.
		assertEquals(web.getString(R.string.favoritehave), ShadowToast.getTextOfLatestToast());
		// a courseware opened by a link of the page
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ulp://open?gotocourseware=w5"));
		final DetailActivity ware = opened(web);
		// The comment button appears once the linked courseware has loaded, so its page menu can
		// be used.
		tick(() -> ware.findViewById(R.id.wmbutton).getVisibility() == View.VISIBLE);
		ware.findViewById(R.id.rightbutton).performClick();
		popup().findViewById(R.id.favoritebutton).performClick();
		assertEquals(web.getString(R.string.favoritesuccess), ShadowToast.getTextOfLatestToast());

		openDrawer(main);
		click(main, "My favourites");
		final DetailActivity favs = opened(main);
		// The list holds the course, the first courseware and the one opened by the link.
		assertNotNull(find(favs, "Team basics"));
		assertNotNull(find(favs, "Sales org chart"));
		click(favs, "Leading a team");
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
		// long press: the row's menu deletes it
		View row = find(favs, "Team basics");
		// Climbs from the text to the list's direct child, the view whose long press brings up the
		// list's context menu.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		AlertDialog menu = (AlertDialog) dialog();
		assertEquals(favs.getString(R.string.delete), menu.getListView().getAdapter().getItem(1).toString());
		menu.getListView().performItemClick(null, 1, 1);
		tick(() -> find(favs, "Team basics") == null);
		// Deleting one of the three favourites leaves 2.
		assertEquals(2, CMFavorites.GetInstance().size());
		// a pick in another list's menu of the same activity, its ids 1 and 2 as well: left alone
		MenuItem other = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? 2 : new AdapterView.AdapterContextMenuInfo(new View(favs), 1, 1));
		favs.getSupportFragmentManager().getFragments().get(0).onContextItemSelected(other);
		tick(() -> true);
		assertEquals(2, CMFavorites.GetInstance().size());
	}

	@Test
	public void favouritesSurviveARestartButNotALogOut() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		course(main, "Leading a team").findViewById(R.id.favoritebutton).performClick();
		// Clearing the static singleton makes the next GetInstance build the favourites again from
		// stored data, as after a restart.
		Field f = CMFavorites.class.getDeclaredField("gCMFavorites");
		f.setAccessible(true);
		f.set(null, null);

		final CMMainUI again = launch();
		openDrawer(again);
		click(again, "My favourites");
		assertNotNull(find(opened(again), "Leading a team"));
		click(again, again.getString(R.string.setting));
		DetailActivity set = opened(again);
		click(set, again.getString(R.string.logout));
		// Logging out empties the favourites at once.
		assertEquals(0, CMFavorites.GetInstance().size());
		// logged out, started again: none
		f.set(null, null);
		// Rebuilt after the logout, there are still none once any pending load has run.
		CMFavorites.GetInstance();
		tick(() -> true);
		assertEquals(0, CMFavorites.GetInstance().size());

		// the user logs in again from the main screen: hers again
		Robolectric.buildActivity(CMMainUI.class, shadowOf(set).getNextStartedActivity()).setup().get().showLoginDialog();
		Dialog d = dialog();
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		tick(() -> CMFavorites.GetInstance().size() == 1);
		assertEquals("Leading a team", CMFavorites.GetInstance().get(0).GetTitle());
	}

	@Test
	public void aLikeWhileLoggedOutLogsInAndShowsTheCourseLiked() throws Exception {
		CMMainUI main = launch();
		final DetailActivity info = course(main, "Leading a team");
		info.findViewById(R.id.pvbutton).performClick();
		// the server asks for a login: the count goes back until it is given
		tick(() -> dialog() != null && info.findViewById(R.id.pvbutton).isEnabled());
		assertEquals("3", text(info, R.id.pv));
		Dialog d = dialog();
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		toast(info.getString(R.string.ratingsuccess));
		assertEquals("4", text(info, R.id.pv));
		assertTrue(!info.findViewById(R.id.pvbutton).isEnabled());
	}

	@Test
	public void downloadWhileLoggedOutLogsInAndQueuesTheCourse() throws Exception {
		CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		info.findViewById(R.id.downbutton).performClick();
		Dialog d = dialog();
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		toast(info.getString(R.string.adddownsucc));
		// After the login the course is queued, 4 items in the download queue, and favourites are
		// not touched.
		assertEquals(4, CMCourseDownload.GetInstance().GetItemCount());
		assertEquals(0, CMFavorites.GetInstance().size());
	}

	@Test
	public void downloadsShowProgressPauseResumeDeleteAndOpenFromTheDevice() throws Exception {
		// a courseware whose server sends a tenth of it and then waits
		final ServerSocket slow = new ServerSocket(0);
		// Each connection announces 100 bytes but gets only 10 and is never closed, so progress
		// stops at exactly 10% and a resumed download reaches 10% again.
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = slow.accept();
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
					out.flush();
				}
			} catch (Exception e) {
			}
		});
		// A daemon thread, so it never keeps the test JVM alive.
		t.setDaemon(true);
		t.start();
		// w8 points at a file the test server does not have, so its download fails.
		server.data.getJSONArray("content").put(new JSONObject().put("id", "w8").put("flag", "course").put("model", 1)
				.put("setid", "c1").put("title", "Lost clip").put("type", "video/mp4").put("url", "{server}/files/gone.mp4"));
		server.data.getJSONArray("content").put(new JSONObject().put("id", "w9").put("flag", "course").put("model", 1)
				.put("setid", "c1").put("title", "Long film").put("type", "video/mp4")
				.put("url", "http://localhost:" + slow.getLocalPort() + "/film.mp4"));
		login("alice", "alice123");
		final CMMainUI main = launch();
		DetailActivity info = course(main, "Leading a team");
		tick(() -> find(info, "Long film") != null);
		info.findViewById(R.id.downbutton).performClick();
		assertEquals(info.getString(R.string.adddownsucc), ShadowToast.getTextOfLatestToast());

		openDrawer(main);
		click(main, "My downloads");
		final DetailActivity down = opened(main);
		final String tenth = String.format(down.getString(R.string.progress), 10);
		tick(() -> find(down, tenth) != null);
		// The progress text's grandparent is the download row.
		View film = (View) find(down, tenth).getParent().getParent();
		assertNotNull(find((View) find(down, "Team basics").getParent().getParent(), down.getString(R.string.we_finishdown)));
		View lost = (View) find(down, "Lost clip").getParent().getParent();
		assertNotNull(find(lost, down.getString(R.string.we_downfail)));
		// A failed row offers play, so its download can be restarted.
		assertEquals(View.VISIBLE, lost.findViewById(R.id.play).getVisibility());

		// pause, resume, delete
		film.findViewById(R.id.pause).performClick();
		tick(() -> find(down, "Long film") != null);
		View paused = (View) find(down, "Long film").getParent().getParent();
		assertEquals(View.VISIBLE, paused.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, paused.findViewById(R.id.pause).getVisibility());
		paused.findViewById(R.id.play).performClick();
		tick(() -> find(down, tenth) != null);
		View resumed = (View) find(down, tenth).getParent().getParent();
		assertEquals(View.VISIBLE, resumed.findViewById(R.id.pause).getVisibility());
		resumed.findViewById(R.id.deletbutton).performClick();
		assertEquals(down.getString(R.string.succefulldelete), ShadowToast.getTextOfLatestToast());
		tick(() -> find(down, "Long film") == null);
		// Stops the slow server now that its download is deleted.
		slow.close();

		// open from the device: the page in the web view, the audio in the player
		click(down, "Team basics");
		DetailActivity page = opened(down);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url.startsWith("file://"));
		assertEquals(new String(Files.readAllBytes(new File(Server.HOME, "files/lesson1.html").toPath())),
				new String(Files.readAllBytes(new File(url.substring(7)).toPath())));
		click(down, "Team talk (audio)");
		// Audio is opened in CMVideoUI with its type and the local file name, a file of the 473
		// bytes this test expects.
		Intent player = shadowOf(down).getNextStartedActivity();
		assertEquals(CMVideoUI.class.getName(), player.getComponent().getClassName());
		assertEquals("audio/aac", player.getStringExtra("type"));
		assertEquals(473, new File(player.getStringExtra("filename")).length());
	}
}
