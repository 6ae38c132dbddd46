/*
 * Checks the training features through their screens and through the business class for signing
 * in, then compares the outcome with the server's data. Trainings appear in list views, so row
 * climbs from a shown text to its list item, and per-row buttons and states are read inside that
 * item. Confirmation dialogs are checked for their question and accepted with confirm. training
 * reads the stored record by id, so a test can see whether an application was refused or recorded.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.MainScreenTest.click;
import static com.soldenor.mlplayer.MainScreenTest.dialog;
import static com.soldenor.mlplayer.MainScreenTest.find;
import static com.soldenor.mlplayer.MainScreenTest.launch;
import static com.soldenor.mlplayer.MainScreenTest.login;
import static com.soldenor.mlplayer.MainScreenTest.opened;
import static com.soldenor.mlplayer.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMTrainSignInList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The training jobs: my trainings and a training's details, applying, signing in. */
@Config(qualifiers = "h1000dp")
public class TrainTest extends TestBase {

	/** The list row that shows this text. */
	private static View row(Activity act, String text) {
		View v = find(act, text);
		assertNotNull(text, v);
		// Walks up from the view with the text until its parent is the ListView, so the item
		// returned holds that row's state and buttons.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	private static void confirm(String question) throws Exception {
		// Reads the latest dialog, asserts its question, then presses confirm. Callers wait for
		// the toast afterwards.
		View d = dialog().getWindow().getDecorView();
		assertEquals(question, text(d, R.id.content_text));
		d.findViewById(R.id.confirm_button).performClick();
	}

	private JSONObject training(String id) throws Exception {
		return Server.Find(server.data.getJSONArray("trainings"), id);
	}

