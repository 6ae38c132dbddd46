package com.soldenor.mlplayer;

/**
 * The about page. Placeholder until issue 13.
 */
public class CMAboutFragment extends BaseFragment {
	public static CMAboutFragment newInstance() {
		throw new UnsupportedOperationException("issue 13");
	}
}
