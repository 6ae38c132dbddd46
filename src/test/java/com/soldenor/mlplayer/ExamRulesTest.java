/*
 * Checks exam grading and the one-attempt rule through the business classes, without screens. take
 * logs a user in, loads paper e1, marks options per question, commits twice and reads the stored
 * score back from the exam list. Both listeners write into mResult and await polls until it leaves
 * Integer.MIN_VALUE, then resets it, so each request must be awaited before the next starts or
 * results would mix.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.MainScreenTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMQuestionhandler;
import com.soldenor.mlplayer.business.IMCommon;

import org.json.JSONArray;
import org.junit.Test;

/** The rules under the exam screens: grading and attempts. */
public class ExamRulesTest extends TestBase {
	/**
	 * Integer.MIN_VALUE means no result yet; both listeners write here, so only one request may be
	 * outstanding at a time.
	 */
	private int mResult;

	private final IMCommon.IMUpdateDataListener mUpdate = new IMCommon.IMUpdateDataListener() {
		// Progress is not needed; only the final result code is checked.
		public void OnUpdateDataProgress(int n) {
		}

		public void OnUpdateDataFinish(int result) {
			mResult = result;
		}
	};

	private final IMCommon.IMSimpleResultListener mSimple = new IMCommon.IMSimpleResultListener() {
		public void OnRequestFinish(int result) {
			mResult = result;
		}
	};

	private int await() throws Exception {
		waitFor(() -> mResult != Integer.MIN_VALUE);
		int r = mResult;
		// Resetting before returning readies the field for the next request.
		mResult = Integer.MIN_VALUE;
		return r;
	}

	/** Takes exam e1 with one option chosen per letter string, e.g. "B", "AC", "A"; answers the score. */
	private int take(String user, String... answers) throws Exception {
		login(user, user + "123");
		// The field starts at 0, which await would take as a finished result, so the marker is set
		// before the first request.
		mResult = Integer.MIN_VALUE;
		CMQuestionhandler paper = new CMQuestionhandler();
		paper.SetListener(mUpdate, mSimple);
		paper.GetPaper("exam", "e1");
		assertEquals(0, await());
		for (int i = 0; i < answers.length; i++) {
			paper.SetCurIndex(i);
			for (char c : answers[i].toCharArray()) {
				// The letter becomes an option index: "AC" marks options 0 and 2 of the current
				// question.
				paper.SetAnswer(c - 'A', true);
			}
		}
		paper.Commit();
		assertEquals(0, await());
		paper.Commit();
		// A second commit is refused with EOutNum, as the single allowed attempt is used.
		assertEquals(IMCommon.TResult.EOutNum, await());
		CMExamList exams = new CMExamList();
		exams.SetListener(mUpdate);
		exams.GetExamById("e1");
		assertEquals(0, await());
		assertTrue(exams.get(0).GetIsComplete());
		return exams.get(0).GetTestscores();
	}

	@Test
	public void gradingGivesHalfForPartlyRightMultipleChoiceAndOneAttempt() throws Exception {
		// Clearing the done list and results for e1 lets any user take it afresh.
		server.data.getJSONArray("exams").getJSONObject(0).put("done", new JSONArray()).remove("results");
		// right single (2), part of the right options (half of 4), wrong judge (0)
		assertEquals(4, take("alice", "B", "A", "B"));
		// wrong single, a wrong option among the right ones (0), right judge (2)
		assertEquals(2, take("bob", "A", "AB", "A"));
		// all right
		server.data.getJSONArray("exams").getJSONObject(0).put("done", new JSONArray()).remove("results");
		assertEquals(8, take("alice", "B", "AC", "A"));
	}
}
