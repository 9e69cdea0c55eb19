/*
 * Clips the canvas to a circle around the view centre, lets ImageView draw inside it, then
 * restores the canvas so later drawing is not clipped.
 */
package com.crm.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片
 * An ImageView that shows its picture inside the largest circle centred in the view.
 */
public class CircularImage extends ImageView {

	/**
	 * The path is reused across draws so onDraw allocates nothing; reset clears the previous
	 * circle.
	 */
	private final Path clipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// A view with no size has nothing to draw, so clipping and drawing are both skipped.
		if (width == 0 || height == 0) {
			return;
		}
		clipPath.reset();
		// Example: a 100 x 60 view gets a circle centred at (50, 30) with radius 30, so its left
		// and right parts are cut off.
		clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
