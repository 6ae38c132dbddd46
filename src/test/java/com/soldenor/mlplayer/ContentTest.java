/*
 * Drives the course, news and courseware screens end to end under Robolectric, starting the main
 * screen through MainScreenTest's helpers and following each tap to the activity it starts. The
 * private helpers build on each other: courses opens the Courses tab and waits for its first page,
 * course goes on to one course's details, and url and next read what a screen's web view last
 * loaded or which activity it last started. Tests that need extra content put entries into the
 * shared server fixture before launching the screen that lists them. CMGlobal's detail fragment is
 * global state set by each link or push, so several tests check it right after a link is followed.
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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DetailLandActivity;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test here is laid out against a screen 1000dp high.
 */
@Config(qualifiers = "h1000dp")
public class ContentTest extends TestBase {

	/** The courses tab of the main screen, its first page loaded. */
	private static CMMainUI courses() throws Exception {
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Courses");
		// Waiting for a known row proves the list's first request has returned; a click before
		// that would find nothing to tap.
		tick(() -> find(main, "Leading a team") != null);
		return main;
	}

	/** Course details of a course on the first page of the courses tab. */
	private static DetailActivity course(String title, final String courseware) throws Exception {
		CMMainUI main = courses();
		click(main, title);
		// The tap starts a separate DetailActivity, and opened hands back that new screen, so
		// later lookups must use info and not main.
		final DetailActivity info = opened(main);
		// The courseware title only appears once the course's own list has loaded, and callers go
		// on to click exactly that title.
		tick(() -> find(info, courseware) != null);
		return info;
	}

