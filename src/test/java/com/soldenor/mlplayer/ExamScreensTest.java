/*
 * Walks the exam, exercise, certificate and score screens under Robolectric. Screens are hosted in
 * DetailActivity: open stores the fragment in CMGlobal's detail slot and builds the host with the
 * fragment's hash as an extra, the way a pushed screen arrives, while follow builds a host from
 * whatever intent the previous activity started last. Robolectric starts no activities by itself,
 * so results are handed back with receiveResult and leaving or returning is driven through
 * ActivityController. Timed parts such as the exam countdown run on the main looper's clock, so
 * idleFor moves them on without real waiting.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The exam and exercise jobs through their screens. */
public class ExamScreensTest extends TestBase {
	private static final Class<? extends BaseActivity> HOST = DetailActivity.class;

	/** Shows a fragment as a pushed screen does. */
	private static ActivityController<? extends BaseActivity> open(BaseFragment f) {
		// The fragment must be in place before setup runs the host's creation, which is what reads
		// it.
		CMGlobal.getInstance().mDetailFragment = f;
		return host(new Intent().putExtra("hash", f.hashCode()));
	}

	private static ActivityController<? extends BaseActivity> host(Intent pushed) {
		// The pushed intent is copied and pointed at the host class, so its extras arrive
		// unchanged.
		return Robolectric.buildActivity(HOST, new Intent(pushed).setClass(CMGlobal.mApp, HOST)).setup();
	}

	/** Opens the screen that the activity pushed last. */
	private static ActivityController<? extends BaseActivity> follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue(next != null);
		return host(next);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static LinearLayout options(Activity a) {
		return (LinearLayout) a.findViewById(R.id.linearLayout1);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text "null", so a comparison fails instead
		// of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static BaseActivity examDetail(String id) throws Exception {
		final BaseActivity detail = open(CMSurveyMedelFragment.newInstance(3, id)).get();
		// The title fills in only once the exam or exercise has loaded from the server.
		waitFor(() -> text(detail, R.id.title).length() > 0);
		return detail;
	}

	@Test
	public void examCentreFromHomeWithoutSessionAsksForLogin() throws Exception {
		CMMainUI main = MainScreenTest.launch();
		MainScreenTest.click(main.findViewById(R.id.home_grid), "Exams");
		final DetailActivity categories = MainScreenTest.opened(main);
		// Without a session the category list still loads, and a login dialog appears over it.
		MainScreenTest.tick(() -> MainScreenTest.find(categories, "Safety") != null && MainScreenTest.dialog() != null);
		assertEquals("Exams", text(categories, R.id.titletext));
		// Closing the login dialog closes the category screen too.
		MainScreenTest.dialog().findViewById(R.id.closelogin).performClick();
		assertTrue(categories.isFinishing());
	}

	@Test
	public void examCentreFromHomeListsCategoriesThenExercisesAndExams() throws Exception {
		MainScreenTest.login("alice", "alice123");
		CMMainUI main = MainScreenTest.launch();
		MainScreenTest.click(main.findViewById(R.id.home_grid), "Exams");
		final DetailActivity categories = MainScreenTest.opened(main);
		MainScreenTest.tick(() -> MainScreenTest.find(categories, "Safety") != null);
		MainScreenTest.click(categories, "Product knowledge");
		final DetailActivity centre = MainScreenTest.opened(categories);
		assertEquals("Product knowledge", text(centre, R.id.titletext));
		MainScreenTest.tick(() -> MainScreenTest.find(centre, "Product drill") != null);
		// Each exercise row shows how many of its questions have been answered.
		assertTrue(MainScreenTest.find(centre, "Answered 0 of 3") != null);
		MainScreenTest.click(centre, "Exams");
		MainScreenTest.tick(() -> MainScreenTest.find(centre, "Product basics") != null);
		MainScreenTest.click(centre, "Product basics");
		final DetailActivity detail = MainScreenTest.opened(centre);
		assertEquals("Exam details", text(detail, R.id.titletext));
		assertEquals("Start exam", text(detail, R.id.button));
		// The detail shows how many attempts are required and how many are done.
		assertEquals("Required 3, done 1", text(detail, R.id.need_text));
	}

