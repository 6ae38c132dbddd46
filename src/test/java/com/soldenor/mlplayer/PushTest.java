/*
 * Covers push notifications that are opened or received, and the new-content notices that
 * CMBackService posts. openNotification sends the broadcast the push library would send, carrying
 * the command type and keys as JSON. appRuns makes the activity manager report a task showing the
 * main screen. transition runs the TransitionActivity a receiver starts until it closes, and
 * opened then builds the DetailActivity it recorded. Background notices are polled with real
 * sleeps rather than looper time. Server content is edited through server.data before login or
 * launch so that new items carry a current pubdate.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.openDrawer;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.mlplayer.phone.TransitionActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Push notifications opened (app running or not) and the background new-content notices. */
@Config(qualifiers = "h1000dp")
public class PushTest extends TestBase {

	/** The push service delivers a notification the user opened. */
	private static void openNotification(String cmdtype, String cmdkeys) throws Exception {
		// The category is the package of the app's R class, and the command travels as a JSON
		// string in the push library's extra field.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.soldenor.jwdg")
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("cmdtype", cmdtype).put("cmdkeys", cmdkeys).toString());
		// A single looper round after the broadcast lets the receiver run.
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		tick(() -> true);
	}

	/** A task of the app shows the main screen. */
	private static void appRuns() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Both the top and the base activity are CMMainUI, so code that reads the running tasks
		// sees the main screen on top.
		task.topActivity = task.baseActivity = new ComponentName(app, CMMainUI.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** Runs the TransitionActivity that the intent starts until it has closed. */
	private static TransitionActivity transition(Intent started) throws Exception {
		assertEquals(TransitionActivity.class.getName(), started.getComponent().getClassName());
		final TransitionActivity t = Robolectric.buildActivity(TransitionActivity.class, started).setup().get();
		// Waits until the transition screen finishes itself after starting its target.
		tick(() -> t.isFinishing());
		return t;
	}

	private static String url(Activity act) {
		// getLastLoadedUrl stays null until the web view has loaded something, which callers use
		// as a wait condition.
		return shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void openedWhileTheAppRunsShowsTheExam() throws Exception {
		login("alice", "alice123");
		MainScreenTest.launch();
		appRuns();
		// Command "3" with key "e1" is expected to lead, through the transition, to the exam
		// details for "Product basics".
		openNotification("3", "e1");
		TransitionActivity t = transition(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		final DetailActivity detail = opened(t);
		// The title is filled from the server, so it is awaited before the texts are compared.
		tick(() -> text(detail, R.id.title).length() > 0);
		assertEquals("Exam details", text(detail, R.id.titletext));
		assertEquals("Product basics", text(detail, R.id.title));
		assertEquals("Start exam", text(detail, R.id.button));
	}

	@Test
	public void openedWhileTheAppIsNotRunningStartsItThenShowsTheQuestion() throws Exception {
		login("alice", "alice123");
		// Without appRuns no task is reported, so the receiver starts CMLoadingUI and keeps the
		// command, which Get_isPush then shows.
		openNotification("6", "qa1");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CMLoadingUI.class.getName(), started.getComponent().getClassName());
		assertTrue(CMGetNewContent.GetInstance().Get_isPush());

		final CMLoadingUI loading = Robolectric.buildActivity(CMLoadingUI.class, started).setup().get();
		final Intent[] next = new Intent[1];
		tick(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		CMMainUI main = Robolectric.buildActivity(CMMainUI.class, next[0]).setup().get();
		// The kept command is cleared once the main screen is built, and the main screen starts
		// the TransitionActivity for it.
		assertFalse(CMGetNewContent.GetInstance().Get_isPush());
		TransitionActivity t = transition(shadowOf(main).getNextStartedActivity());
		final DetailActivity detail = opened(t);
		tick(() -> find(detail, "Which model suits a small office?") != null);
		assertEquals("Question", text(detail, R.id.titletext));
	}

	@Test
	public void aQuestionBecomesAPushBundleWithItsFields() throws Exception {
		login("alice", "alice123");
		final CMQAList qa = new CMQAList();
		qa.GetQuestionbyId("qa1");
		// waitFor is inherited from TestBase; it waits until the question has loaded.
		waitFor(() -> qa.size() > 0);
		Bundle b = PushMessageUtils.TQaListItemToBundle(qa.get(0));
		assertTrue(b.getBoolean("isPush"));
		assertEquals("qa1", b.getString("questionid"));
		assertEquals("Which model suits a small office?", b.getString("question"));
	}

	@Test
	public void anItemThatCannotBeLoadedShowsTheError() throws Exception {
		login("alice", "alice123");
		appRuns();
		// The key "gone" is expected not to load: the transition shows the error toast and starts
		// nothing.
		openNotification("2", "gone");
		TransitionActivity t = transition(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("The pushed item could not be opened", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void theBackgroundNoticeShowsNewContentAndOpensIt() throws Exception {
		// A current pubdate makes the added items count as new content.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		server.data.getJSONArray("content").put(new JSONObject().put("id", "n9").put("flag", "news").put("model", 0)
				.put("title", "Holiday hours").put("description", "The office closes early.").put("type", "text/html")
				.put("url", "{server}/files/news1.html?id=n9").put("pubdate", now));
		// Unlike n9, n8 has no description.
		server.data.getJSONArray("content").put(new JSONObject().put("id", "n8").put("flag", "news").put("model", 0)
				.put("title", "Negotiation basics").put("type", "text/html").put("url", "{server}/files/news1.html?id=n8").put("pubdate", now));
		login("alice", "alice123");
		MainScreenTest.launch();
		// launch() records the service start; the service is built from that intent and given
		// startId 1.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CMBackService.class.getName(), start.getComponent().getClassName());
		ServiceController<CMBackService> service = Robolectric.buildService(CMBackService.class, start).create().startCommand(0, 1);

		// the notice changes every 15 s: the first one after the first look for new content
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 300 times with 100 ms real sleeps, about 30 s, for the notice kept under the
		// id R.string.app_name.
		for (int i = 0; i < 300 && shadowOf(nm).getNotification(R.string.app_name) == null; i++) {
			Thread.sleep(100);
		}
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertNotNull(n);
		assertEquals("Holiday hours", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("The office closes early.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// the next one, as 15 s later, replaces it: a tap opens that one
		service.get().setNotification(1);
		n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("Negotiation basics", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

		// The notice's PendingIntent is unwrapped to its saved intent and delivered as a second
		// start, startId 2, as a tap would deliver it.
		service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
		Intent pushed = shadowOf(service.get()).getNextStartedActivity();
		assertNotNull(pushed);
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, pushed).setup().get();
		tick(() -> url(detail) != null);
		// The item's URL is expected to be filled in with the server address and to carry the
		// session after its own query.
		assertTrue(url(detail).contains("/files/news1.html?id=n8&sid="));

		// log out stops it, and its notice goes
		CMGlobal.getInstance().LogOut(detail);
		// LogOut is expected to stop the service; service.destroy then runs its teardown, after
		// which no notice remains.
		Intent stopped = shadowOf(detail).getNextStoppedService();
		assertEquals(CMBackService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
	}

	@Test
	public void aSavedSessionStartsTheNoticesUnlessTheyAreSwitchedOff() throws Exception {
		login("alice", "alice123");
		Application app = RuntimeEnvironment.getApplication();
		// The login alone starts no service; only the main screen's launch does.
		assertNull(shadowOf(app).getNextStartedService());
		CMMainUI main = MainScreenTest.launch();
		assertEquals(CMBackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		openDrawer(main);
		click(main, main.getString(R.string.setting));
		DetailActivity set = opened(main);
		((View) find(set, set.getString(R.string.mewmsgprompt)).getParent()).findViewById(R.id.settingbutton).performClick();
		// The button in the same row as the new-message prompt switches the notices off, so the
		// next launch starts no service.
		MainScreenTest.launch();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aNewExamFromTheNoticeRunsOnItsOwnClockAndSubmitsAtTheEnd() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Only the second exam gets a current pubdate, so it is the new item the notice shows.
		server.data.getJSONArray("exams").getJSONObject(1).put("pubdate", now);
		login("alice", "alice123");
		// The service is built without a start intent and given startId 1.
		ServiceController<CMBackService> service = Robolectric.buildService(CMBackService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 300 && shadowOf(nm).getNotification(R.string.app_name) == null; i++) {
			Thread.sleep(100);
		}
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("Safety rules", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

		service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
		final DetailActivity exam = Robolectric.buildActivity(DetailActivity.class, shadowOf(service.get()).getNextStartedActivity()).setup().get();
		waitFor(() -> text(exam, R.id.txtcategory).length() > 0);
		// The exam opens with one minute on its own clock.
		assertEquals("Time left 01:00", text(exam, R.id.showtime));
		// 59 s of looper time leaves the exam open; the following tick runs on until the clock
		// ends and the exam finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(exam.isFinishing());
		tick(() -> exam.isFinishing());
		// Reaching the end submits the exam, so the server records alice in the exam's done list.
		assertEquals("alice", server.data.getJSONArray("exams").getJSONObject(1).getJSONArray("done").getString(0));
		service.destroy();
	}

	@Test
	public void aNotificationReceivedClearsTheKeptCommand() throws Exception {
		openNotification("6", "qa1");
		// Opening the notification keeps its command type.
		assertEquals("6", CMGetNewContent.GetInstance().Get_cmdtype());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.soldenor.jwdg"));
		// One looper round lets the receiver handle the received broadcast, which is expected to
		// clear the kept command.
		tick(() -> true);
		assertFalse(CMGetNewContent.GetInstance().Get_isPush());
		assertEquals("", CMGetNewContent.GetInstance().Get_cmdtype());
		assertEquals("", CMGetNewContent.GetInstance().Get_cmdID());
	}

	@Test
	public void bringBackShowsTheMainScreen() throws Exception {
		Activity back = Robolectric.buildActivity(CMBringbackUI.class).setup().get();
		Intent main = shadowOf(back).getNextStartedActivity();
		assertEquals(CMMainUI.class.getName(), main.getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TOP, with no others set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertTrue(back.isFinishing());
	}
}
