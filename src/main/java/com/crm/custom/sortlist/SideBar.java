/*
 * Vertical letter index view. onDraw splits the height into 27 equal slices and draws one letter
 * centred in each, highlighting the slice at index choose. dispatchTouchEvent turns each touch y
 * into a slice index and reports only changes of index to the listener and the popup TextView. On
 * finger up or cancel it clears choose, removes the tint and hides the popup. Both the listener
 * and the popup are optional and may be set at any time.
 */
package com.crm.custom.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的A-Z字母索引条，触摸时回调所触字母并在弹出框中显示该字母
 */
public class SideBar extends View {

	/**
	 * 触摸字母改变的回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	// 字母顺序与PinyinComparator一致，"#"在最后
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1; // 当前选中的字母下标，-1为未触摸
	private Paint paint = new Paint();
	private TextView mTextDialog; // 显示当前字母的弹出框

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// 每个字母占同样的高度
		float singleHeight = (float) height / LETTERS.length;
		// Text is capped at 80% of a slice so letters never overlap on a short bar, e.g. height
		// 270 gives slices of 10 and text of 8 px even when 12sp is larger.
		float textSize = Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#00a0f0"));
				paint.setFakeBoldText(true);
			} else {
				paint.setColor(Color.parseColor("#666666"));
			}
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down far enough to centre the glyph in its slice.
			float yPos = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 触摸点在整个高度中的比例乘以字母个数得到字母下标
		final int c = getHeight() > 0 ? (int) (y / getHeight() * LETTERS.length) : -1;

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Example: height 540 and y 100 give 100/540*27 = 5, "F"; dragging below the bar gives
			// 27 or more and is ignored, and repeated moves inside one slice send nothing.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture on this view.
		return true;
	}
}
