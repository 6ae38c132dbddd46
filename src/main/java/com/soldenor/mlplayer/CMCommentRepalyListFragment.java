package com.soldenor.mlplayer;

import android.os.Bundle;

/**
 * A comment and its replies. Placeholder until issue 6.
 */
public class CMCommentRepalyListFragment extends BaseFragment {
	public static CMCommentRepalyListFragment newInstance(Bundle args) {
		throw new UnsupportedOperationException("issue 6");
	}
}
