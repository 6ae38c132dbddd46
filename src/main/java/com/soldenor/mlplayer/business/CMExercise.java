package com.soldenor.mlplayer.business;

/**
 * Counts of an exercise's answers. Placeholder until issue 8.
 */
public class CMExercise {
	public CMExercise() {
	}

	public int GetWrongCountExcise(String sExerciseID) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int GetRightCountExcise(String sExerciseID) {
		throw new UnsupportedOperationException("issue 8");
	}
}
