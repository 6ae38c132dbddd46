package com.soldenor.mlplayer;

import android.os.Bundle;

/**
 * The score query categories. Placeholder until issue 8.
 */
public class CMScoreListFragment extends BaseFragment {
	public static CMScoreListFragment newInstance(Bundle args) {
		throw new UnsupportedOperationException("issue 8");
	}
}
