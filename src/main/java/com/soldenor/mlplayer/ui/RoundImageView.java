/*
 * Clips the image to the largest circle centred in the view, so a 200×100 view shows a circle of
 * radius 50 at (100, 50).
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to the circle that fits the view.
 */
public class RoundImageView extends ImageView {
	private final Path mClip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		mClip.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getWidth(), getHeight()) / 2.0f,
				Path.Direction.CW);
		// Save and restore confine the clip to this one draw, so later drawing on the same canvas
		// is not cut.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
