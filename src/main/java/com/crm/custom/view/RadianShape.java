/*
 * Drawable that fills its bounds with one color as a rounded rectangle, using itemRadian as both
 * corner radii. The Shape is built once in the constructor and reads its width and height on every
 * draw, so it follows size changes.
 */
package com.crm.custom.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class RadianShape extends ShapeDrawable{

	public RadianShape (float itemRadian, int color){
		initView(itemRadian, color);
	}
	
	private void initView(final float radian, final int color){
		Shape shape = new Shape() {
			
			@Override
			public void draw(Canvas canvas, Paint paint) {
				float width = this.getWidth();
				float height = this.getHeight();
				paint.setAntiAlias(true);
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				RectF rectF = new RectF(0, 0, width, height);
				canvas.drawRoundRect(rectF, radian, radian, paint);
			}
		};
		this.setShape(shape);
	}
	
}