	private static String url(Activity act) {
		// Robolectric's web view loads nothing, so the shadow's last requested URL is the only
		// trace of navigation; it is null until a load is asked for, which
		// pageLinksOpenTheirScreens waits on.
		return shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static Intent next(Activity from) {
		// The shadow hands out each started intent once and removes it, so consecutive calls
		// return consecutive starts and null when nothing new was started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The list that shows the row: its banner on the second item, which then leaves the banner; a refresh shows the first. */
	private static void fewerHeads(Activity act, String row, JSONObject second, String first) throws Exception {
		View v = find(act, row);
		// Climbs from the row's text up the view tree to the list that holds it, so the banner
		// read below belongs to that list and not to another page.
		while (!(v instanceof XListView)) {
			v = (View) v.getParent();
		}
		final XListView list = (XListView) v;
		((ViewPager) list.findViewById(R.id.headfliper)).setCurrentItem(1);
		final TextView title = (TextView) list.findViewById(R.id.headtitle);
		// Index 1 is the second banner item, so its title must equal the second JSON item's title.
		assertEquals(second.getString("title"), title.getText().toString());
		// This object is the same instance stored in the server fixture's array, so dropping its
		// flag here removes it from the banner data the refresh fetches next.
		second.put("isheaditem", false);
		list.showHeadViewForRefresh();
		// The title view is reused by the banner, so the wait watches its text change to the first
		// item once the shorter banner resets.
		tick(() -> first.equals(title.getText().toString()));
	}

	@Test
	public void browseCoursesAndOpenACourse() throws Exception {
		CMMainUI main = courses();
		click(main, "Leading a team");
		final DetailActivity info = opened(main);
		tick(() -> find(info, "Team talk (audio)") != null);
		assertEquals("Leading a team", ((TextView) info.findViewById(R.id.course_title)).getText().toString());
		// The credit label and the count are joined with no space, giving the label followed by 2
		// for this course.
		assertEquals(info.getString(R.string.credit) + "2", ((TextView) info.findViewById(R.id.credit)).getText().toString());
		// The description stays hidden until course_button is tapped, which both fills and shows
		// it.
		assertEquals(View.GONE, info.findViewById(R.id.description).getVisibility());
		info.findViewById(R.id.course_button).performClick();
		assertEquals("How to lead a small team.", ((TextView) info.findViewById(R.id.description)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.description).getVisibility());
		assertTrue(info.findViewById(R.id.commentbutton).isEnabled());
		assertTrue(info.findViewById(R.id.downbutton).isEnabled());

		// offline, from the list still shown: the cached course, without comment and download
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadowed ConnectivityManager reports no connection; the
		// courses list is still on the main screen, so the same row can be tapped again.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main, "Leading a team");
		final DetailActivity off = opened(main);
		tick(() -> find(off, "Team talk (audio)") != null);
		// Without a network the cached course still lists its coursewares, but comment and
		// download are turned off.
		assertTrue(!off.findViewById(R.id.commentbutton).isEnabled());
		assertTrue(!off.findViewById(R.id.downbutton).isEnabled());
	}

	@Test
	public void aCourseTheUserMayNotOpenShowsNopowercourseAndCloses() throws Exception {
		CMMainUI main = courses();
		click(main, "Board briefing");
		DetailActivity info = opened(main);
		// dialog() is null until the dialog is shown, so both parts of the condition are needed
		// before reading its decor view.
		tick(() -> dialog() != null && find(dialog().getWindow().getDecorView(), info.getString(R.string.nopowercourse)) != null);
		View root = dialog().getWindow().getDecorView();
		click(root, info.getString(R.string.OK));
		// Confirming the refusal closes the details screen rather than leaving an empty course.
		assertTrue(info.isFinishing());
	}

	@Test
	public void browseNewsWithItsBannerAndReadAnArticle() throws Exception {
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "News");
		tick(() -> find(main, "New learning platform") != null);
		// The banner title shows the first banner item of the news page as soon as the list has
		// loaded.
		assertEquals("Welcome week", ((TextView) main.findViewById(R.id.headtitle)).getText().toString());
		assertNull(find(main, "Guide"));
		// the other page shows its empty view until it is chosen
		assertNotNull(find(main, main.getString(R.string.contacts_search_fail)));
		click(main.findViewById(R.id.radiogroup), "Industry");
		tick(() -> find(main, "Market report") != null);

		click(main, "Market report");
		DetailActivity web = opened(main);
		final String page = url(web);
		// The article URL carries a sid query parameter appended by the app.
		assertTrue(page.contains("/files/news1.html?sid="));
		// A zero comment count is shown joined to the comment label.
		assertEquals("0" + web.getString(R.string.coursecomment), ((TextView) web.findViewById(R.id.wmbutton)).getText().toString());
		// a page that fails shows the empty view, whose tap loads it again
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The client is reached through the shadow and given a failure for the current page, with
		// error code -2 and an empty description; afterwards about:blank is the last loaded URL.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "", page);
		assertEquals("about:blank", url(web));
		click(web, web.getString(R.string.web_interd));
		// The retry asks for exactly the same URL, sid included, not a fresh one.
		assertEquals(page, url(web));
	}

	@Test
	public void coursewaresOpenByTheirType() throws Exception {
		// A PDF courseware with model 1 in course c1, which the app has no viewer for.
		server.data.getJSONArray("content").put(new JSONObject().put("id", "w9").put("flag", "course").put("model", 1)
				.put("setid", "c1").put("title", "Handout").put("type", "application/pdf"));
		// An HTML courseware with its own page URL, so Summary lands in the course list that
		// course() waits on.
		server.data.getJSONArray("content").put(new JSONObject().put("id", "w8").put("flag", "course").put("model", 0)
				.put("setid", "c1").put("title", "Summary").put("type", "text/html").put("url", "{server}/files/lesson1.html"));
		DetailActivity info = course("Leading a team", "Summary");
		click(info, "Summary");
		// The HTML courseware opens in a DetailActivity whose web view loads its url field.
		assertTrue(url(opened(info)).contains("/files/lesson1.html"));
		click(info, "Team basics");
		DetailActivity web = opened(info);
		assertTrue(url(web).contains("/files/lesson1.html"));

		click(info, "Team talk (video)");
		// Video is not shown in a web page: the tap starts CMVideoUI and passes the media type and
		// URL as extras.
		Intent video = next(info);
		assertEquals(CMVideoUI.class.getName(), video.getComponent().getClassName());
		assertEquals("video/mp4", video.getStringExtra("type"));
		assertTrue(video.getStringExtra("url").endsWith("/files/lesson.mp4"));
		click(info, "Team talk (audio)");
		assertEquals("audio/aac", next(info).getStringExtra("type"));
		click(info, "Handout");
		// The PDF courseware starts no screen; the only effect is the nottype toast.
		assertEquals(info.getString(R.string.nottype), ShadowToast.getTextOfLatestToast());

		// a courseware listed in a category, landscape: the landscape host
		CMMainUI main = courses();
		click(main, "Sales org chart");
		// A courseware row in a category list starts the landscape host instead of DetailActivity.
		Intent land = next(main);
		assertEquals(DetailLandActivity.class.getName(), land.getComponent().getClassName());
		// Robolectric does not start the intent by itself, so the landscape host is built from it
		// here.
		DetailLandActivity act = Robolectric.buildActivity(DetailLandActivity.class, land).setup().get();
		assertTrue(url(act).contains("/files/lesson2.html"));
		act.findViewById(R.id.titlemain).performClick();
		// Tapping the title area hides the whole title bar.
		assertEquals(View.GONE, act.findViewById(R.id.titlebar).getVisibility());
	}

	@Test
	public void flashNeedsTheFlashPlayer() throws Exception {
		DetailActivity info = course("Leading a team", "Call drill");
		click(info, "Call drill");
		assertEquals(info.getString(R.string.notflash), ShadowToast.getTextOfLatestToast());
		// Without the player installed the tap shows notflash and starts nothing, so next returns
		// null.
		assertNull(next(info));

		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// Registering a package by that name with the shadow package manager is what the app's
		// lookup for the player finds.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		click(info, "Call drill");
		Intent it = next(info);
		assertEquals(CMFlashUI.class.getName(), it.getComponent().getClassName());
		CMFlashUI ui = Robolectric.buildActivity(CMFlashUI.class, it).setup().get();
		// The flash host loads the file through its web view with the sid parameter and shows the
		// courseware's title.
		assertTrue(url(ui).contains("/files/drill.swf?sid="));
		assertEquals("Call drill", ((TextView) ui.findViewById(R.id.titletext)).getText().toString());
	}

	@Test
	public void pageLinksOpenTheirScreens() throws Exception {
		DetailActivity info = course("Leading a team", "Team basics");
		click(info, "Team basics");
		DetailActivity web = opened(info);
		WebView view = (WebView) web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Each row is the link query, the simple name of the fragment it must push, the argument
		// key to read and its expected value; for example gotoclass=c2&x=1 gives
		// CMCourseInfoFragment with id c2, the extra x parameter changing nothing.
		String[][] links = { { "gotoclass=c2&x=1", "CMCourseInfoFragment", "id", "c2" },
				{ "gotosurvey=s1", "CMSurveyMedelFragment", "type", "1" },
				{ "gotoexam=e1", "CMSurveyMedelFragment", "type", "3" },
				{ "gotoexercise=x1", "CMSurveyMedelFragment", "type", "2" },
				{ "gotonews=n1", "CMNewWareFragment", "stringId", "n1" },
				{ "gotocourseware=w5", "CMCourseWareFragment", "stringId", "w5" } };
		Intent last = null;
		for (String[] l : links) {
			// True means the client took the link itself instead of letting the web view load it.
			assertTrue(client.shouldOverrideUrlLoading(view, "ulp://open?" + l[0]));
			// The link handler puts the new fragment into CMGlobal's detail slot, where the
			// started host will read it.
			BaseFragment f = CMGlobal.getInstance().mDetailFragment;
			assertEquals(l[1], f.getClass().getSimpleName());
			// String.valueOf lets numeric arguments such as type compare with the text in the
			// table.
			assertEquals(l[3], String.valueOf(f.getArguments().get(l[2])));
			// Every link must also start a screen; the intent from the last row, the courseware
			// one, is kept for the check below.
			assertNotNull(last = next(web));
		}
		// A link to an mp4 file is taken over and starts the video player.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost/x.mp4"));
		assertEquals(CMVideoUI.class.getName(), next(web).getComponent().getClassName());
		// An ordinary page link returns false, so the web view loads it in place.
		assertTrue(!client.shouldOverrideUrlLoading(view, "http://localhost/page.html"));

		// the last link: a courseware by id, whose own page routes its links too
		final DetailActivity ware = Robolectric.buildActivity(DetailActivity.class, last).setup().get();
		// A courseware opened by id is fetched before its page URL is known, so the test waits
		// until a load is asked for.
		tick(() -> url(ware) != null);
		assertTrue(url(ware).contains("/files/lesson2.html?sid="));
		WebView wv = (WebView) ware.findViewById(R.id.webview);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "ulp://open?gotonews=n2"));
		final DetailActivity news = Robolectric.buildActivity(DetailActivity.class, next(ware)).setup().get();
		tick(() -> url(news) != null);
		assertTrue(url(news).contains("/files/news1.html?sid="));
		WebView nv = (WebView) news.findViewById(R.id.webview);
		// a failed page: the empty view's tap asks for the news again
		shadowOf(nv).getWebViewClient().onReceivedError(nv, -2, "", url(news));
		click(news, news.getString(R.string.web_interd));
		tick(() -> url(news).contains("/files/news1.html?sid="));
		// Retrying from the empty view keeps the screen open.
		assertTrue(!news.isFinishing());
		assertTrue(shadowOf(nv).getWebViewClient().shouldOverrideUrlLoading(nv, "ulp://open?gotoclass=c1"));
		assertEquals("c1", CMGlobal.getInstance().mDetailFragment.getArguments().getString("id"));
	}

	@Test
	public void aCoursewareMenuBeforeOrWithoutItsLoadDoesNothing() throws Exception {
		CMMainUI main = launch();
		// The courseware id none leads to no loaded courseware, so the screen's menu button is
		// tapped before any data exists.
		main.PushFragmentToDetails(CMCourseWareFragment.newInstance("none"));
		final DetailActivity ware = opened(main);
		ware.findViewById(R.id.rightbutton).performClick();
		// The screen closes itself once its load ends without a courseware.
		tick(() -> ware.isFinishing());
		// A second tap on the already finishing screen must also pass without an error.
		ware.findViewById(R.id.rightbutton).performClick();
	}

	@Test
	public void newsPagesOnLoadMoreAndRefreshReplaces() throws Exception {
		// Twenty-five extra news items in category 32 make the list longer than one page.
		for (int i = 0; i < 25; i++) {
			server.data.getJSONArray("content").put(new JSONObject().put("id", "b" + i).put("flag", "news")
					.put("title", "Bulletin " + i).put("category", "32").put("type", "text/html"));
		}
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "News");
		tick(() -> find(main, "New learning platform") != null);
		View row = find(main, "New learning platform");
		while (!(row instanceof ListView)) {
			row = (View) row.getParent();
		}
		final ListView list = (ListView) row;
		// Headers and footers count as adapter items, so they are added to every expected count.
		final int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// The first page holds 20 news items.
		assertEquals(rows + 20, list.getAdapter().getCount());
		// the footer loads more
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		// With the fixture's other news in that category the list has 27 items after the second
		// page, 20 plus 7.
		tick(() -> list.getAdapter().getCount() == rows + 27);
		// The item at header count plus 26 is the 27th and last news item, the last bulletin
		// added.
		assertEquals("Bulletin 24", ((TBrowserItem) list.getAdapter().getItem(list.getHeaderViewsCount() + 26)).GetTitle());
		((XListView) list).showHeadViewForRefresh();
		// A pull refresh replaces the list with the first page again instead of appending to it.
		tick(() -> list.getAdapter().getCount() == rows + 20);
	}

	@Test
	public void aBannerRefreshedWithFewerItemsShowsItsFirst() throws Exception {
		// Each row gives an item id, its category and its title; the first goes to category 32,
		// the other two to category 33.
		String[][] heads = { { "h1", "32", "Open day" }, { "h2", "33", "Trade fair" }, { "h3", "33", "Price list" } };
		JSONObject[] items = new JSONObject[3];
		for (int i = 0; i < 3; i++) {
			server.data.getJSONArray("content").put(items[i] = new JSONObject().put("id", heads[i][0]).put("flag", "news")
					.put("category", heads[i][1]).put("title", heads[i][2]).put("type", "text/html").put("isheaditem", true));
		}
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "News");
		tick(() -> find(main, "New learning platform") != null);
		// On the news page the banner shows Welcome week then Open day; clearing Open day leaves
		// Welcome week first.
		fewerHeads(main, "New learning platform", items[0], "Welcome week");
		// the Latest tile's list
		main.PushFragmentToDetails(CMSingleNewsFragment.newInstance("Latest", "news", "33", -2));
		final DetailActivity latest = opened(main);
		tick(() -> find(latest, "Market report") != null);
		// Here the banner holds Trade fair then Price list; clearing Price list leaves Trade fair.
		fewerHeads(latest, "Market report", items[2], "Trade fair");
	}

	@Test
	public void categoryPagesLeaveOutGuidesAndTheChild115() throws Exception {
		// a guide first among the courses' children, a child with ID 115 second among the news'
		JSONArray cats = server.data.getJSONArray("categories");
		// Each row is the index of a top-level category, a child position and the new child to
		// place there.
		for (Object[] c : new Object[][] { { 1, 0, new JSONObject().put("id", "24").put("title", "How to").put("type", "guide") },
				{ 2, 1, new JSONObject().put("id", "115").put("title", "Notices").put("type", "news") } }) {
			JSONArray children = cats.getJSONObject((Integer) c[0]).getJSONArray("children");
			// The child already at that position is appended to the end before being overwritten,
			// so no existing child is lost.
			children.put(children.get((Integer) c[1]));
			children.put((Integer) c[1], ((JSONObject) c[2]).put("children", new JSONArray()));
		}
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Courses");
		tick(() -> find(main, "Management") != null);
		// The guide child is not shown among the course categories.
		assertNull(find(main, "How to"));
		click(main.findViewById(R.id.menu), "News");
		tick(() -> find(main, "Company") != null);
		// The child with id 115 is not shown among the news categories.
		assertNull(find(main, "Notices"));
	}

	@Test
	public void aPageOfAnotherKindShowsItsCommentCount() throws Exception {
		// A notice item with two comments and comments enabled, listed under the news category.
		server.data.getJSONArray("content").put(new JSONObject().put("id", "k1").put("flag", "notice").put("title", "Canteen menu")
				.put("category", "32").put("type", "text/html").put("url", "{server}/files/news1.html").put("commentcount", 2)
				.put("enablecomment", true));
		// The same kind of item, but with a local file URL and no comment count.
		server.data.getJSONArray("content").put(new JSONObject().put("id", "k2").put("flag", "notice").put("title", "Saved menu")
				.put("category", "32").put("type", "text/html").put("url", "file:///data/menu.html").put("enablecomment", true));
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "News");
		tick(() -> find(main, "Canteen menu") != null);
		click(main, "Canteen menu");
		DetailActivity page = opened(main);
		// An item of a kind other than news or course still shows its count joined to the comment
		// label.
		assertEquals("2" + page.getString(R.string.coursecomment), ((TextView) page.findViewById(R.id.wmbutton)).getText().toString());
		// a saved page of that kind: the item's title, no count
		click(main, "Saved menu");
		page = opened(main);
		assertEquals("Saved menu", ((TextView) page.findViewById(R.id.titletext)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.wmbutton).getVisibility());
	}

	@Test
	public void openedContentShowsInTheLearningRecord() throws Exception {
		final CMMainUI main = courses();
		// Logging in after the courses have loaded; opening the course then counts as the user's
		// learning.
		login("alice", "alice123");
		click(main, "Leading a team");
		final DetailActivity info = opened(main);
		tick(() -> find(info, "Team basics") != null);
		openDrawer(main);
		click(main, "Learning record");
		final DetailActivity record = opened(main);
		tick(() -> find(record, "Leading a team") != null);
		click(record, "Leading a team");
		DetailActivity again = opened(record);
		// Reopening from the record hosts the course details fragment again as the screen's first
		// fragment.
		assertTrue(again.getSupportFragmentManager().getFragments().get(0) instanceof CMCourseInfoFragment);
	}

	@Test
	public void aCoursewareOpenedFromItsCourseShowsInTheLearningRecord() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = courses();
		click(main, "Leading a team");
		final DetailActivity info = opened(main);
		tick(() -> find(info, "Team basics") != null);
		click(info, "Team basics");
		// the page loads as the web view would load it (Robolectric's loads nothing)
		new java.net.URL(url(opened(info))).openStream().close();
		openDrawer(main);
		click(main, "Learning record");
		final DetailActivity record = opened(main);
		tick(() -> find(record, "Team basics") != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as a device does
	public void theBottomBarOfCourseDetailsShowsEachLabelOnOneLineAndLinedUp() throws Exception {
		DetailActivity info = course("Leading a team", "Team basics");
		int[] first = new int[2], at = new int[2];
		// The comment button's window position is the reference all buttons must share.
		info.findViewById(R.id.commentbutton).getLocationInWindow(first);
		for (int id : new int[] { R.id.commentbutton, R.id.favoritebutton, R.id.downbutton, R.id.share, R.id.pvbutton }) {
			TextView b = (TextView) info.findViewById(id);
			b.getLocationInWindow(at);
			// The label text is the failure message, so a failing assertion names the button at
			// fault.
			assertEquals(b.getText().toString(), 1, b.getLineCount());
			// Index 1 is the vertical coordinate, so all buttons must sit at the same height.
			assertEquals(b.getText().toString(), first[1], at[1]);
		}
	}

	@Test
	public void positionCoursesOpenTheirCourse() throws Exception {
		final CMMainUI main = launch();
		login("alice", "alice123");
		openDrawer(main);
		click(main, "Position courses");
		final DetailActivity list = opened(main);
		tick(() -> find(list, "Selling by phone") != null);
		// The position list holds only the user's position courses, not every course.
		assertNull(find(list, "Leading a team"));
		click(list, "Selling by phone");
		final DetailActivity info = opened(list);
		tick(() -> find(info, "Sales org chart") != null);
		// the browser's single list (index -2, no category), titled by its string
		main.PushFragmentToDetails(CMBrowserNewFragment.newInstance(-2, "My position"));
		final DetailActivity single = opened(main);
		tick(() -> find(single, "Selling by phone") != null);
		assertEquals("My position", ((TextView) single.findViewById(R.id.titletext)).getText().toString());
	}

	@Test
	public void theLatestTileListsItsNews() throws Exception {
		final CMMainUI main = launch();
		login("alice", "alice123");
		View row = find(main, "Guide");
		// Climbs from the Guide tile up to the home list so it can be refreshed.
		while (!(row instanceof ListView)) {
			row = (View) row.getParent();
		}
		((XListView) row).showHeadViewForRefresh();
		tick(() -> find(main, "Leading a team") != null);
		click(main, "Latest");
		final DetailActivity latest = opened(main);
		tick(() -> find(latest, "Market report") != null);
		// The Latest screen is titled with the tile's label.
		assertEquals("Latest", ((TextView) latest.findViewById(R.id.titletext)).getText().toString());
		click(latest, "Market report");
		assertTrue(url(opened(latest)).contains("/files/news1.html?sid="));
	}

	@Test
	public void theGuideAndCoursesTilesAndTheNewsRowListItemsThatOpen() throws Exception {
		// Here the login happens before launch, so the main screen starts with a session.
		login("alice", "alice123");
		final CMMainUI main = launch();
		click(main.findViewById(R.id.home_grid), "Guide");
		final DetailActivity guide = opened(main);
		tick(() -> find(guide, "New learning platform") != null);
		click(guide, "New learning platform");
		assertTrue(url(opened(guide)).contains("/files/news1.html"));

		click(main.findViewById(R.id.home_grid), "Courses");
		final DetailActivity all = opened(main);
		tick(() -> find(all, "Leading a team") != null);
		click(all, "Leading a team");
		final DetailActivity info = opened(all);
		tick(() -> find(info, "Team basics") != null);

		click(main.findViewById(R.id.menu), "Apps");
		// The Apps tab offers a News entry that opens the news list as a separate screen.
		click(main.findViewById(R.id.content), "News");
		final DetailActivity news = opened(main);
		tick(() -> find(news, "New learning platform") != null);
		click(news, "New learning platform");
		assertTrue(url(opened(news)).contains("/files/news1.html"));
	}

	@Test
	public void aSpecialTopicListsItsItems() throws Exception {
		final CMMainUI main = launch();
		TBrowserItem topic = new TBrowserItem();
		// The special topic fragment reads its topic from CMGlobal's browser data, so the item
		// must be set before the push.
		topic.SetID("t1");
		CMGlobal.getInstance().mBrowserUIData.item = topic;
		main.PushFragmentToDetails(CMSpecialTopicFragment.newInstance());
		final DetailActivity act = opened(main);
		tick(() -> find(act, "Sales org chart") != null);
		assertNotNull(find(act, "Selling by phone"));
		// The title comes from the specialtopic string, not from the topic item.
		assertEquals(act.getString(R.string.specialtopic), ((TextView) act.findViewById(R.id.titletext)).getText().toString());
		// Items of every kind in the topic open; here a news item opens its page.
		click(act, "New learning platform");
		assertTrue(url(opened(act)).contains("/files/news1.html"));
	}
}
