/*
 * Holds the shared helpers that the other classes here import statically, plus cases for the
 * launch path and the main screen. Time is moved by hand: tick advances the main looper in 100 ms
 * steps, sleeps briefly to give other threads a moment, and polls a condition. Robolectric only
 * records started activities, so launch rebuilds CMMainUI from the intent CMLoadingUI recorded,
 * and opened does the same for DetailActivity. find and click walk the view tree by visible text,
 * so widgets are addressed the way a user sees them. dialog answers the latest dialog only while
 * it shows.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.phone.DetailActivity;

import me.maxwin.view.XListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1000dp")
public class MainScreenTest extends TestBase {

	/** Runs the main looper, its clock going on, until the condition holds (60 s of app time at most). */
	static void tick(Callable<Boolean> cond) throws Exception {
		// 600 rounds of 100 ms give at most 60 s of looper time; the real 10 ms sleeps add about 6
		// s of wall time at most.
		for (int i = 0; i < 600; i++) {
			// idleFor moves the looper's clock forward and runs everything that falls due, so
			// delayed posts and timers fire as app time passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) {
				return;
			}
			// Sleeping only after a failed check gives work on other threads time to post its
			// result before the next round.
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Logs in through the business class, as a saved session would be; answers the result. */
	static int loginResult(String user, String pwd) throws Exception {
		// Integer.MIN_VALUE marks that no answer has come yet; the one-element array lets the
		// anonymous listener write the result back.
		final int[] result = { Integer.MIN_VALUE };
		new CMLogin(new IMCommon.IMLoginListener() {
			@Override
			public void OnLogin(int Result, int HasNewVersion) {
				result[0] = Result;
			}
		}).Login("soldenor", user, pwd, "", false);
		// The callback arrives through looper work, so tick runs the looper until the listener has
		// stored a value.
		tick(() -> result[0] != Integer.MIN_VALUE);
		return result[0];
	}

	static void login(String user, String pwd) throws Exception {
		// 0 is taken as the successful result, so a failed login fails the calling case here
		// rather than later.
		assertEquals(0, loginResult(user, pwd));
	}

	/** The launcher's start: CMLoadingUI until it opens the main screen. */
	static CMMainUI launch() throws Exception {
		// setup runs create, start and resume; the loader then hands over to the main screen
		// through looper work, which tick drives.
		final CMLoadingUI loading = Robolectric.buildActivity(CMLoadingUI.class).setup().get();
		final Intent[] next = new Intent[1];
		tick(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		assertEquals(CMMainUI.class.getName(), next[0].getComponent().getClassName());
		// The loader must finish itself after starting the main screen.
		assertTrue(loading.isFinishing());
		// The main activity is built from the loader's own intent, so it receives whatever extras
		// the loader put in.
		return Robolectric.buildActivity(CMMainUI.class, next[0]).setup().get();
	}

	/** The screen the activity started last (a DetailActivity with the pushed fragment), with its controller. */
	static ActivityController<DetailActivity> openedCtl(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so a second opened() for the
		// same start fails the assertNotNull.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, next).setup();
		// A condition that is always true runs exactly one 100 ms round, letting work posted
		// during setup finish before the caller looks.
		tick(() -> true);
		return c;
	}

	static DetailActivity opened(Activity from) throws Exception {
		return openedCtl(from).get();
	}

	/** The shown view that shows this text, or null. */
	static View find(View v, String text) {
		// A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with all of its
		// children.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, depth-first in child order; the first hit wins, so when
		// two visible views share a text the earlier one in the tree is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static View find(Activity act, String text) {
		return find(act.getWindow().getDecorView(), text);
	}

	/** Taps what shows the text: a list row, or the nearest view that takes clicks. */
	static void click(View root, String text) throws Exception {
		View v = find(root, text);
		assertNotNull(text, v);
		// Climbs to the nearest clickable ancestor but stops at a ListView row, since a row that
		// is not clickable is tapped through its list instead.
		while (!v.isClickable() && !(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		// A row that is not clickable gets performItemClick with its own position and id, as a tap
		// on the list would; the third row gives position 2.
		if (v.getParent() instanceof ListView && !v.isClickable()) {
			ListView lv = (ListView) v.getParent();
			int pos = lv.getPositionForView(v);
			lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		// One looper round after the tap lets the click's posted work run.
		tick(() -> true);
	}

	static void click(Activity act, String text) throws Exception {
		click(act.getWindow().getDecorView(), text);
	}

	/**
	 * Taps the avatar of the title bar; the drawer slides open (Robolectric draws no frames, so the
	 * test runs the drawer's scroll steps as the frames would).
	 */
	static void openDrawer(CMMainUI main) throws Exception {
		// Tapping the title bar avatar starts the drawer opening.
		main.findViewById(R.id.leftroundimage).performClick();
		final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
		tick(() -> {
			// The condition steps the drawer's scroll on every tick round, so the slide moves
			// forward with app time and tick allows it up to 60 s.
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already have been dismissed; answering it only while it shows lets
		// callers wait for a dialog to appear or go away with the same helper.
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void launchShowsTheMainScreenWithItsTabs() throws Exception {
		CMMainUI main = launch();
		RadioGroup menu = (RadioGroup) main.findViewById(R.id.menu);
		StringBuilder tabs = new StringBuilder();
		// Only visible radio buttons are counted, so hidden tabs are left out; each name is
		// followed by a comma, including the last.
		for (int i = 0; i < menu.getChildCount(); i++) {
			RadioButton rb = (RadioButton) menu.getChildAt(i);
			if (rb.getVisibility() == View.VISIBLE) {
				tabs.append(rb.getText()).append(',');
			}
		}
		assertEquals("Home,Courses,News,Chat,Apps,Q&A,Training,Surveys,Exams,", tabs.toString());
		// The first tab is checked at launch.
		assertTrue(((RadioButton) menu.getChildAt(0)).isChecked());
		assertNotNull(find(main, "Guide"));
		assertNotNull(find(main, "Certificates"));
	}

	@Test
	public void withoutNetworkAndSessionTheLaunchEndsOnNetworkError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device looks offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		CMLoadingUI loading = Robolectric.buildActivity(CMLoadingUI.class).setup().get();
		tick(() -> dialog() != null);
		View root = dialog().getWindow().getDecorView();
		assertNotNull(find(root, loading.getString(R.string.networkerr)));
		// Tapping OK on the network error dialog closes the loader.
		click(root, loading.getString(R.string.OK));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void withoutNetworkASessionWhoseOfflineLoginFailsEndsOnNetworkError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The kept SID has no user name, so the offline login fails and the same network error
		// dialog is expected.
		CMSettings.GetInstance().SetSID("s1"); // kept without its user name
		CMLoadingUI loading = Robolectric.buildActivity(CMLoadingUI.class).setup().get();
		tick(() -> dialog() != null);
		assertNotNull(find(dialog().getWindow().getDecorView(), loading.getString(R.string.networkerr)));
	}

	@Test
	public void noCategoriesYetOrAFirstTabOfAppsStillOpenTheMainScreen() throws Exception {
		// reopened after the app's process ended: no categories loaded, the profile fetched
		login("alice", "alice123");
		// The profile is fetched and the main activity is built directly, without the loader, so
		// no categories were loaded; it still must not finish.
		CMMyInfo.GetInstance().UpdateData();
		tick(() -> CMMyInfo.GetInstance().isFetched());
		assertTrue(!Robolectric.buildActivity(CMMainUI.class).setup().get().isFinishing());

		JSONArray cats = server.data.getJSONArray("categories");
		Object home = cats.get(0);
		// Swaps the categories at 0 and 4 in the server data: slot 0 takes the fifth entry and
		// slot 4 the saved first one, so a different category becomes the first tab.
		cats.put(0, cats.get(4)).put(4, home);
		final CMMainUI main = launch();
		tick(() -> find(main, "Favourites") != null);
	}

	@Test
	public void aRefreshWithFewerBannersGoesBackToTheFirst() throws Exception {
		CMMainUI main = launch();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.headfliper);
		// Two banners are awaited first so the second can be selected.
		tick(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		assertEquals("New learning platform", ((TextView) main.findViewById(R.id.headtitle)).getText().toString());
		// The server now lists a single head, so the next reload is expected to shrink the banners
		// to one.
		server.data.getJSONObject("home").put("heads", new JSONArray().put("c1"));
		View list = pager;
		// Climbs from the pager to the enclosing XListView, whose pull refresh reloads the home.
		while (!(list instanceof XListView)) {
			list = (View) list.getParent();
		}
		((XListView) list).showHeadViewForRefresh();
		// With one banner left, the shown title is expected to be the first banner's again rather
		// than the removed second one's.
		tick(() -> pager.getAdapter().getCount() == 1);
		assertEquals("Leading a team", ((TextView) main.findViewById(R.id.headtitle)).getText().toString());
	}

	@Test
	public void backTwiceExits() throws Exception {
		CMMainUI main = launch();
		main.onBackPressed();
		// The first back press only shows the press-again toast.
		assertEquals(main.getString(R.string.backpressagain), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		// The second press follows with no looper time in between and finishes the main screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void drawerShowsTheUserAndOpensItsEntries() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		openDrawer(main);
		tick(() -> find(main, "Alice Wang") != null);
		click(main, "My favourites");
		DetailActivity fav = opened(main);
		// The started DetailActivity hosts CMFavoriteFragment as its first fragment.
		assertTrue(fav.getSupportFragmentManager().getFragments().get(0) instanceof CMFavoriteFragment);
		assertEquals("My favourites", ((TextView) fav.findViewById(R.id.titletext)).getText().toString());

		// The main activity's views can still be clicked after a detail screen opens, because
		// Robolectric does not take the built main screen away.
		click(main, main.getString(R.string.setting));
		DetailActivity set = opened(main);
		assertNotNull(find(set, main.getString(R.string.logout)));
	}

	@Test
	public void appCentreListsItsRowsAndOpensOne() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		// Opens the Apps tab, whose rows are looked up next by their visible texts.
		click(main, "Apps");
		assertNotNull(find(main, "Surveys"));
		assertNotNull(find(main, "Sign in"));
		click(main, "Favourites");
		DetailActivity fav = opened(main);
		assertEquals("Favourites", ((TextView) fav.findViewById(R.id.titletext)).getText().toString());
		// The SID is still set, so opening an app row did not end the session.
		assertTrue(CMSettings.GetInstance().GetSID().length() > 0);
	}
}
