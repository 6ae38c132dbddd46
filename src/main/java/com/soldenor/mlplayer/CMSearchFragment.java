package com.soldenor.mlplayer;

/**
 * Keyword search with a result list. Placeholder until issue 7.
 */
public class CMSearchFragment extends BaseFragment {
	public static CMSearchFragment newInstance(int nType) {
		throw new UnsupportedOperationException("issue 7");
	}
}
