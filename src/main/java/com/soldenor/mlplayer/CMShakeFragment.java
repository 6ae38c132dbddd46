package com.soldenor.mlplayer;

import android.os.Bundle;

/**
 * Shake for a course. Placeholder until issue 7.
 */
public class CMShakeFragment extends BaseFragment {
	public static CMShakeFragment newInstance(Bundle args) {
		throw new UnsupportedOperationException("issue 7");
	}
}
