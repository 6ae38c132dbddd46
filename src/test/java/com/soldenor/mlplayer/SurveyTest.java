/*
 * Drives the survey screens against the per-test server and checks both what the screens show and
 * what the server stored. Each screen is reached by taking the intent the previous activity
 * started and building a DetailActivity from it by hand, because Robolectric records started
 * activities without running them. Results travel back the same way, forwarded with receiveResult.
 * The helpers read views by id and the latest toast, and waiting is left to tick from
 * MainScreenTest.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The survey jobs through their screens: the list, a survey's detail, answering and submitting. */
@Config(qualifiers = "h1000dp")
public class SurveyTest extends TestBase {

	/**
	 * Pops the next intent Robolectric recorded for this activity. The test fails here if the last
	 * click started nothing.
	 */
	private static Intent next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private static DetailActivity host(Intent pushed) throws Exception {
		// The activity is built and set up straight away. The condition given to tick always
		// holds, so no particular view is awaited here.
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, pushed).setup().get();
		tick(() -> true);
		return a;
	}

	/** The survey's detail as the link ulp://gotosurvey=ID opens it. */
	private static DetailActivity detailById(String id) throws Exception {
		CMSurveyMedelFragment f = CMSurveyMedelFragment.newInstance(1, id);
		// The fragment goes into the global field before host sets up the activity. The intent
		// carries only the fragment's hashCode under "hash".
		CMGlobal.getInstance().mDetailFragment = f;
		final DetailActivity detail = host(new Intent(CMGlobal.mApp, DetailActivity.class).putExtra("hash", f.hashCode()));
		// Returns once the title shows some text, so callers can read the loaded survey's fields
		// at once.
		tick(() -> text(detail, R.id.title).length() > 0);
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static LinearLayout options(Activity a) {
		return (LinearLayout) a.findViewById(R.id.linearLayout1);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null", so equals checks on the
		// result never meet a null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void surveyTabAsksForLoginThenListsTheSurveys() throws Exception {
		final CMMainUI main = launch();
		click(main, "Surveys");
		// Without a login, the Surveys tab shows both the login dialog and the firstlogin toast.
		// The test waits for both before typing.
		tick(() -> dialog() != null && main.getString(R.string.firstlogin).equals(toast()));
		Dialog d = dialog();
		type(d, "alice", "alice123");
		d.findViewById(R.id.user_login).performClick();
		tick(() -> find(main, "Canteen satisfaction") != null);
		assertNotNull(find(main, "Invited 3, completed 1"));
		assertNotNull(find(main, "Training needs"));
	}

	@Test
	public void aSurveyFromTheAppCentreIsAnsweredAndSubmittedAndTheListShowsItDone() throws Exception {
		login("alice", "alice123");
		CMMainUI main = launch();
		click(main, "Apps");
		click(main, "Surveys");
		final DetailActivity list = opened(main);
		tick(() -> find(list, "Canteen satisfaction") != null);
		click(list, "Canteen satisfaction");
		Intent toDetail = next(list);
		DetailActivity detail = host(toDetail);
		assertEquals("Surveys", text(detail, R.id.titletext));
		assertEquals("Invited 3, completed 1", text(detail, R.id.need_text));
		assertEquals("Ends:  2099-12-31", text(detail, R.id.category_text));
		assertEquals("Description: Tell us what you think of the canteen.", text(detail, R.id.introduce_text));

		click(detail, "Start survey");
		Intent toSurvey = next(detail);
		final DetailActivity survey = host(toSurvey);
		tick(() -> options(survey).getChildCount() == 3);
		assertEquals("Canteen satisfaction", text(survey, R.id.titletext));
		assertEquals("1/3  Single choice", text(survey, R.id.txtcategory));
		// On a single-choice question, clicking the second option unchecks the first, so option
		// index 1 is stored as "B".
		options(survey).getChildAt(0).performClick();
		options(survey).getChildAt(1).performClick();
		assertFalse(((CompoundButton) options(survey).getChildAt(0)).isChecked());
		survey.findViewById(R.id.butnext).performClick();
		assertEquals("2/3  Multiple choice", text(survey, R.id.txtcategory));
		// On the multiple-choice question, indexes 0 and 2 are both kept and stored together as
		// "AC".
		options(survey).getChildAt(0).performClick();
		options(survey).getChildAt(2).performClick();
		survey.findViewById(R.id.butnext).performClick();
		assertEquals("What should change?", text(survey, R.id.txtquestion));
		assertEquals(View.VISIBLE, survey.findViewById(R.id.edtanswer).getVisibility());
		assertEquals("Submit", text(survey, R.id.butnext));
		((EditText) survey.findViewById(R.id.edtanswer)).setText("Open earlier");
		survey.findViewById(R.id.butnext).performClick();
		// Submitting does not send at once. It opens a confirmation dialog, and only its confirm
		// button finishes the survey.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Submit your answers to this survey?", ((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
		confirm.findViewById(R.id.confirm_button).performClick();
		tick(() -> survey.isFinishing());
		assertEquals("Your answers have been submitted", toast());

		// The survey's result code is handed to the detail screen, which then finishes. The detail
		// screen's result code is handed to the list, whose count moves from completed 1 to
		// completed 2.
		shadowOf(detail).receiveResult(toSurvey, shadowOf(survey).getResultCode(), null);
		assertTrue(detail.isFinishing());
		shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
		tick(() -> find(list, "Invited 3, completed 2") != null);
		JSONObject s1 = server.data.getJSONArray("surveys").getJSONObject(0);
		// Alice is stored at index 1 of completed and of answers, after the one entry the data
		// already held.
		assertEquals("alice", s1.getJSONArray("completed").getString(1));
		JSONObject mine = s1.getJSONArray("answers").getJSONObject(1);
		assertEquals("alice", mine.getString("user"));
		assertEquals("B", mine.getJSONObject("answers").getString("sq1"));
		assertEquals("AC", mine.getJSONObject("answers").getString("sq2"));
		assertEquals("Open earlier", mine.getJSONObject("answers").getString("sq3"));
	}

	@Test
	public void anUnansweredQuestionKeepsTheSurveyThere() throws Exception {
		login("alice", "alice123");
		DetailActivity detail = detailById("s2");
		assertEquals("Training needs", text(detail, R.id.title));
		assertEquals("Invited 3, completed 0", text(detail, R.id.need_text));
		click(detail, "Start survey");
		final DetailActivity survey = host(next(detail));
		tick(() -> options(survey).getChildCount() == 3);
		// Going back from the first question only shows a toast. Going forward without an answer
		// stays on 1/2.
		survey.findViewById(R.id.butlast).performClick();
		assertEquals("This is the first question", toast());
		survey.findViewById(R.id.butnext).performClick();
		assertEquals("Please answer this question first", toast());
		assertEquals("1/2  Multiple choice", text(survey, R.id.txtcategory));
		options(survey).getChildAt(1).performClick();
		survey.findViewById(R.id.butnext).performClick();
		assertEquals("2/2  Your answer", text(survey, R.id.txtcategory));
		// Clears the earlier toast, so the next assertion cannot pass on the identical text shown
		// before.
		ShadowToast.reset();
		survey.findViewById(R.id.butnext).performClick();
		assertEquals("Please answer this question first", toast());
		assertEquals("2/2  Your answer", text(survey, R.id.txtcategory));
		survey.findViewById(R.id.butlast).performClick();
		// Going back to question 1 keeps the option chosen earlier.
		assertTrue(((CompoundButton) options(survey).getChildAt(1)).isChecked());
	}

	@Test
	public void aCompletedSurveyNoLongerOpensForAnswering() throws Exception {
		login("bob", "bob123");
		DetailActivity detail = detailById("s1");
		assertEquals("Invited 3, completed 1", text(detail, R.id.need_text));
		click(detail, "Start survey");
		DetailActivity survey = host(next(detail));
		// Bob has already completed s1, so the answering screen finishes on its own with a toast.
		// The server still holds exactly one set of answers.
		tick(() -> survey.isFinishing());
		assertEquals("You have completed this survey", toast());
		assertEquals(1, server.data.getJSONArray("surveys").getJSONObject(0).getJSONArray("answers").length());
	}
}
