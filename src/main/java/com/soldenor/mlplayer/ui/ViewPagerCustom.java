/*
 * Extends ViewPager with one flag that both touch hooks check before they hand a touch to the
 * pager.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by touch can be turned off with setSwipable(false).
 */
public class ViewPagerCustom extends ViewPager {
	private boolean mSwipable = true;

	public ViewPagerCustom(Context context) {
		super(context);
	}

	public ViewPagerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipable(boolean swipable) {
		mSwipable = swipable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While off, returning false means the pager neither takes touches from its pages nor
		// scrolls, so the pages still get their taps.
		return mSwipable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwipable && super.onTouchEvent(ev);
	}
}
