package com.soldenor.mlplayer.ui.alertdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning progress wheel. Placeholder until issue 4.
 */
public class ProgressWheel extends View {
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
