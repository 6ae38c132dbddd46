/*
 * Robolectric tests that drive the app's screens through clicks and typed text against a local
 * test server, then read back the server's user records and stored data. They cover the profile
 * page and head picture upload from album and camera, settings kept across a restart, cache
 * clearing, update checks, the about and service pages, feedback, password recovery and change,
 * and the tools and update downloads. The shared helpers come from MainScreenTest, and waits on
 * background work go through tick with a condition.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.dialog;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.loginResult;
import static com.soldenor.mlplayer.MainScreenTest.openDrawer;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.openedCtl;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.mlplayer.utils.FileUtils;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/**
 * Every test runs on a screen 1000 dp high.
 */
@Config(qualifiers = "h1000dp")
public class AccountTest extends TestBase {

	/**
	 * Waits for the latest toast to carry the given string, since toasts that follow server
	 * replies come later.
	 */
	private static void toast(final Activity act, final int id) throws Exception {
		tick(() -> act.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * setText fires the field's text watchers, which the feedback counter and the length checks
	 * below depend on.
	 */
	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** The settings screen from the drawer of a launched main screen. */
	private static ActivityController<DetailActivity> settings(CMMainUI main) throws Exception {
		openDrawer(main);
		click(main, main.getString(R.string.setting));
		// Returned as a controller so that a test can run the page's lifecycle on to destroy.
		return openedCtl(main);
	}

	/**
	 * The device's media scanner, which the host asks (for an app of target SDK below 30) to turn
	 * the camera's file address into a media one: here the file keeps its address.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			// The answer carries, under EXTRA_STREAM, a file URI for the path it was given.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private static File picture() throws Exception {
		// A fresh temporary copy of the server's head picture, so nothing the app does touches the
		// server's own file.
		File f = File.createTempFile("pick", ".png");
		Files.copy(new File(Server.HOME, "files/head.png").toPath(), f.toPath(), REPLACE_EXISTING);
		return f;
	}

	@Test
	public void myCentreShowsTheProfileOpensThePointsAndTakesANewHeadImage() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		openDrawer(main);
		// Waits for the profile name to appear in the drawer before it opens the centre.
		tick(() -> find(main, "Alice Wang") != null);
		main.findViewById(R.id.center_layout).performClick();
		final DetailActivity me = opened(main);
		assertNotNull(find(me, "Sales manager(Sales)"));
		assertNotNull(find(me, "120"));
		// refresh: the points changed meanwhile
		server.User("alice").put("credit", 130);
		// The refresh button shows the loading bar at once, and the bar hides again when the reply
		// with the new points is in.
		me.findViewById(R.id.rightbutton).performClick();
		assertEquals(View.VISIBLE, me.findViewById(R.id.LoadProgress).getVisibility());
		tick(() -> me.findViewById(R.id.LoadProgress).getVisibility() == View.GONE);
		assertNotNull(find(me, "130"));
		click(me, "Bronze learner");
		DetailActivity points = opened(me);
		// The points entry opens a DetailActivity that hosts the centre fragment under the
		// my-title heading.
		assertTrue(points.getSupportFragmentManager().getFragments().get(0) instanceof CMWmlMycenterFragment);
		assertEquals(me.getString(R.string.mytitle), ((TextView) points.findViewById(R.id.titletext)).getText().toString());

		// from the album
		me.findViewById(R.id.headimage).performClick();
		click(dialog().getWindow().getDecorView(), me.getString(R.string.album));
		// Robolectric records the pick intent instead of starting an album; its action is the one
		// GetPictureUtils.getPicWithAlbum sends.
		ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// The upload overlay stays up until the server holds the new picture and the success toast
		// has appeared.
		assertEquals(View.VISIBLE, me.findViewById(R.id.dialog_view).getVisibility());
		tick(() -> server.User("alice").optString("headimage").contains("/upload/"));
		toast(me, R.string.uploadheadsuccess);
		assertEquals(View.GONE, me.findViewById(R.id.dialog_view).getVisibility());
		final String first = server.User("alice").optString("headimage");
		// Compares only the tail from /files/ of the URL the app holds with the URL on the server.
		tick(() -> CMMyInfo.GetInstance().GetHeadimage().endsWith(first.substring(first.indexOf("/files/"))));

		// from the camera, which writes where it is told
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		me.findViewById(R.id.headimage).performClick();
		click(dialog().getWindow().getDecorView(), me.getString(R.string.photograph));
		ShadowActivity.IntentForResult shot = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera's part: it writes the picture to the file named in EXTRA_OUTPUT, then
		// returns OK with no data.
		Files.copy(picture().toPath(), new File(out.getPath()).toPath(), REPLACE_EXISTING);
		shadowOf(me).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// Waits for the server's head picture to differ from the one the album upload set.
		tick(() -> !server.User("alice").optString("headimage").equals(first));
		// GetPictureUtils deletes the camera file once it has been read.
		assertTrue(!new File(out.getPath()).exists());
		// the picture sent is gone once it is up
		tick(() -> CMMyInfo.GetInstance().GetHeadimage().endsWith(
				server.User("alice").optString("headimage").substring(first.indexOf("/files/"))));
		// Save writes pic_ files to the external cache, and none may be left once the upload is
		// done.
		assertEquals(0, me.getExternalCacheDir().list((d, n) -> n.startsWith("pic_")).length);
	}

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		CMMainUI main = launch();
		ActivityController<DetailActivity> c = settings(main);
		DetailActivity set = c.get();
		click(set, set.getString(R.string.buffertime));
		// Picks the 90-second option in the buffer-time dialog, then the common play mode.
		click(dialog().getWindow().getDecorView(), "90" + set.getString(R.string.second));
		click(set, set.getString(R.string.playmode));
		click(dialog().getWindow().getDecorView(), set.getString(R.string.common));
		// The push toggle is found through the parent row of its label.
		View push = (View) find(set, set.getString(R.string.mewmsgprompt)).getParent();
		push.findViewById(R.id.settingbutton).performClick();
		assertTrue(JPushInterface.isPushStopped(set));
		// Runs the page down to destroy before the settings are read again.
		c.pause().stop().destroy();

		// the app starts again: the settings are read anew
		Field f = CMSettings.class.getDeclaredField("gCMSettings");
		f.setAccessible(true);
		// Clears the static instance through reflection; the null target is allowed because the
		// field is static.
		f.set(null, null);
		set = settings(main).get();
		// Chosen values are shown inside angle brackets.
		assertNotNull(find(set, "<90" + set.getString(R.string.second) + ">"));
		assertNotNull(find(set, "<" + set.getString(R.string.common) + ">"));
		push = (View) find(set, set.getString(R.string.mewmsgprompt)).getParent();
		CheckBox box = (CheckBox) push.findViewById(R.id.settingbutton);
		// Unchecked because push was turned off before the restart; ticking it starts push again
		// and turns on the new-content setting.
		assertTrue(!box.isChecked());
		box.performClick();
		assertTrue(!JPushInterface.isPushStopped(set));
		assertTrue(CMSettings.GetInstance().GetNewContent());
	}

	@Test
	public void settingsClearTheCacheCheckForUpdatesAndShowAbout() throws Exception {
		CMMainUI main = launch();
		DetailActivity set = settings(main).get();
		click(set, set.getString(R.string.clearcache));
		assertEquals(set.getString(R.string.clearcache_success), ShadowToast.getTextOfLatestToast());
		click(set, set.getString(R.string.update));
		// With the network up, the check reports that there is no update; with no active network
		// it shows the network error instead.
		assertEquals(set.getString(R.string.umnoupdate), ShadowToast.getTextOfLatestToast());
		click(set, set.getString(R.string.about));
		DetailActivity about = opened(set);
		assertTrue(about.getSupportFragmentManager().getFragments().get(0) instanceof CMAboutFragment);
		assertNotNull(find(about, "Mobile Learning V" + set.getString(R.string.abouttext)));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clears earlier toasts so the assertion below can only see the one from this click.
		ShadowToast.reset();
		click(set, set.getString(R.string.update));
		assertEquals(set.getString(R.string.networkerr), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceAndSupportCallsAndTexts() throws Exception {
		CMMainUI main = launch();
		openDrawer(main);
		click(main, main.getString(R.string.servicesupport));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric doesn't start the recorded activity, so the test builds it from that intent.
		DialogActivity act = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		assertEquals(act.getString(R.string.servicesupport), ((TextView) act.findViewById(R.id.titletext)).getText().toString());
		act.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		// DIAL only fills in the dialer; SENDTO with an sms URI opens a message to the same
		// number.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008001234", call.getData().toString());
		act.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:4008001234", sms.getData().toString());
	}

	@Test
	public void feedbackIsSentAndClosesThePage() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		openDrawer(main);
		click(main, main.getString(R.string.feedback));
		final DetailActivity fb = opened(main);
		type(fb, R.id.EditSuggestion, "More sales courses");
		// The counter shows what is left of 50 characters: the text has 18, and 50 - 18 = 32.
		assertEquals(String.format(fb.getString(R.string.content_continue), 32),
				((TextView) fb.findViewById(R.id.edittext)).getText().toString());
		fb.findViewById(R.id.BtnOk).performClick();
		toast(fb, R.string.suggestion_success);
		// A successful send shows the success toast and closes the page.
		assertTrue(fb.isFinishing());
		// The server stores each feedback with its text and its sender.
		JSONArray stored = server.data.getJSONArray("feedback");
		assertEquals("More sales courses", stored.getJSONObject(0).getString("content"));
		assertEquals("alice", stored.getJSONObject(0).getString("user"));
	}

	@Test
	public void feedbackSentFromAPageLeftMeanwhileKeepsNoDraft() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		openDrawer(main);
		click(main, main.getString(R.string.feedback));
		ActivityController<DetailActivity> c = openedCtl(main);
		type(c.get(), R.id.EditSuggestion, "Bye");
		c.get().findViewById(R.id.BtnOk).performClick();
		// The page is destroyed right after the send, yet the reply still clears the saved draft
		// and the server keeps the text.
		c.pause().stop().destroy();
		tick(() -> main.getSharedPreferences("feedbackData", 0).getString("text", "").isEmpty());
		assertEquals("Bye", server.data.getJSONArray("feedback").getJSONObject(0).getString("content"));
	}

	@Test
	public void feedbackChecksItsTextAndAsksForALogin() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		openDrawer(main);
		click(main, main.getString(R.string.feedback));
		final DetailActivity fb = opened(main);
		// Spaces alone count as empty text.
		type(fb, R.id.EditSuggestion, "   ");
		fb.findViewById(R.id.BtnOk).performClick();
		assertEquals(fb.getString(R.string.suggestion_isempty), ShadowToast.getTextOfLatestToast());
		// With 51 characters, the warning with limit 50 shows while typing, and sending is then
		// refused.
		type(fb, R.id.EditSuggestion, "12345678901234567890123456789012345678901234567890X");
		assertEquals(String.format(fb.getString(R.string.content_over), 50), ShadowToast.getTextOfLatestToast());
		fb.findViewById(R.id.BtnOk).performClick();
		assertEquals(fb.getString(R.string.suggestion_over), ShadowToast.getTextOfLatestToast());

		// a session the server no longer knows: it asks for a login
		CMSettings.GetInstance().SetSID("gone");
		type(fb, R.id.EditSuggestion, "Hello");
		fb.findViewById(R.id.BtnOk).performClick();
		// Waits until the dialog on screen holds the login form.
		tick(() -> dialog() != null && dialog().findViewById(R.id.user_login) != null);
		assertTrue(!fb.isFinishing());
		assertTrue(!server.data.has("feedback"));
		// the text stays for another try
		assertEquals("Hello", ((EditText) fb.findViewById(R.id.EditSuggestion)).getText().toString());
	}

	@Test
	public void aForgottenPasswordIsAnsweredWithTheMailbox() throws Exception {
		CMMainUI main = launch();
		main.showLoginDialog();
		dialog().findViewById(R.id.reset_pwd).performClick();
		ActivityController<DetailActivity> c = openedCtl(main);
		final DetailActivity fp = c.get();
		assertEquals(fp.getString(R.string.findbackpassword), ((TextView) fp.findViewById(R.id.titletext)).getText().toString());
		// First a blank name, then an unknown one, then a known name padded with spaces, which is
		// trimmed before the lookup.
		type(fp, R.id.edit, "  ");
		fp.findViewById(R.id.buttonext).performClick();
		assertEquals(fp.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
		type(fp, R.id.edit, "zed");
		fp.findViewById(R.id.buttonext).performClick();
		toast(fp, R.string.passwordmailno);
		type(fp, R.id.edit, " alice ");
		fp.findViewById(R.id.buttonext).performClick();
		// The second part of the page appears once the server answers; its link and the VIEW
		// intent it starts both use the user's mailto address.
		tick(() -> fp.findViewById(R.id.lineartwo).getVisibility() == View.VISIBLE);
		assertEquals("mailto:alice@soldenor.example", ((TextView) fp.findViewById(R.id.textlogin)).getText().toString());
		fp.findViewById(R.id.buttonlogin).performClick();
		Intent mail = shadowOf(fp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:alice@soldenor.example", mail.getData().toString());
		// back from the mail app, the page closes
		c.pause().resume();
		assertTrue(fp.isFinishing());
	}

	/** The change-password page from the settings, logged in as alice. */
	private ActivityController<DetailActivity> changePassword() throws Exception {
		// Appends the resetpassword switch to mlplayer.cfg in the files folder, with FileWriter in
		// append mode, before launch().
		FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg"), true);
		w.write("resetpassword=true\n");
		w.close();
		login("alice", "alice123");
		CMMainUI main = launch();
		DetailActivity set = settings(main).get();
		click(set, set.getString(R.string.menupwdchange));
		ActivityController<DetailActivity> c = openedCtl(set);
		assertTrue(c.get().getSupportFragmentManager().getFragments().get(0) instanceof CMResetPasswordFragment);
		return c;
	}

	@Test
	public void aChangedPasswordLogsInAfterwards() throws Exception {
		DetailActivity pw = changePassword().get();
		type(pw, R.id.EditOldPassword, "alice123");
		// The spaces around the new password are trimmed, so the stored password and the next
		// login both use the bare text.
		type(pw, R.id.EditNewPassword, " secret9 ");
		type(pw, R.id.EditCfmPassword, "secret9");
		pw.findViewById(R.id.BtnOk).performClick();
		toast(pw, R.string.pwdchangesuccess);
		assertTrue(pw.isFinishing());
		assertEquals("secret9", CMSettings.GetInstance().GetUserPass());
		// Afterwards the old password is refused, and the new one logs in with result 0.
		assertEquals(IMCommon.TResult.EUserOrPassError, loginResult("alice", "alice123"));
		assertEquals(0, loginResult("alice", "secret9"));
	}

	@Test
	public void aPasswordChangeChecksItsFields() throws Exception {
		final DetailActivity pw = changePassword().get();
		View ok = pw.findViewById(R.id.BtnOk);
		// Checks run in order: old password, new password, then the confirmation, which must match
		// the new one.
		ok.performClick();
		assertEquals(pw.getString(R.string.nooldpassword), ShadowToast.getTextOfLatestToast());
		type(pw, R.id.EditOldPassword, "wrong");
		ok.performClick();
		assertEquals(pw.getString(R.string.nonewpassword), ShadowToast.getTextOfLatestToast());
		type(pw, R.id.EditNewPassword, "secret9");
		ok.performClick();
		assertEquals(pw.getString(R.string.passworddiff), ShadowToast.getTextOfLatestToast());
		type(pw, R.id.EditCfmPassword, "secret8");
		// Reset so that the same mismatch text has to come from this click and not from the one
		// before.
		ShadowToast.reset();
		ok.performClick();
		assertEquals(pw.getString(R.string.passworddiff), ShadowToast.getTextOfLatestToast());
		type(pw, R.id.EditCfmPassword, "secret9");
		ok.performClick();
		// The button is disabled while the request runs and enabled again after the error; a wrong
		// old password leaves the server's password as it was.
		assertTrue(!ok.isEnabled());
		toast(pw, R.string.pwdchangeerror);
		assertTrue(ok.isEnabled() && !pw.isFinishing());
		assertEquals("alice123", server.User("alice").getString("password"));
	}

	@Test
	public void theToolsAppShowsItsVersionAndDownloads() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		click(main, "Apps");
		click(main, "Tools");
		final DetailActivity tools = opened(main);
		tick(() -> tools.findViewById(R.id.down_button).getVisibility() == View.VISIBLE);
		assertEquals("Version: 2.1", ((TextView) tools.findViewById(R.id.weversion)).getText().toString());
		// The size is the byte count divided by 1048576 with two decimals, so 3,145,728 bytes
		// shows "Size: 3.00 MB".
		assertEquals(String.format("Size: %.2f MB", new File(Server.HOME, "files/wetool.apk").length() / 1048576.0),
				((TextView) tools.findViewById(R.id.wesize)).getText().toString());

		shadowOf(tools).clearStartedServices(); // the launch started CMBackService
		tools.findViewById(R.id.down_button).performClick();
		Intent start = shadowOf(tools).getNextStartedService();
		assertEquals(CMWeService.class.getName(), start.getComponent().getClassName());
		// not sticky: the system would restart it with no intent to download from
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(CMWeService.class, start).create().get().onStartCommand(start, 0, 1));
		// The expected path of the package: the update folder, then the course_we string, the
		// version and ".apk".
		final File apk = new File(FileUtils.getAppUpdateDir(), tools.getString(R.string.course_we) + "2.1.apk");
		final NotificationManager nm = (NotificationManager) tools.getSystemService(Context.NOTIFICATION_SERVICE);
		tick(() -> {
			Notification n = shadowOf(nm).getNotification(20141028);
			// The notification's RemoteViews are inflated so the test can read its status text.
			View v = n == null ? null : n.contentView.apply(tools, null);
			return v != null && tools.getString(R.string.we_finishdown).equals(((TextView) v.findViewById(R.id.textStatus)).getText().toString());
		});
		// The saved package must equal the server's file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Server.HOME, "files/wetool.apk").toPath()),
				Files.readAllBytes(apk.toPath())));

		// downloaded already: install it, or download again
		tools.findViewById(R.id.down_button).performClick();
		Dialog d = dialog();
		assertNotNull(find(d.getWindow().getDecorView(), tools.getString(R.string.we_exists)));
		click(d.getWindow().getDecorView(), tools.getString(R.string.we_install));
		Intent install = shadowOf(tools).getNextStartedActivity();
		// The install intent points at the saved package and carries the Android package MIME
		// type.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theUpdateScreenDownloadsThePackage() throws Exception {
		// The intent carries bAsk false, and the test waits for the screen to finish.
		final CMUpdateUI up = Robolectric.buildActivity(CMUpdateUI.class, new Intent().putExtra("bAsk", false)).setup().get();
		tick(() -> up.isFinishing());
		// By the end the progress text shows 100 percent.
		assertEquals(String.format(up.getString(R.string.progress), 100), ((TextView) up.findViewById(R.id.percent)).getText().toString());
		Intent install = shadowOf(up).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The installer is given update.apk in the update folder, and its bytes must match the
		// server's file.
		assertEquals(new File(FileUtils.getAppUpdateDir(), "update.apk"), apk);
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Server.HOME, "files/update.apk").toPath()),
				Files.readAllBytes(apk.toPath())));
	}
}
