package com.soldenor.mlplayer;

/**
 * The questions and answers. Placeholder until issue 10.
 */
public class CMQAListFragment extends BaseFragment {
	public static CMQAListFragment newInstance(int nType, String sCategoryID, String sTitle) {
		throw new UnsupportedOperationException("issue 10");
	}
}
