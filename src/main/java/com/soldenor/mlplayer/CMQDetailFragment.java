package com.soldenor.mlplayer;

/**
 * A question and its answers. Placeholder until issue 10.
 */
public class CMQDetailFragment extends BaseFragment {
	public static CMQDetailFragment newInstance(String sQuestionID) {
		throw new UnsupportedOperationException("issue 10");
	}
}
