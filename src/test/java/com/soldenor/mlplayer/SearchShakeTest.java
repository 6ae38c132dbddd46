/*
 * Tests the search screens and the shake-to-find feature of the main screen and of the Apps tab's
 * Shake screen. Before each test an accelerometer is registered on the shadow SensorManager, and
 * shake feeds it two readings far apart in value and time. search(tab, first) opens a main tab,
 * waits for one of its known rows, taps the visible title-bar right button and returns the started
 * DetailActivity; search(act, key) types a keyword and submits it. pushed reads CMGlobal's
 * mDetailFragment to check which fragment a detail screen is showing.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen, so the rows the tests look for are laid out and findable.
 */
@Config(qualifiers = "h1000dp")
public class SearchShakeTest extends TestBase {
	private SensorManager mSensors;

	@Before
	public void accelerometer() {
		// Registered before launch so that the app finds an accelerometer when it starts
		// listening.
		mSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Two accelerometer readings, each over 100 ms (app and wall clock) after the one before, far
	 * enough apart to count as a shake.
	 */
	private void shake() throws Exception {
		Sensor acc = mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The sleeps keep each reading more than 100 ms of wall-clock time after the previous one.
		Thread.sleep(100);
		shadowOf(mSensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 9.8f }).build());
		// tick between the readings lets the first reading be handled before the second arrives.
		tick(() -> true);
		Thread.sleep(100);
		// From a resting (0, 0, 9.8) to (40, 40, 9.8): a jump of 40 on two axes at once, large
		// enough to count as a shake.
		shadowOf(mSensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 40, 40, 9.8f }).build());
	}

	/** The shown view with this id. */
	private static View shown(View v, int id) {
		// Depth-first in child order; a hidden view hides its whole subtree, so only a view on
		// screen is returned, or null if none matches.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		// The instanceof test in the loop condition ends the loop at once for a leaf view.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The main screen's tab, its first page loaded, and its title's search button tapped. */
	private static DetailActivity search(String tab, String first) throws Exception {
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), tab);
		tick(() -> find(main, first) != null);
		// More than one title bar may hold a rightbutton; only the visible one belongs to the
		// current tab.
		shown(main.getWindow().getDecorView(), R.id.rightbutton).performClick();
		return opened(main);
	}

	private static void search(Activity act, String key) throws Exception {
		((EditText) act.findViewById(R.id.EditSearch)).setText(key);
		act.findViewById(R.id.Btnsearch).performClick();
	}

	private static BaseFragment pushed() {
		return CMGlobal.getInstance().mDetailFragment;
	}

	@Test
	public void courseSearchShowsHotTagsAndFindsACourseToOpen() throws Exception {
		final DetailActivity act = search("Courses", "Leading a team");
		assertTrue(pushed() instanceof CMSearchNewFragment);
		final GridView tags = (GridView) act.findViewById(R.id.gridview);
		tick(() -> tags.getChildCount() == 2);
		// the most used tag first
		assertEquals("Leadership", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("Sales", ((TextView) tags.getChildAt(1)).getText().toString());

		// A padded, upper-case keyword still finds "Selling by phone", so the search trims the
		// keyword and ignores case.
		search(act, " PHONE ");
		tick(() -> find(act, "Selling by phone") != null);
		assertNull(find(act, "Leading a team"));
		click(act, "Selling by phone");
		DetailActivity info = opened(act);
		assertTrue(pushed() instanceof CMCourseInfoFragment);
		assertEquals("Selling by phone", ((TextView) info.findViewById(R.id.course_title)).getText().toString());

		// Taps the second hot tag (position 1), which pushes a TagCourseFragment whose arguments
		// carry that tag's id and title.
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		assertTrue(pushed() instanceof TagCourseFragment);
		assertEquals("m1", pushed().getArguments().getString("id"));
		assertEquals("Sales", pushed().getArguments().getString("title"));
	}

	@Test
	public void newsSearchRefusesAnEmptyKeywordAndFindsNoCourse() throws Exception {
		final DetailActivity act = search("News", "New learning platform");
		// assertEquals on the class, not instanceof: the News tab shows the plain
		// CMSearchFragment, not a subclass such as CMSearchNewFragment.
		assertEquals(CMSearchFragment.class, pushed().getClass());
		// A keyword of only spaces is refused with a toast and sends no search.
		search(act, "  ");
		assertEquals(act.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());

		search(act, "selling");
		tick(() -> find(act, act.getString(R.string.searchempty)) != null);
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter's count of 0 means no result rows at all.
		assertEquals(0, ((HeaderViewListAdapter) ((ListView) act.findViewById(R.id.listSearch)).getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void theTagOfACourseRowListsTheCoursesOfThatTag() throws Exception {
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Courses");
		tick(() -> find(main, "Leadership") != null);
		// Tapping a course row's tag label opens the list of that tag's courses, titled with the
		// tag.
		click(main, "Leadership");
		final DetailActivity act = opened(main);
		assertEquals("Leadership", ((TextView) act.findViewById(R.id.titletext)).getText().toString());
		tick(() -> find(act, "Board briefing") != null);
		assertTrue(find(act, "Leading a team") != null);
		assertNull(find(act, "Selling by phone"));
	}

	/** The course the shake found, opened. */
	private static void openFound(DetailActivity found) throws Exception {
		assertTrue(pushed() instanceof CMShakeCourseFragment);
		final ListView list = (ListView) found.findViewById(R.id.list);
		tick(() -> list.getAdapter().getCount() == 1);
		TBrowserItem course = (TBrowserItem) list.getAdapter().getItem(0);
		assertEquals("course", course.GetFlag());
		assertEquals(0, course.GetModel());
		click(found, course.GetTitle());
		opened(found);
		assertTrue(pushed() instanceof CMCourseInfoFragment);
		assertEquals(course.GetID(), pushed().getArguments().getString("id"));
	}

	@Test
	public void shakingOnTheCourseTabOpensARandomCourse() throws Exception {
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Courses");
		tick(() -> find(main, "Leading a team") != null);
		shake();
		// vibrater becomes visible as soon as the shake is detected, before the found course
		// opens.
		assertEquals(View.VISIBLE, main.findViewById(R.id.vibrater).getVisibility());
		// The result screen starts after a load, so the test waits until an activity start is
		// queued.
		tick(() -> shadowOf(main).peekNextStartedActivity() != null);
		openFound(opened(main));
	}

	@Test
	public void theShakeScreenOfTheAppCentreIgnoresAShakeOfflineAndOpensACourseOnline() throws Exception {
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Apps");
		click(main, "Shake");
		final DetailActivity act = opened(main);
		assertTrue(pushed() instanceof CMShakeFragment);
		assertEquals("Shake", ((TextView) act.findViewById(R.id.titletext)).getText().toString());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline; the saved NetworkInfo is put
		// back before the second shake.
		shadowOf(cm).setActiveNetworkInfo(null);
		shake();
		tick(() -> true);
		// Offline, the shake is ignored: vibrater stays GONE.
		assertEquals(View.GONE, act.findViewById(R.id.vibrater).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		shake();
		tick(() -> shadowOf(act).peekNextStartedActivity() != null);
		openFound(opened(act));
	}
}
