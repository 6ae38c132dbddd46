package com.soldenor.mlplayer;

/**
 * The courses of one tag. Placeholder until issue 7.
 */
public class TagCourseFragment extends BaseFragment {
	public static TagCourseFragment newInstance(String sMarkTitle, String sMarkID) {
		throw new UnsupportedOperationException("issue 7");
	}
}
