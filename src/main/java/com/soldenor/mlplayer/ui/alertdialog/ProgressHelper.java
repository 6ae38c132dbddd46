package com.soldenor.mlplayer.ui.alertdialog;

import android.content.Context;

/**
 * Drives a ProgressWheel. Placeholder until issue 4.
 */
public class ProgressHelper {
	public ProgressHelper(Context context) {
	}

	public void setProgressWheel(ProgressWheel wheel) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setBarColor(int color) {
		throw new UnsupportedOperationException("issue 4");
	}
}
