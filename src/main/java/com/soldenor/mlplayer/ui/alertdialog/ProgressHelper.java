/*
 * Stores the bar colour and pushes it to the wheel whenever either the colour or the wheel is set,
 * so the order of these two calls never matters.
 */
package com.soldenor.mlplayer.ui.alertdialog;

import android.content.Context;

/**
 * Keeps the look of a ProgressWheel, also while the wheel is not yet there.
 */
public class ProgressHelper {
	private ProgressWheel mProgressWheel = null;
	private int mBarColor;

	public ProgressHelper(Context context) {
		mBarColor = 0xFF2F7FCF;
	}

	public void setProgressWheel(ProgressWheel wheel) {
		mProgressWheel = wheel;
		if (mProgressWheel != null) {
			mProgressWheel.setBarColor(mBarColor);
		}
	}

	public void setBarColor(int color) {
		mBarColor = color;
		if (mProgressWheel != null) {
			mProgressWheel.setBarColor(color);
		}
	}
}
