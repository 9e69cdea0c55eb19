/*
 * Clips what ImageView.onDraw paints to a rounded rectangle the size of the view. The path and the
 * rectangle are fields, reused on every draw so that drawing allocates nothing.
 */
package com.crm.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 * An ImageView that shows its picture with rounded corners (5 dp).
 */
public class RoundConerImage extends ImageView {

	// 圆角半径（dp）
	private static final float CORNER_RADIUS_DP = 5f;

	/**
	 * Reset and rebuilt on each draw, so a change in the view's size is picked up.
	 */
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundConerImage(Context context) {
		super(context);
	}

	public RoundConerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundConerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Before layout there is no size to clip to, so nothing is drawn.
		if (width == 0 || height == 0) {
			return;
		}
		// Recomputed on every draw; at density 2, 5 dp is 10 px.
		float radius = UnitTransform.dip2px(getContext(), CORNER_RADIUS_DP);
		rect.set(0, 0, width, height);
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving and restoring to this count removes the clip again, so later drawing on the
		// shared canvas is not clipped.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
