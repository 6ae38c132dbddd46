/*
 * Drives the login dialog through Robolectric, using the helpers of MainScreenTest (launch,
 * openDrawer, click, opened, tick). Each case reaches the dialog from a screen that asks for a
 * login, types into its two fields and taps its login button. It then checks the dialog, the
 * latest toast and the session kept in CMSettings. Answers that need the local server are awaited
 * with tick conditions rather than asserted at once. One case changes the server's sessions
 * through the server field of TestBase to end the app's session from outside.
 */
package com.soldenor.mlplayer;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.phone.DetailActivity;

import me.maxwin.view.XListView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1000dp")
public class LoginDialogTest extends TestBase {

	/** Types a user and password into the login dialog. */
	static void type(Dialog d, String user, String pwd) {
		((EditText) d.findViewById(R.id.user_name)).setText(user);
		((EditText) d.findViewById(R.id.user_pwd)).setText(pwd);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		CMMainUI main = launch();
		main.showLoginDialog();
		Dialog d = dialog();
		// With both fields empty, the refusal toast is asserted straight after the tap with no
		// looper time run, so the app refuses the tap without waiting for the server.
		d.findViewById(R.id.user_login).performClick();
		assertEquals(main.getString(R.string.userorpassempty), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		type(d, "alice", "nope");
		d.findViewById(R.id.user_login).performClick();
		// A wrong password needs the server's answer, so the toast is awaited with tick; the empty
		// SID afterwards shows that no session was kept.
		tick(() -> main.getString(R.string.userorpasserror).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());
		assertEquals("", CMSettings.GetInstance().GetSID());
	}

	@Test
	public void aVisitorClosesTheDialogAndSeesTheHome() throws Exception {
		final CMMainUI main = launch();
		// The home content is awaited before the drawer opens, so the later find of the same text
		// shows the home still works after the dialog closes.
		tick(() -> find(main, "Leading a team") != null);
		openDrawer(main);
		// As a visitor, tapping the drawer's center_layout opens the login dialog; dialog()
		// answers null when none shows, so a missing dialog fails on the closelogin lookup.
		main.findViewById(R.id.center_layout).performClick();
		dialog().findViewById(R.id.closelogin).performClick();
		// the first tab's home reloads for the visitor and asks for no login
		final int[] n = { 0 };
		// The condition ignores the app and only counts: after the 31st round n[0] is 31 > 30, so
		// tick runs 31 rounds of 100 ms (3.1 s of app time) to let the reload finish.
		tick(() -> ++n[0] > 30);
		assertNull(dialog());
		assertNotNull(find(main, "Leading a team"));
		assertNotNull(find(main, "Guide"));
	}

	@Test
	public void aGoodLoginClosesTheDialogAndRepeatsTheAction() throws Exception {
		// the setting of the app's default configuration that shows the change-password row
		FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg"), true);
		// Written and closed before launch() so the setting is in place when the app starts; the
		// second FileWriter argument opens the file in append mode, keeping any lines already
		// there.
		w.write("resetpassword=true\n");
		w.close();
		CMMainUI main = launch();
		openDrawer(main);
		click(main, main.getString(R.string.setting));
		final DetailActivity set = opened(main);
		// As a visitor, this row does not open its screen at once; it shows the login dialog,
		// which the next check confirms by its login button.
		click(set, set.getString(R.string.menupwdchange));
		final Dialog d = dialog();
		assertNotNull(d.findViewById(R.id.user_login));
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		// The dialog is expected to close on the tap itself; the tick then waits for the profile
		// fetch and for no dialog to be showing.
		assertTrue(!d.isShowing());
		tick(() -> CMMyInfo.GetInstance().isFetched() && dialog() == null);
		assertEquals("alice", CMSettings.GetInstance().GetUserName());
		assertEquals("Alice Wang", CMMyInfo.GetInstance().GetFullName());
		// the change-password row that asked for the login is tapped again
		Intent next = shadowOf(set).getNextStartedActivity();
		// The row's action is expected to run again after the login: the settings screen starts a
		// DetailActivity and the global detail fragment is a CMResetPasswordFragment.
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMResetPasswordFragment);
	}

	@Test
	public void theUserCardAsksForALoginThenOpensMyCentre() throws Exception {
		CMMainUI main = launch();
		openDrawer(main);
		click(main, main.getString(R.string.login));
		Dialog d = dialog();
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		// peekNextStartedActivity leaves the intent queued, so opened() can still take it with
		// getNextStartedActivity.
		tick(() -> shadowOf(main).peekNextStartedActivity() != null);
		opened(main);
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMMyCenterNewFragment);
	}

	@Test
	public void logOutClearsTheSessionAndGoesHome() throws Exception {
		// The login happens through CMLogin before launch, so the app starts with a saved session.
		login("alice", "alice123");
		final CMMainUI main = launch();
		openDrawer(main);
		tick(() -> find(main, "Alice Wang") != null);
		click(main, main.getString(R.string.setting));
		DetailActivity set = opened(main);
		click(set, set.getString(R.string.logout));
		// The SID is cleared as soon as the logout row is tapped, with no looper time run.
		assertEquals("", CMSettings.GetInstance().GetSID());
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(CMMainUI.class.getName(), next.getComponent().getClassName());
		// The main screen is started again with FLAG_ACTIVITY_CLEAR_TOP; the already built main
		// then shows the login label in textname once its update runs.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		tick(() -> main.getString(R.string.login).equals(
				((TextView) main.findViewById(R.id.textname)).getText().toString()));
	}

	@Test
	public void aKickedSessionShowsTheKickoutDialog() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		// Waits for the profile and for the tile counts built by badges(), so the session is fully
		// in use before the server supersedes it.
		tick(() -> CMMyInfo.GetInstance().isFetched() && badges(main).equals("3 8 2 1"));
		// the same user logs in elsewhere: this session is superseded
		server.NewSession("alice");
		openDrawer(main);
		// Opening the drawer is expected to bring up the kickout dialog; the condition checks both
		// that a dialog shows and that it carries the kickout text.
		tick(() -> dialog() != null && find(dialog().getWindow().getDecorView(), main.getString(R.string.kickout)) != null);
		assertEquals("", CMSettings.GetInstance().GetSID());
		Dialog kick = dialog();
		View root = kick.getWindow().getDecorView();
		// The kickout dialog offers no visible cancel, only OK.
		assertNull(find(root, main.getString(R.string.cancel)));
		click(root, main.getString(R.string.OK));
		assertTrue(!kick.isShowing());
		// a visitor now: a pull clears the new-item counts
		((XListView) main.findViewById(R.id.list)).showHeadViewForRefresh();
		// After the pull as a visitor, every publishnum view is hidden, so badges() returns "".
		tick(() -> badges(main).isEmpty());
	}

	/** The new-item counts that the home tiles show. */
	private static String badges(CMMainUI main) {
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.home_grid);
		StringBuilder s = new StringBuilder();
		// Tiles are read in grid order; a hidden count adds nothing, so hidden tiles are skipped
		// rather than leaving gaps.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView n = (TextView) grid.getChildAt(i).findViewById(R.id.publishnum);
			s.append(n.getVisibility() == View.VISIBLE ? n.getText() + " " : "");
		}
		// trim drops the space after the last count: counts 3 and 8 give "3 8 " and then "3 8".
		return s.toString().trim();
	}
}
