package com.soldenor.mlplayer;

/**
 * The course found by a shake. Placeholder until issue 7.
 */
public class CMShakeCourseFragment extends BaseFragment {
	public static CMShakeCourseFragment newInstance() {
		throw new UnsupportedOperationException("issue 7");
	}
}
