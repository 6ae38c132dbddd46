/*
 * Plays courseware in CMVideoUI with Robolectric's ShadowMediaPlayer, which reports whatever
 * duration, delay or error is registered for a data source. courseware() walks from the main
 * screen to a course and returns the CMVideoUI intent the course screen recorded, without starting
 * it. Each case registers media facts for the exact source the app will ask for: a server URL with
 * the current SID built by url(), a local file, or any source through a provider. It then builds
 * CMVideoUI from the intent. run(ms) moves looper time by exact spans for playback; tick is kept
 * for waits on the server.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import server.Server;

@Config(qualifiers = "h1000dp")
public class PlayerTest extends TestBase {
	/** From the main screen: the courses tab, the course "Leading a team", a tap on the courseware. */
	private Intent courseware(String title) throws Exception {
		final CMMainUI main = launch();
		// The search is limited to the tab menu, so "Courses" matches the tab and not another view
		// with the same text.
		click(main.findViewById(R.id.menu), "Courses");
		tick(() -> find(main, "Leading a team") != null);
		click(main, "Leading a team");
		final DetailActivity info = opened(main);
		tick(() -> find(info, title) != null);
		click(info, title);
		// The course screen's start is recorded, not run; the intent is returned so callers can
		// add extras and build CMVideoUI themselves.
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(CMVideoUI.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private String url(String file) {
		return "http://localhost:" + server.Port() + "/files/" + file + "?sid=" + CMSettings.GetInstance().GetSID();
	}

	private static void run(int ms) {
		// Unlike tick, this runs exactly ms of looper time, with no condition and no real sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(CMVideoUI ui) {
		return ((TextView) ui.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void coursewarePlaysToItsEnd() throws Exception {
		// MediaInfo(2180, 300) is a duration of 2180 ms and a preparation delay of 300 ms for that
		// source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("lesson.mp4")), new ShadowMediaPlayer.MediaInfo(2180, 300));
		ActivityController<CMVideoUI> ac = Robolectric.buildActivity(CMVideoUI.class, courseware("Team talk (video)")).setup();
		CMVideoUI ui = ac.get();
		View guide = ui.findViewById(R.id.guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(ui.getString(R.string.playerstart, "Team talk (video)"), text(ui));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.progressWheel).getVisibility());
		assertEquals("Team talk (video)", ((TextView) ui.findViewById(R.id.titletext)).getText().toString());

		// 300 ms covers the preparation delay, so playback has started and the guide is hidden.
		run(300);
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(ui.isPlaying());
		assertEquals(2180, ui.getDuration());
		ui.findViewById(R.id.pause).performClick();
		assertFalse(ui.isPlaying());
		ui.findViewById(R.id.pause).performClick();
		assertTrue(ui.isPlaying());

		// 2200 ms passes the 2180 ms duration, so completion has run and the end text with its
		// button shows.
		run(2200);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(ui.getString(R.string.playerend), text(ui));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.but).getVisibility());

		ui.findViewById(R.id.but).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(ui.isPlaying());

		// Pausing and stopping the activity is expected to stop the shared play utility as well.
		ac.pause().stop();
		assertFalse(CMGlobal.getInstance().GetPlayUtility().IsPlaying());
	}

	@Test
	public void failingCoursewareShowsPlayerFailed() throws Exception {
		// Setting this data source throws the IOException, so the failure text shows right after
		// setup with no looper time run.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url("lesson.aac")), new IOException("unreadable"));
		CMVideoUI ui = Robolectric.buildActivity(CMVideoUI.class, courseware("Team talk (audio)")).setup().get();
		assertEquals(View.VISIBLE, ui.findViewById(R.id.guide).getVisibility());
		assertEquals(ui.getString(R.string.playerfailed), text(ui));
		assertEquals(View.GONE, ui.findViewById(R.id.progressWheel).getVisibility());
		assertFalse(ui.isPlaying());
	}

	@Test
	public void menuLikeReachesTheServer() throws Exception {
		login("alice", "alice123");
		// The provider answers every source with 2000 ms and no delay, so the SID inside the URL
		// no longer has to match.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		final CMVideoUI ui = Robolectric.buildActivity(CMVideoUI.class, courseware("Team talk (video)")).setup().get();
		ui.findViewById(R.id.rightbutton).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.likebutton).performClick();
		tick(() -> ui.getString(R.string.ratingsuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The server entry for w2 counts the like, moving pv to 1.
		assertEquals(1, Server.Find(server.data.getJSONArray("content"), "w2").getInt("pv"));
		assertTrue(menu.getContentView().findViewById(R.id.likebutton).isSelected());

		// the same user's second like, from the courseware opened again, is refused
		ShadowToast.reset();
		// ShadowToast.reset clears the recorded toasts first, so the next wait cannot match the
		// earlier success toast.
		final CMVideoUI again = Robolectric.buildActivity(CMVideoUI.class, courseware("Team talk (video)")).setup().get();
		again.findViewById(R.id.rightbutton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.likebutton).performClick();
		tick(() -> again.getString(R.string.duplicaterating).equals(ShadowToast.getTextOfLatestToast()));
		// The refused second like leaves pv at 1.
		assertEquals(1, Server.Find(server.data.getJSONArray("content"), "w2").getInt("pv"));
	}

	@Test
	public void downloadedFilePlaysFromTheDevice() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.aac");
		// An empty file is created so the path exists; the media facts are registered for that
		// path, not for a URL.
		new FileOutputStream(file).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// With these extras the player is expected to open the local path instead of the server
		// URL.
		Intent it = courseware("Team talk (audio)").putExtra("type", "audio/3ma").putExtra("filename", file.getPath());
		CMVideoUI ui = Robolectric.buildActivity(CMVideoUI.class, it).setup().get();
		// run(0) runs only what is already due; with no preparation delay that is enough to start
		// playback.
		run(0);
		assertTrue(ui.isPlaying());
		assertEquals(View.GONE, ui.findViewById(R.id.guide).getVisibility());
	}

	@Test
	public void fullScreenModeShapesThePicture() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Intent it = courseware("Team talk (video)").putExtra("type", "video/3mv");
		for (int mode = 1; mode <= 2; mode++) {
			CMSettings.GetInstance().SetFullScreenMode(mode);
			CMVideoUI ui = Robolectric.buildActivity(CMVideoUI.class, it).setup().get();
			View surface = ui.findViewById(R.id.videoctrl);
			// The surface must be non-square, or the two modes would give the same size and the
			// checks could not tell them apart.
			int w = surface.getWidth(), h = surface.getHeight(), side = Math.min(w, h);
			assertTrue(w != h && side > 0);
			// A 32×32 video is square, so mode 1 expects side×side, the smaller surface dimension,
			// and mode 2 the full surface: a 600×900 surface gives 600×600 and 600×900.
			CMGlobal.getInstance().GetPlayUtility().onVideoSizeChanged(null, 32, 32);
			assertEquals(mode == 1 ? side : w, surface.getLayoutParams().width);
			assertEquals(mode == 1 ? side : h, surface.getLayoutParams().height);
		}
	}
}