	@Test
	public void theTrainingTabListsMyTrainingsAndADetailShowsItsContent() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Training");
		tick(() -> find(main, "Phone sales workshop") != null);
		assertNotNull(find(main, "Time: 2026-12-10 09:00:00 to 2026-12-12 17:00:00"));
		click(main, "New managers");
		final DetailActivity detail = opened(main);
		assertEquals("Training details", text(detail, R.id.titletext));
		assertEquals("Place: Head office, room 301", text(detail, R.id.train_address));
		assertEquals("Members: 1", text(detail, R.id.train_membe_count));
		tick(() -> find(detail, "Board briefing") != null);
		assertNotNull(find(detail, "Leading a team"));
		click(detail.findViewById(R.id.tab_bar), "Exams");
		tick(() -> find(detail, "Safety rules") != null);
		// Each tab of the detail lists only the items of this training, so an item that belongs
		// elsewhere must be absent.
		assertNull(find(detail, "Product basics"));
		click(detail.findViewById(R.id.tab_bar), "Exercises");
		tick(() -> find(detail, "Product drill") != null);
		click(detail.findViewById(R.id.tab_bar), "Surveys");
		tick(() -> find(detail, "Training needs") != null);
		assertNull(find(detail, "Canteen satisfaction"));
	}

	@Test
	public void withNoTrainingTheCoursePageOffersToApplyAndAFullClassRefuses() throws Exception {
		login("bob", "bob123");
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Courses");
		click(main.findViewById(R.id.radiogroup), "My trainings");
		tick(() -> find(main, "You are in no training yet") != null);
		click(main, "Apply now");
		final DetailActivity apply = opened(main);
		tick(() -> find(apply, "Safety day") != null);
		// A class counts as full when places equal taken, as in "Places 1, taken 1".
		assertEquals("Not applied  Places 1, taken 1", text(row(apply, "Safety day"), R.id.state));

		row(apply, "Safety day").findViewById(R.id.applycommit).performClick();
		confirm("Apply for this training?");
		tick(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The class is full", ShadowToast.getTextOfLatestToast());
		// After the refusal, tr3 still has one member.
		assertEquals(1, training("tr3").getJSONArray("members").length());

		row(apply, "Phone sales workshop").findViewById(R.id.applycommit).performClick();
		confirm("Apply for this training?");
		tick(() -> "You have applied".equals(ShadowToast.getTextOfLatestToast()));
		// Applying to the workshop lifts taken from 1 to 2, and bob is stored as the second
		// member.
		tick(() -> text(row(apply, "Phone sales workshop"), R.id.state).equals("Applied  Places 2, taken 2"));
		assertEquals("bob", training("tr2").getJSONArray("members").getString(1));
	}

	@Test
	public void anApplicationIsCancelledFromTheAppCentre() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Apps");
		click(main, "Apply");
		final DetailActivity apply = opened(main);
		tick(() -> find(apply, "Phone sales workshop") != null);
		View workshop = row(apply, "Phone sales workshop");
		assertEquals("Applied  Places 2, taken 1", text(workshop, R.id.state));
		assertEquals("Cancel application", text(workshop, R.id.applycommit));
		workshop.findViewById(R.id.applycommit).performClick();
		confirm("Take back your application for this training?");
		tick(() -> "Your application has been cancelled".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling drops taken from 1 to 0.
		tick(() -> text(row(apply, "Phone sales workshop"), R.id.state).equals("Not applied  Places 2, taken 0"));
	}

	@Test
	public void signingInByTheCodeFromTheAppCentreClearsTheBadge() throws Exception {
		login("alice", "alice123");
		final CMMainUI main = launch();
		click(main.findViewById(R.id.menu), "Apps");
		tick(() -> row(main, "Sign in").findViewById(R.id.value).getVisibility() == View.VISIBLE);
		assertEquals("1", text(row(main, "Sign in"), R.id.value));
		click(main, "Sign in");
		// The badge is hidden as soon as Sign in is clicked, before the sign-in screen has loaded.
		assertEquals(View.GONE, row(main, "Sign in").findViewById(R.id.value).getVisibility());
		final DetailActivity sign = opened(main);
		tick(() -> find(sign, "New managers, day 1") != null);
		assertEquals("Not signed in yet", text(sign, R.id.my_signin_time));

		// The code is set before the button is pressed, so the capture activity can return it
		// without a camera.
		CaptureActivity.setCode("tr1-si1-7Q2K");
		sign.findViewById(R.id.btn_singin).performClick();
		Intent toCamera = shadowOf(sign).getNextStartedActivity();
		Activity camera = Robolectric.buildActivity(CaptureActivity.class, toCamera).setup().get();
		// The capture activity finishes during setup, and its result code and intent are handed
		// back to the sign-in screen by hand.
		assertTrue(camera.isFinishing());
		shadowOf(sign).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		tick(() -> "You have signed in".equals(ShadowToast.getTextOfLatestToast()));
		// After the sign-in, the time text begins with "Signed in at", and the sign-in button is
		// disabled.
		tick(() -> text(sign, R.id.my_signin_time).startsWith("Signed in at 20"));
		assertTrue(!sign.findViewById(R.id.btn_singin).isEnabled());
		assertEquals("alice", server.data.getJSONArray("signins").getJSONObject(0).getJSONArray("signed").getString(0));
	}

	@Test
	public void aSignInIsRecordedOnceAndOnlyWithItsCode() throws Exception {
		login("alice", "alice123");
		// Integer.MIN_VALUE marks that no call has arrived yet. Slot 0 takes the list's finish
		// result and slot 1 takes each sign-in result.
		final int[] result = { Integer.MIN_VALUE, Integer.MIN_VALUE };
		final CMTrainSignInList list = new CMTrainSignInList(new IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int n) {
			}

			public void OnUpdateDataFinish(int r) {
				result[0] = r;
			}
		}, new IMCommon.IMSimpleResultListener() {
			public void OnRequestFinish(int r) {
				result[1] = r;
			}
		});
		list.GetList();
		waitFor(() -> result[0] != Integer.MIN_VALUE);
		// The first code belongs to another sign-in and gives ENothing. The right code gives
		// ESuccess the first time and EDuplicaterating the second.
		int[] expected = { IMCommon.TResult.ENothing, IMCommon.TResult.ESuccess, IMCommon.TResult.EDuplicaterating };
		String[] codes = { "tr2-si9-0000", "tr1-si1-7Q2K", "tr1-si1-7Q2K" };
		for (int i = 0; i < codes.length; i++) {
			// The slot is reset before each call, so waitFor waits for this call's own answer.
			result[1] = Integer.MIN_VALUE;
			list.SignIn(list.get(0), codes[i]);
			waitFor(() -> result[1] != Integer.MIN_VALUE);
			assertEquals(codes[i], expected[i], result[1]);
		}
		// Only the one successful sign-in is stored, whatever the other two calls did.
		assertEquals(1, server.data.getJSONArray("signins").getJSONObject(0).getJSONArray("signed").length());
	}
}
