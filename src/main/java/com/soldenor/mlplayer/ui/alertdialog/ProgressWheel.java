/*
 * Draws a full rim circle and a 90-degree bar arc whose start angle moves on by elapsed time times
 * speed. Each frame invalidates itself while the view is visible, so drawing alone drives the
 * animation. The last frame time goes back to zero on every visibility change.
 */
package com.soldenor.mlplayer.ui.alertdialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.soldenor.jwdg.R;

/**
 * A spinning arc over a rim, drawn while the view is shown.
 */
public class ProgressWheel extends View {
	private int mBarColor = 0xFF2F7FCF;
	private int mRimColor = 0x00000000;
	private int mBarWidth;
	private int mRimWidth;
	private int mCircleRadius;
	private float mSpinSpeed = 230.0f;	// 度/秒

	private final Paint mBarPaint = new Paint();
	private final Paint mRimPaint = new Paint();
	private final RectF mCircle = new RectF();
	private long mLastTime = 0;
	private float mAngle = 0;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mBarColor = a.getColor(R.styleable.ProgressWheel_barColor, mBarColor);
		mRimColor = a.getColor(R.styleable.ProgressWheel_rimColor, mRimColor);
		mBarWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, (int) (4 * density));
		mRimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, (int) (4 * density));
		mCircleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_circleRadius, (int) (20 * density));
		// The attribute counts turns per second: the default 0.64 × 360 gives 230.4 degrees per
		// second.
		mSpinSpeed = a.getFloat(R.styleable.ProgressWheel_spinSpeed, 0.64f) * 360.0f;
		a.recycle();
		setupPaints();
	}

	/**
	 * The paints hold their own colour and width, so this must run again after any of these fields
	 * changes.
	 */
	private void setupPaints() {
		mBarPaint.setColor(mBarColor);
		mBarPaint.setAntiAlias(true);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);
		mRimPaint.setColor(mRimColor);
		mRimPaint.setAntiAlias(true);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);
	}

	public void setBarColor(int barColor) {
		mBarColor = barColor;
		setupPaints();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// The radius is the smaller of the set radius and half of (inner square minus bar width),
		// which keeps the stroke inside. A 100×60 view with padding 10 at density 1 has size 40
		// and radius min(20, (40 - 4) / 2) = 18.
		float radius = Math.min(mCircleRadius, (size - mBarWidth) / 2.0f);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mCircle, 360, 360, false, mRimPaint);

		long now = SystemClock.uptimeMillis();
		// Without a previous frame there is no elapsed time, so the angle stays put instead of
		// jumping.
		if (mLastTime != 0) {
			// At 230.4 degrees per second, a 16 ms frame moves the bar about 3.7 degrees.
			mAngle = (mAngle + (now - mLastTime) * mSpinSpeed / 1000.0f) % 360;
		}
		mLastTime = now;
		canvas.drawArc(mCircle, mAngle - 90, 90, false, mBarPaint);
		if (getVisibility() == VISIBLE) {
			invalidate();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Otherwise the time spent hidden would count as one huge step on the next frame.
		mLastTime = 0;
	}
}
