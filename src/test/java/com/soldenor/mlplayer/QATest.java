/*
 * Drives the Q&A screens under Robolectric through the shared helpers of MainScreenTest and
 * LoginDialogTest, and checks the rows against the fixture data the test server serves. rows finds
 * the ViewPager page that is on screen and hands its ListView to texts, which joins one view id's
 * visible text per row with a '|' after each, so an expected value reads like "A|B|". Each test
 * logs in (or answers the login dialog), launches the main screen, waits through tick until one
 * column matches an expected join, and then checks other columns of the same rows.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.LoginDialogTest.type;
import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.dialog;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * rows and texts read only the children a ListView has laid out, so the expected strings cover
 * exactly the rows laid out on a screen this tall.
 */
@Config(qualifiers = "h1000dp")
public class QATest extends TestBase {

	/** The texts of the view id in the rows of the list on the pager's current page, top to bottom. */
	private static String rows(View root, int id) {
		// The pager also keeps neighbouring pages as children, in no guaranteed order, so the
		// current page is picked by its position: page i sits at left i * width, e.g. with a 480px
		// pager on item 1 only the child whose left is 480 matches.
		ViewPager pager = (ViewPager) root.findViewById(R.id.contentViewPagerQA);
		ListView list = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				list = (ListView) page.findViewById(R.id.list);
			}
		}
		return texts(list, id);
	}

	/**
	 * Rows without the id, or with it not VISIBLE, add nothing, so a column shown in only some
	 * rows yields fewer entries than there are rows; an empty list yields "".
	 */
	private static String texts(ListView list, int id) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getVisibility() == View.VISIBLE) {
				b.append(t.getText()).append('|');
			}
		}
		return b.toString();
	}

	/**
	 * The question column of the default tab, top to bottom; several tests wait for it as the sign
	 * that the first page has loaded.
	 */
	private static final String NEW = "Is the S200 sold abroad?|How do you answer a price objection?|"
			+ "How do I reset my password?|Which model suits a small office?|";

	@Test
	public void qaTabListsTheLatestThePopularAndMine() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		click(main, "Q&A");
		tick(() -> rows(main.getWindow().getDecorView(), R.id.question).equals(NEW));
		assertEquals("Q&A", ((TextView) main.findViewById(R.id.titletext)).getText().toString());
		// Only two of the four rows show a reward, since hidden reward views are skipped.
		assertEquals("Reward 10|Reward 5|", rows(main.getWindow().getDecorView(), R.id.value));
		click(main, "Popular");
		tick(() -> rows(main.getWindow().getDecorView(), R.id.question).equals("Is the S200 sold abroad?|"
				+ "Which model suits a small office?|How do I reset my password?|How do you answer a price objection?|"));
		// The answer counts follow the popular order, highest first: 2, 2, 1, 0.
		assertEquals("2 answers|2 answers|1 answers|0 answers|", rows(main.getWindow().getDecorView(), R.id.answer));
		click(main, "My questions");
		tick(() -> rows(main.getWindow().getDecorView(), R.id.question)
				.equals("How do you answer a price objection?|Which model suits a small office?|"));
	}

	@Test
	public void withoutASessionTheListAsksForALoginThenLoads() throws Exception {
		final CMMainUI main = launch();
		click(main, "Q&A");
		// With no session, opening the tab brings up the login dialog first; the list loads only
		// after credentials are submitted.
		tick(() -> dialog() != null);
		Dialog d = dialog();
		type(d, "bob", "bob123");
		d.findViewById(R.id.user_login).performClick();
		tick(() -> rows(main.getWindow().getDecorView(), R.id.question).equals(NEW));
	}

	@Test
	public void aCategoryShowsOnlyItsQuestions() throws Exception {
		login("bob", "bob123");
		final CMMainUI main = launch();
		click(main, "Apps");
		click(main, "Q&A");
		// Reached from the Apps tab, Q&A opens in a DetailActivity rather than in the main pager,
		// so later lookups use that activity's window.
		final DetailActivity qa = opened(main);
		final View root = qa.getWindow().getDecorView();
		tick(() -> rows(root, R.id.question).equals(NEW));
		click(qa, "Q&A");
		// Tapping the title opens the category popup; the newest popup window is the one just
		// shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("All questions|Products|Selling|IT help|",
				texts((ListView) pop.getContentView().findViewById(R.id.qalistview), R.id.itemtextview));
		click(pop.getContentView(), "Products");
		tick(() -> rows(root, R.id.question).equals("Is the S200 sold abroad?|Which model suits a small office?|"));
		assertEquals("Products", ((TextView) qa.findViewById(R.id.titletext)).getText().toString());
		// While a category is chosen the tab bar is hidden and each row carries the category
		// label; choosing All questions shows the bar again.
		assertEquals(View.GONE, qa.findViewById(R.id.tab_bar).getVisibility());
		assertEquals("Products|Products|", rows(root, R.id.qacategorytext));

		// The title now reads "Products", so that text is what reopens the popup, a new window
		// that has to be fetched again.
		click(qa, "Products");
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(pop.getContentView(), "All questions");
		tick(() -> rows(root, R.id.question).equals(NEW));
		assertEquals(View.VISIBLE, qa.findViewById(R.id.tab_bar).getVisibility());
	}

	@Test
	public void aQuestionShowsItsAnswersBestFirst() throws Exception {
		login("bob", "bob123");
		final CMMainUI main = launch();
		click(main, "Q&A");
		tick(() -> rows(main.getWindow().getDecorView(), R.id.question).equals(NEW));
		click(main, "Which model suits a small office?");
		final DetailActivity detail = opened(main);
		final ListView list = (ListView) detail.findViewById(R.id.list);
		// The detail list's first row counts toward the answer column: its answer count comes
		// first, then the two answer bodies.
		tick(() -> texts(list, R.id.answer).equals("2 answers|The S200: quiet and cheap to run.|I would also like to know.|"));
		assertEquals("Alice Wang|Bob Li|Alice Wang|", texts(list, R.id.name));
		// Only one row shows the best-answer mark, and only the two answer rows show a like count.
		assertEquals("Best answer|", texts(list, R.id.qadebest));
		assertEquals("Likes 1|Likes 0|", texts(list, R.id.pv));
		assertNotNull(find(detail, "Which model suits a small office?"));
		assertNotNull(find(detail, "Resolved"));
		assertEquals("Question", ((TextView) detail.findViewById(R.id.titletext)).getText().toString());
	}
}
