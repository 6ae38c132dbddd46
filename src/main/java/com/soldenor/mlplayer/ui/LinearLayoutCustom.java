/*
 * Feeds every touch that passes through onInterceptTouchEvent to a GestureDetector, so it sees
 * gestures aimed at its children without taking them. A fling counts only when it moves right by
 * more than 100 dp, and by more horizontally than vertically.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its OnFlingListener of a left-to-right fling (OnFling(2)) over it, while its
 * children still get their touches.
 */
public class LinearLayoutCustom extends LinearLayout {
	private OnFlingListener mListener = null;
	private final GestureDetector mDetector;

	public LinearLayoutCustom(Context context) {
		this(context, null);
	}

	public LinearLayoutCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted to pixels by screen density. Example: at density 3 the threshold is 300 px.
		final float minDistance = 100 * context.getResources().getDisplayMetrics().density;
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// With no listener or no start event, nothing is reported.
				if (mListener == null || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (dx > minDistance && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					mListener.OnFling(2);
					return true;
				}
				return false;
			}
		});
	}

	public void setOnFlingListener(OnFlingListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		// The superclass result is returned unchanged, so the detector only watches and never
		// takes a gesture from the children.
		return super.onInterceptTouchEvent(ev);
	}
}
