package com.soldenor.mlplayer.train;

import com.soldenor.mlplayer.BaseFragment;

/**
 * My trainings. Placeholder until issue 11.
 */
public class CMMyTrainListFragment extends BaseFragment {
	public static CMMyTrainListFragment newInstance() {
		throw new UnsupportedOperationException("issue 11");
	}

	public static CMMyTrainListFragment newInstance(int nMode) {
		throw new UnsupportedOperationException("issue 11");
	}
}
