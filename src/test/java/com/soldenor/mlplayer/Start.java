/*
 * Boots the server replacement and launches the loading screen as the launcher would. It steps the
 * main looper until that screen starts another activity or shows a dialog, then builds the next
 * activity, lets it settle and prints the visible text of each screen. The finally block stops the
 * server however the run ends.
 */
package com.soldenor.mlplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/**
 * The start command (README, "Start"): runs the app in Robolectric against the server replacement
 * (port 8088 as res/raw/mlplayer.cfg says, or a free port written to files/mlplayer.cfg), launches
 * CMLoadingUI as the launcher does, runs the main looper until CMMainUI shows and prints what is
 * on screen. Not a test: surefire leaves it out of normal runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Server server;
		try {
			// Port 8088 is the one the bundled setting names. If starting on it throws, a free
			// port is taken and files/mlplayer.cfg is written so the app looks there instead.
			server = Server.Start(8088);
		} catch (java.io.IOException e) {
			server = Server.Start(0);
			FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg"));
			w.write("server=http://localhost:" + server.Port() + "/\n");
			w.close();
		}
		System.out.println("server on http://localhost:" + server.Port() + "/");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), CMLoadingUI.class);
			Activity act = Robolectric.buildActivity(CMLoadingUI.class, launcher).setup().get();
			print(act);
			Intent next = null;
			// At most 300 rounds of 100 ms, so 30 s of looper time. The loop stops early if a
			// dialog is showing while no activity has been started, since waiting longer would
			// only print the same screen.
			for (int i = 0; i < 300 && next == null; i++) {
				run(100);
				next = shadowOf(act).getNextStartedActivity();
				if (next == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
					break;
				}
			}
			// With no next activity, it prints whatever the loading screen and its dialog now show
			// and ends.
			if (next == null) {
				print(act);
				return;
			}
			act = Robolectric.buildActivity(CMMainUI.class, next).setup().get();
			run(3000);
			print(act);
		} finally {
			server.Stop();
		}
	}

	private static void run(long ms) throws Exception {
		// Moves the looper clock in 100 ms steps, so run(3000) makes 30 steps. The 20 ms real
		// sleep in each step gives the server and background threads time to answer.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void print(Activity act) {
		System.out.println("== " + act.getClass().getSimpleName());
		texts(act.getWindow().getDecorView(), "   ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("== dialog");
			texts(d.getWindow().getDecorView(), "   ");
		}
	}

	private static void texts(View v, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Indentation grows by one space only below views that have an id, so wrappers
				// without an id do not deepen it.
				texts(g.getChildAt(i), v.getId() == View.NO_ID ? indent : indent + " ");
			}
		}
	}
}
