/*
 * Counts an exercise's checked answers from the local state CMQuestionhandler keeps under
 * "exercise" and the id: every entry of "answers" with right 1 counts as right, with right 0 as
 * wrong.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Counts of an exercise's answers checked on this device: how many were right, how many wrong.
 */
public class CMExercise {
	public CMExercise() {
	}

	public int GetWrongCountExcise(String sExerciseID) {
		return Count(sExerciseID, 0);
	}

	public int GetRightCountExcise(String sExerciseID) {
		return Count(sExerciseID, 1);
	}

	private static int Count(String sExerciseID, int right) {
		JSONObject answers = CMQuestionhandler.State("exercise", sExerciseID).optJSONObject("answers");
		int n = 0;
		// Without an "answers" object the iterator is null and the count stays 0.
		for (Iterator<String> it = answers == null ? null : answers.keys(); it != null && it.hasNext();) {
			n += answers.optJSONObject(it.next()).optInt("right") == right ? 1 : 0;
		}
		return n;
	}
}
