package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The tabs of a ViewPager. Placeholder until issue 4.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setIndicatorColor(int color) {
		throw new UnsupportedOperationException("issue 4");
	}
}
