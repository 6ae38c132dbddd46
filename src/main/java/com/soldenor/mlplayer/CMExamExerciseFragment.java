package com.soldenor.mlplayer;

/**
 * Answering an exam or an exercise. Placeholder until issue 8.
 */
public class CMExamExerciseFragment extends BaseFragment {
	public static CMExamExerciseFragment newInstance(int nMode, String sID, String sTitle, int nIndex, int nTime) {
		throw new UnsupportedOperationException("issue 8");
	}
}
