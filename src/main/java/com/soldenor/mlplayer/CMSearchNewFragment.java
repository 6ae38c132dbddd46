package com.soldenor.mlplayer;

/**
 * Course search with tags and a result list. Placeholder until issue 7.
 */
public class CMSearchNewFragment extends BaseFragment {
	public static CMSearchNewFragment newInstance(String sType) {
		throw new UnsupportedOperationException("issue 7");
	}
}
