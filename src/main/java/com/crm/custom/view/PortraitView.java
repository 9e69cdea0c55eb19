/*
 * ImageView that, after a show method, draws its own content: each show method stores a drawable,
 * label, radius and text size, sets mode and invalidates. onDraw fills the padded content box with
 * a bitmap through a centre-cropped shader, with any other drawable clipped to a rounded rect, or,
 * in label mode with no drawable, with a flat colour, and then writes the label on top. Calling
 * setImageDrawable or setImageResource from outside returns to MODE_NONE and normal ImageView
 * drawing.
 */
package com.crm.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 用户头像控件：显示圆角（圆角半径足够大时为圆形）的头像图片，
 * 或者在纯色圆角底（或默认头像图片）上显示名字标签。
 * 半径单位为dp，文字大小单位为sp。没有调用show方法时按普通ImageView显示。
 */
@SuppressLint("AppCompatCustomView")
public class PortraitView extends ImageView {

	private static final int MODE_NONE = 0; // 普通ImageView
	private static final int MODE_IMAGE = 1; // 头像图片
	private static final int MODE_LABEL = 2; // 名字标签

	private int mode = MODE_NONE;
	private Drawable portrait; // 头像图片或标签的底图
	private int labelColor; // 标签的底色（无底图时）
	private String label;
	private float radius; // 圆角半径，dp
	private float textSize; // 标签文字大小，sp

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Path clipPath = new Path();
	private final Matrix shaderMatrix = new Matrix();

	public PortraitView(Context context) {
		super(context);
	}

	public PortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PortraitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示头像图片
	 * @param bitmap 头像
	 * @param radius 圆角半径(dp)
	 */
	public void showImagePortrait(Bitmap bitmap, float radius) {
		// Calls ImageView's own setter, bypassing the override below so mode is not reset, and
		// clears any image set earlier.
		super.setImageDrawable(null);
		// A null bitmap leaves portrait null, and in image mode onDraw then draws nothing.
		this.portrait = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
		this.radius = radius;
		this.label = null;
		this.mode = MODE_IMAGE;
		invalidate();
	}

	/**
	 * 显示资源图片作为头像
	 * @param resId 图片资源id
	 * @param radius 圆角半径(dp)，0为直角
	 */
	@SuppressWarnings("deprecation")
	public void showImagePortrait(int resId, int radius) {
		super.setImageDrawable(null);
		this.portrait = getResources().getDrawable(resId);
		this.radius = radius;
		this.label = null;
		this.mode = MODE_IMAGE;
		invalidate();
	}

	/**
	 * 在纯色圆角底上显示名字标签
	 * @param label 标签文字
	 * @param color 底色(ARGB)
	 * @param radius 圆角半径(dp)
	 * @param textSize 文字大小(sp)
	 */
	public void showLabelPortrait(String label, int color, float radius, float textSize) {
		super.setImageDrawable(null);
		this.portrait = null;
		this.labelColor = color;
		this.label = label;
		this.radius = radius;
		this.textSize = textSize;
		this.mode = MODE_LABEL;
		invalidate();
	}

	/**
	 * 在默认头像图片上显示名字标签
	 * @param label 标签文字
	 * @param resId 底图资源id
	 * @param textSize 文字大小(sp)
	 */
	@SuppressWarnings("deprecation")
	public void showLabelPortrait(String label, int resId, float textSize) {
		super.setImageDrawable(null);
		this.portrait = getResources().getDrawable(resId);
		this.label = label;
		// Radius 0 means square corners for the default image.
		this.radius = 0;
		this.textSize = textSize;
		this.mode = MODE_LABEL;
		invalidate();
	}

	/**
	 * 直接设置图片时恢复为普通ImageView
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Reset before delegating so onDraw goes straight to the ImageView path.
		mode = MODE_NONE;
		portrait = null;
		label = null;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		mode = MODE_NONE;
		portrait = null;
		label = null;
		super.setImageResource(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mode == MODE_NONE) {
			super.onDraw(canvas);
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		// Nothing to draw before layout or when padding takes up the whole view.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Example: a 48 by 48 px box with radius 30dp at density 2 gives 60 px, capped to 24,
		// which draws a circle.
		rect.set(left, top, left + width, top + height);
		// 圆角半径不超过短边的一半，此时为圆形
		float r = Math.min(dp2px(radius), Math.min(width, height) / 2f);

		// Bitmaps go through a shader for centre-crop scaling; other drawables are stretched to
		// the box and clipped.
		if (portrait instanceof BitmapDrawable && ((BitmapDrawable) portrait).getBitmap() != null) {
			drawBitmap(canvas, ((BitmapDrawable) portrait).getBitmap(), r);
		} else if (portrait != null) {
			// save and restore keep the clip from affecting the label drawn afterwards.
			canvas.save();
			clipPath.reset();
			clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
			canvas.clipPath(clipPath);
			portrait.setBounds(left, top, left + width, top + height);
			portrait.draw(canvas);
			canvas.restore();
		} else if (mode == MODE_LABEL) {
			// Clears any shader left on the shared paint before the flat fill.
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(labelColor);
			canvas.drawRoundRect(rect, r, r, paint);
		}

		if (mode == MODE_LABEL && label != null && label.length() > 0) {
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
					getResources().getDisplayMetrics()));
			textPaint.setTextAlign(Paint.Align.CENTER);
			float x = rect.centerX();
			// Same vertical centring as SideBar: subtracting half of descent plus ascent puts the
			// text's middle at the box centre.
			float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(label, x, y, textPaint);
		}
	}

	/**
	 * 按centerCrop方式把图片铺满控件并裁成圆角
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, float r) {
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// Centre-crop: the larger scale covers the box, e.g. box 100 by 100 and bitmap 200 by 100
		// give scale 1 and a shift of -50, so 50 px are cut from each side.
		float scale = Math.max(rect.width() / bw, rect.height() / bh);
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(rect.left + (rect.width() - bw * scale) / 2f,
				rect.top + (rect.height() - bh * scale) / 2f);
		shader.setLocalMatrix(shaderMatrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawRoundRect(rect, r, r, paint);
		// Removed after drawing so the paint holds no reference to this bitmap.
		paint.setShader(null);
	}

	private float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