	@Test
	public void theExamsTabListsCategoriesWithoutBackAndOpensAnExamList() throws Exception {
		MainScreenTest.login("alice", "alice123");
		final CMMainUI main = MainScreenTest.launch();
		MainScreenTest.click(main.findViewById(R.id.menu), "Exams");
		MainScreenTest.tick(() -> MainScreenTest.find(main, "Product knowledge") != null);
		// As a main tab the category list has no back button.
		assertTrue(main.findViewById(R.id.leftbutton).getVisibility() != View.VISIBLE);
		MainScreenTest.click(main, "Product knowledge");
		final DetailActivity centre = MainScreenTest.opened(main);
		MainScreenTest.tick(() -> MainScreenTest.find(centre, "Product drill") != null);
	}

	@Test
	public void takingAnExamWithTheAnswerSheetThenConfirmingSubmits() throws Exception {
		MainScreenTest.login("alice", "alice123");
		final BaseActivity detail = examDetail("e1");
		assertEquals("Duration: 30 min", text(detail, R.id.time_num));
		detail.findViewById(R.id.button).performClick();
		Intent toExam = shadowOf(detail).getNextStartedActivity();
		final BaseActivity exam = host(toExam).get();
		waitFor(() -> options(exam).getChildCount() == 3);
		// Choosing the second option answers the single choice question.
		options(exam).getChildAt(1).performClick();
		exam.findViewById(R.id.butnext).performClick();
		options(exam).getChildAt(0).performClick();
		// The second question allows several options, so both taps stay marked.
		options(exam).getChildAt(2).performClick();
		assertEquals("Answered 2 of 3", text(exam, R.id.butdo));

		exam.findViewById(R.id.rightbutton).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Submitting with an unanswered question asks first, stating how many are open.
		assertEquals("1 questions are not answered yet. Submit anyway?", ((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
		// Cancelling keeps the exam open for the remaining question.
		confirm.findViewById(R.id.cancel_button).performClick();
		exam.findViewById(R.id.butdo).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		TextView summary = (TextView) sheet.findViewById(R.id.exam_textviewone);
		assertEquals("Answered 2 of 3  Time left 30:00", summary.getText().toString());
		// light on the dialog's dark panel
		assertTrue(Color.luminance(summary.getCurrentTextColor()) > 0.5f);
		GridView grid = (GridView) sheet.findViewById(R.id.exam_gridview);
		// Position 2 in the answer sheet jumps to the third question.
		grid.performItemClick(null, 2, 2);
		assertEquals("3/3  Right or wrong", text(exam, R.id.txtcategory));
		options(exam).getChildAt(0).performClick();

		exam.findViewById(R.id.rightbutton).performClick();
		confirm = ShadowDialog.getLatestDialog();
		assertEquals("Submit your answers?", ((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
		confirm.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> exam.isFinishing());
		assertEquals("Your answers have been submitted", toast());
		// The exam's result is handed back to the detail by hand, which makes it reload and show
		// the new score.
		shadowOf(detail).receiveResult(toExam, shadowOf(exam).getResultCode(), null);
		waitFor(() -> text(detail, R.id.need_text).startsWith("Score 8，finished 2"));
		assertEquals("View answers", text(detail, R.id.button));
	}

	@Test
	public void examTimeOutSubmitsAndTheDetailShowsTheScore() throws Exception {
		MainScreenTest.login("alice", "alice123");
		final BaseActivity detail = examDetail("e2");
		assertEquals("Start exam", text(detail, R.id.button));
		detail.findViewById(R.id.button).performClick();
		Intent toExam = shadowOf(detail).getNextStartedActivity();
		final BaseActivity exam = host(toExam).get();
		waitFor(() -> options(exam).getChildCount() == 2);
		assertEquals("1/2  Single choice", text(exam, R.id.txtcategory));
		// Exam e2 allows one minute.
		assertEquals("Time left 01:00", text(exam, R.id.showtime));
		options(exam).getChildAt(0).performClick();
		// Advancing the main looper 59 seconds runs the countdown without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(exam.isFinishing());
		assertEquals("Time left 00:01", text(exam, R.id.showtime));
		// The last second ends the time, and the exam submits the chosen answers by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowToast.showedToast("Time is up, your answers are being submitted"));
		waitFor(() -> exam.isFinishing());
		// A timed-out exam still finishes with RESULT_OK, like a confirmed one.
		assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
		shadowOf(detail).receiveResult(toExam, Activity.RESULT_OK, null);
		waitFor(() -> text(detail, R.id.need_text).startsWith("Score 2，finished 2"));
		assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());
		// The server records the user in the done list of the second exam.
		JSONArray done = server.data.getJSONArray("exams").getJSONObject(1).getJSONArray("done");
		assertEquals("alice", done.getString(0));
	}

	@Test
	public void leavingAnExamKeepsTheQuestionAndTimeForContinuing() throws Exception {
		MainScreenTest.login("alice", "alice123");
		ActivityController<? extends BaseActivity> detailControl = open(CMSurveyMedelFragment.newInstance(3, "e1"));
		final BaseActivity detail = detailControl.get();
		waitFor(() -> text(detail, R.id.button).equals("Start exam"));
		detail.findViewById(R.id.button).performClick();
		ActivityController<? extends BaseActivity> examControl = follow(detail);
		final BaseActivity exam = examControl.get();
		waitFor(() -> options(exam).getChildCount() == 3);
		options(exam).getChildAt(1).performClick();
		exam.findViewById(R.id.butnext).performClick();
		assertEquals("2/3  Multiple choice", text(exam, R.id.txtcategory));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Leaving the exam through the full lifecycle is what saves its progress.
		examControl.pause().stop().destroy();
		// Returning to the detail re-reads the saved state, so its button offers to continue.
		detailControl.pause().resume();
		assertEquals("Continue exam", text(detail, R.id.button));

		detail.findViewById(R.id.button).performClick();
		final BaseActivity again = follow(detail).get();
		waitFor(() -> options(again).getChildCount() == 4);
		assertEquals("2/3  Multiple choice", text(again, R.id.txtcategory));
		// Five seconds were spent before leaving, so 30:00 less 5 seconds remains.
		assertEquals("Time left 29:55", text(again, R.id.showtime));
		again.findViewById(R.id.butlast).performClick();
		// Going back to the first question shows the option chosen before leaving still checked.
		assertTrue(((CompoundButton) options(again).getChildAt(1)).isChecked());

		// kept on this device: a later look at the exam offers to continue it
		final BaseActivity later = examDetail("e1");
		assertEquals("Continue exam", text(later, R.id.button));
	}

	@Test
	public void finishedExamShowsItsAnswersAndRanking() throws Exception {
		MainScreenTest.login("bob", "bob123");
		BaseActivity detail = examDetail("e1");
		assertEquals("Score 4，finished 2026-12-06 10:00", text(detail, R.id.need_text));
		assertEquals("View answers", text(detail, R.id.button));
		detail.findViewById(R.id.button).performClick();
		final BaseActivity review = follow(detail).get();
		waitFor(() -> options(review).getChildCount() == 3);
		assertEquals("Right answer: B", text(review, R.id.rightanswer));
		assertEquals("Right", text(review, R.id.answerjudge));
		// In review the options are shown but cannot be changed.
		assertFalse(options(review).getChildAt(0).isEnabled());
		review.findViewById(R.id.butnext).performClick();
		assertEquals("Right answer: AC", text(review, R.id.rightanswer));
		assertEquals("Wrong", text(review, R.id.answerjudge));

		// The right title button on a finished exam opens its ranking page.
		detail.findViewById(R.id.rightbutton).performClick();
		follow(detail);
		CMWmlFragment rank = (CMWmlFragment) CMGlobal.getInstance().mDetailFragment;
		assertTrue(rank.getArguments().getString("cUrl").contains("rank.html?sid="));
	}

	@Test
	public void exercisePracticeShowsRightAnswersAndWrongQuestionsCanBeRedone() throws Exception {
		MainScreenTest.login("alice", "alice123");
		ActivityController<? extends BaseActivity> detailControl = open(CMSurveyMedelFragment.newInstance(2, "x1"));
		final BaseActivity detail = detailControl.get();
		waitFor(() -> text(detail, R.id.button).equals("Start exercise"));
		assertEquals("Answered 0 of 3，correct 0.00%", text(detail, R.id.need_text));
		detail.findViewById(R.id.rightbutton).performClick();
		// The right title button lists wrong questions, and with none it only shows a toast.
		assertEquals("No wrong answers yet", toast());

		detail.findViewById(R.id.button).performClick();
		ActivityController<? extends BaseActivity> practiceControl = follow(detail);
		final BaseActivity practice = practiceControl.get();
		waitFor(() -> options(practice).getChildCount() == 3);
		options(practice).getChildAt(0).performClick();
		// A single choice answer is judged at once, showing the right answer.
		assertEquals("Right answer: B", text(practice, R.id.rightanswer));
		assertEquals("Wrong", text(practice, R.id.answerjudge));
		practice.findViewById(R.id.butnext).performClick();
		options(practice).getChildAt(0).performClick();
		options(practice).getChildAt(2).performClick();
		// A multiple choice answer is not judged until butdo confirms it.
		assertEquals(View.GONE, practice.findViewById(R.id.rightanswer).getVisibility());
		practice.findViewById(R.id.butdo).performClick();
		assertEquals("Right", text(practice, R.id.answerjudge));
		practiceControl.pause().stop().destroy();
		detailControl.pause().resume();
		// Two answered and one of them right gives 50.00%, and the one wrong answer is counted.
		assertEquals("Answered 2 of 3，correct 50.00%", text(detail, R.id.need_text));
		assertEquals("1", text(detail, R.id.wrongtext));
		assertEquals("Practise again", text(detail, R.id.button));

		// practising again starts open, and the kept answers still count
		detail.findViewById(R.id.button).performClick();
		ActivityController<? extends BaseActivity> againControl = follow(detail);
		final BaseActivity again = againControl.get();
		waitFor(() -> options(again).getChildCount() == 3);
		// Practising again resumes at the question after the last answered one, with nothing
		// checked.
		assertEquals("2/3  Multiple choice", text(again, R.id.txtcategory));
		assertTrue(options(again).getChildAt(0).isEnabled());
		assertFalse(((CompoundButton) options(again).getChildAt(0)).isChecked());
		againControl.pause().stop().destroy();
		detailControl.pause().resume();
		// Leaving the repeat without answering leaves the earlier count and rate as they were.
		assertEquals("Answered 2 of 3，correct 50.00%", text(detail, R.id.need_text));

		detail.findViewById(R.id.rightbutton).performClick();
		Intent toWrong = shadowOf(detail).getNextStartedActivity();
		final BaseActivity wrong = host(toWrong).get();
		waitFor(() -> options(wrong).getChildCount() == 3);
		// The wrong questions screen holds only the one question answered wrongly.
		assertEquals("1/1  Single choice", text(wrong, R.id.txtcategory));
		assertTrue(options(wrong).getChildAt(1).isEnabled());
		options(wrong).getChildAt(1).performClick();
		assertEquals("Right", text(wrong, R.id.answerjudge));
		// Even a cancelled result makes the detail recount; the redone question is now right, so
		// the wrong count is hidden.
		shadowOf(detail).receiveResult(toWrong, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, detail.findViewById(R.id.wrongtext).getVisibility());
	}

	private void query(final BaseActivity a, String text) throws Exception {
		// Clearing the toast first stops an earlier toast from satisfying the wait below.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.usercard_info)).setText(text);
		a.findViewById(R.id.begin_query).performClick();
		// Peeking leaves the started intent in place, so follow can still read it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
	}

	@Test
	public void certificateQueryFromHomeChecksTheNumberAndOpensTheResult() throws Exception {
		MainScreenTest.login("alice", "alice123");
		CMMainUI main = MainScreenTest.launch();
		MainScreenTest.click(main.findViewById(R.id.home_grid), "Certificates");
		BaseActivity q = MainScreenTest.opened(main);
		assertEquals("Certificates", text(q, R.id.titletext));
		query(q, "");
		assertEquals("Please enter a number", toast());
		query(q, "  ");
		// Blank text counts as entered but is rejected as not valid.
		assertEquals("The number is not valid", toast());
		query(q, "110101199001011235");
		// A well-formed number with no record gives Nothing found.
		assertEquals("Nothing found", toast());
		query(q, "11010119900101123X");
		// The second number, differing in its last character, has a record and opens the result
		// page.
		follow(q);
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMWmlMycenterFragment);
		assertTrue(CMGlobal.getInstance().mDetailFragment.getArguments().getString("cUrl").contains("certificate.html"));
	}

	@Test
	public void scoreQueryFromHomeByKind() throws Exception {
		MainScreenTest.login("alice", "alice123");
		CMMainUI main = MainScreenTest.launch();
		MainScreenTest.click(main.findViewById(R.id.home_grid), "Scores");
		BaseActivity kinds = MainScreenTest.opened(main);
		assertEquals("Scores", text(kinds, R.id.titletext));
		ListView list = (ListView) kinds.findViewById(R.id.score_list);
		// Position 1 is the second kind in the list, the continuing education query.
		list.performItemClick(null, 1, 1);
		BaseActivity q = follow(kinds).get();
		assertEquals("Continuing education", text(q, R.id.titletext));
		query(q, "11010119900101123X");
		// The same number that has a certificate has no score of this kind.
		assertEquals("Nothing found", toast());
		// The first kind finds a score for that number and opens the score page.
		list.performItemClick(null, 0, 0);
		q = follow(kinds).get();
		query(q, "11010119900101123X");
		follow(q);
		assertTrue(CMGlobal.getInstance().mDetailFragment.getArguments().getString("cUrl").contains("score.html"));
	}
}
