/*
 * Builds a row of text tabs from a ViewPager's adapter and keeps the two in step both ways. A tab
 * tap sets the pager's current item, and the pager's page-selected callback calls select, which
 * recolours the tabs, scrolls the chosen one to the middle and redraws. select and onDraw share
 * mCurrentPosition and mIndicatorColor. The tab list is built only in setViewPager.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager: one text tab per page title, a line under the tab of the current page;
 * a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int TEXT_COLOR = 0xFF666666;

	private final LinearLayout mTabsContainer;
	private ViewPager mPager = null;
	private int mCurrentPosition = 0;
	private int mIndicatorColor = 0xFF666666;
	private final int mIndicatorHeight;
	private final int mTabPadding;
	private final Paint mPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the underline would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mTabPadding = (int) (12 * density);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any page-change listener the pager already had, so a swipe also moves the
		// highlight.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds every tab from the adapter as it is now; it needs mPager set, and a pager with no
	 * adapter gives an empty strip.
	 */
	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// With fill-viewport on, weight 1 shares leftover width equally; tabs wider than the
			// strip keep their text width and the row scrolls.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1.0f));
		}
		select(mPager.getCurrentItem());
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		select(mCurrentPosition);
	}

	private void select(int position) {
		mCurrentPosition = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? mIndicatorColor : TEXT_COLOR);
		}
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Puts the tab's centre at the strip's centre: tab left 300, tab width 100 and strip
			// width 400 give 300 - (400 - 100) / 2 = 150, so the tab shows from 150 to 250.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab != null) {
			mPaint.setColor(mIndicatorColor);
			canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mPaint);
		}
	}
}
