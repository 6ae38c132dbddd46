package com.soldenor.mlplayer;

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
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

public class PlayerTest extends TestBase {
	private int mResult;

	private void login() throws Exception {
		mResult = Integer.MIN_VALUE;
		new CMLogin(new IMCommon.IMLoginListener() {
			@Override
			public void OnLogin(int result, int hasNewVersion) {
				mResult = result;
			}
		}).Login("soldenor", "alice", "alice123", "", false);
		waitFor(() -> mResult != Integer.MIN_VALUE);
	}

	private TBrowserItem courseware(String id, String type, String file) throws Exception {
		TBrowserItem item = new TCoursewareItem();
		Field f = TBrowserItem.class.getDeclaredField("mData");
		f.setAccessible(true);
		f.set(item, new JSONObject().put("id", id).put("flag", "course").put("model", 1).put("title", "Clip")
				.put("type", type).put("url", "http://localhost:" + server.Port() + "/files/" + file)
				.put("enablecomment", true));
		return item;
	}

	private ActivityController<CMVideoUI> open(TBrowserItem item) {
		return open(item, null);
	}

	private ActivityController<CMVideoUI> open(TBrowserItem item, String filename) {
		CMGlobal.getInstance().mPlayUIData.item = item;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CMVideoUI.class);
		it.putExtra("url", item.GetUrl());
		it.putExtra("type", item.GetType());
		it.putExtra("title", item.GetTitle());
		it.putExtra("filename", filename);
		return Robolectric.buildActivity(CMVideoUI.class, it).setup();
	}

	private static void run(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(CMVideoUI ui) {
		return ((TextView) ui.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void coursewarePlaysToItsEnd() throws Exception {
		login();
		String url = "http://localhost:" + server.Port() + "/files/video.mp4?sid=" + CMSettings.GetInstance().GetSID();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2180, 300));
		ActivityController<CMVideoUI> ac = open(courseware("w1", "video/mp4", "video.mp4"));
		CMVideoUI ui = ac.get();
		View guide = ui.findViewById(R.id.guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(ui.getString(R.string.playerstart, "Clip"), text(ui));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.progressWheel).getVisibility());

		run(300);
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(ui.isPlaying());
		assertEquals(2180, ui.getDuration());
		ui.findViewById(R.id.pause).performClick();
		assertFalse(ui.isPlaying());
		ui.findViewById(R.id.pause).performClick();
		assertTrue(ui.isPlaying());

		run(2200);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(ui.getString(R.string.playerend), text(ui));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.but).getVisibility());

		ui.findViewById(R.id.but).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(ui.isPlaying());

		ac.pause().stop();
		assertFalse(CMGlobal.getInstance().GetPlayUtility().IsPlaying());
	}

	@Test
	public void downloadedFilePlaysFromTheDevice() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio.aac");
		new FileOutputStream(file).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		CMVideoUI ui = open(courseware("w4", "audio/3ma", "audio.aac"), file.getPath()).get();
		run(0);
		assertTrue(ui.isPlaying());
		assertEquals(View.GONE, ui.findViewById(R.id.guide).getVisibility());
	}

	@Test
	public void fullScreenModeShapesThePicture() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		for (int mode = 1; mode <= 2; mode++) {
			CMSettings.GetInstance().SetFullScreenMode(mode);
			CMVideoUI ui = open(courseware("w3", "video/mp4", "video.mp4")).get();
			View surface = ui.findViewById(R.id.videoctrl);
			int w = surface.getWidth(), h = surface.getHeight(), side = Math.min(w, h);
			assertTrue(w != h && side > 0);
			CMGlobal.getInstance().GetPlayUtility().onVideoSizeChanged(null, 32, 32);
			assertEquals(mode == 1 ? side : w, surface.getLayoutParams().width);
			assertEquals(mode == 1 ? side : h, surface.getLayoutParams().height);
		}
	}

	@Test
	public void failingCoursewareShowsPlayerFailed() throws Exception {
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:" + server.Port() + "/files/gone.mp4"),
				new IOException("not found"));
		CMVideoUI ui = open(courseware("w2", "audio/aac", "gone.mp4")).get();
		assertEquals(View.VISIBLE, ui.findViewById(R.id.guide).getVisibility());
		assertEquals(ui.getString(R.string.playerfailed), text(ui));
		assertEquals(View.GONE, ui.findViewById(R.id.progressWheel).getVisibility());
		assertFalse(ui.isPlaying());
	}

	@Test
	public void menuLikeReachesTheServer() throws Exception {
		login();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		CMVideoUI ui = open(courseware("c1", "video/3mv", "video.mp4")).get();
		ui.findViewById(R.id.rightbutton).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.likebutton).performClick();
		waitFor(() -> ui.getString(R.string.ratingsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, server.data.getJSONArray("content").getJSONObject(0).getInt("pv"));
		assertTrue(menu.getContentView().findViewById(R.id.likebutton).isSelected());

		// the same user's second like, from an item not yet marked, is refused by the server
		ShadowToast.reset();
		CMVideoUI again = open(courseware("c1", "video/3mv", "video.mp4")).get();
		again.findViewById(R.id.rightbutton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.likebutton).performClick();
		waitFor(() -> again.getString(R.string.duplicaterating).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, server.data.getJSONArray("content").getJSONObject(0).getInt("pv"));
	}
}
