/*
 * Each subclass test runs against its own server, reached through the protected server field,
 * whose data the tests read to check what was stored. The @Before method must run before any
 * screen is built, so the app reads the written setting. The @After method stops the server,
 * closes the chat connection, waits for the request pool to drain and only then clears the
 * singletons. waitFor serves tests that drive the business classes without a screen.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/**
 * Starts the server replacement on a free port for each test, points the app's setting
 * (files/mlplayer.cfg) at it, and forgets the business singletons of the previous test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash over one.
		server = Server.Start(0);
		File cfg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg");
		FileWriter w = new FileWriter(cfg);
		w.write("server=http://localhost:" + server.Port() + "/\n");
		w.close();
	}

	@After
	public void stopServer() throws Exception {
		server.Stop();
		com.soldenor.mlplayer.hudong.XmppConnection.getInstance().closeConnection();
		// the requests the test left running end here, so none writes into the next test's cache
		Field pool = Class.forName("com.soldenor.mlplayer.business.CMRequest").getDeclaredField("mPool");
		pool.setAccessible(true);
		ThreadPoolExecutor running = (ThreadPoolExecutor) pool.get(null);
		// Polls up to 1000 times at 20 ms, about 20 s, until the pool has completed every task it
		// was given.
		for (int i = 0; i < 1000 && running.getCompletedTaskCount() < running.getTaskCount(); i++) {
			Thread.sleep(20);
		}
		if (running.getCompletedTaskCount() < running.getTaskCount()) {
			fail("requests still running after the test");
		}
		// The listed classes keep their state in static fields. Setting those to null makes the
		// next test start without the previous user's data.
		for (String name : new String[] { "business.CMSettings", "business.CMMyInfo", "business.CMNewPublish",
				"business.CMCategory", "business.CMFavorites", "business.CMUnDone", "business.CMRequest",
				"business.CMFileUpload", "business.CMCourseDownload", "business.CMGetNewContent",
				"hudong.CMChatList", "hudong.CMMyGroup", "hudong.CMUserList", "hudong.XmppConnection" }) {
			Class<?> c = Class.forName("com.soldenor.mlplayer." + name);
			for (Field f : c.getDeclaredFields()) {
				// Only fields that can take null are cleared. Finals cannot be set, primitives
				// cannot hold null, and String fields are left as they are.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive() && f.getType() != String.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			// idle runs only what is already due on the main looper, without moving its clock. The
			// real sleep gives the background requests time to post their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
