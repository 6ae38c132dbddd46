package com.soldenor.mlplayer.hudong;

import android.os.Bundle;

import com.soldenor.mlplayer.BaseFragment;

/**
 * The interaction tab (mode 0) and the chat picker of a share (mode 1). Placeholder until issue 12.
 */
public class CMInteractiveFragment extends BaseFragment {
	public static CMInteractiveFragment newInstance(int mode, Bundle args) {
		throw new UnsupportedOperationException("issue 12");
	}
}
