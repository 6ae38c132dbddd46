package com.soldenor.mlplayer.train;

import android.os.Bundle;

import com.soldenor.mlplayer.BaseFragment;

/**
 * The trainings open for application. Placeholder until issue 11.
 */
public class CMApplyListFragment extends BaseFragment {
	public static CMApplyListFragment newInstance(Bundle args) {
		throw new UnsupportedOperationException("issue 11");
	}
}
