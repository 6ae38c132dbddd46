package com.soldenor.mlplayer;

import android.os.Bundle;

/**
 * The contacts. Placeholder until issue 12.
 */
public class CMContactsFragment extends BaseFragment {
	public static CMContactsFragment newInstance(Bundle args, int nMode) {
		throw new UnsupportedOperationException("issue 12");
	}
}
