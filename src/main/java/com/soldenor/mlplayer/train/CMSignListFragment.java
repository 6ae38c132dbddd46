package com.soldenor.mlplayer.train;

import android.os.Bundle;

import com.soldenor.mlplayer.BaseFragment;

/**
 * The training sign-ins. Placeholder until issue 11.
 */
public class CMSignListFragment extends BaseFragment {
	public static CMSignListFragment newInstance(Bundle args) {
		throw new UnsupportedOperationException("issue 11");
	}
}
