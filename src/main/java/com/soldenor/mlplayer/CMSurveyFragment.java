package com.soldenor.mlplayer;

/**
 * Answering a survey. Placeholder until issue 9.
 */
public class CMSurveyFragment extends BaseFragment {
	public static CMSurveyFragment newInstance(String sID, String sTitle) {
		throw new UnsupportedOperationException("issue 9");
	}
}
