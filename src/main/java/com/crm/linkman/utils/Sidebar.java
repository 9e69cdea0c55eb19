/*
 * Vertical letter index drawn beside a list. The 27 labels share the view height equally, and a
 * touch or drag maps its y position to one label. scrollToLetter looks that label up in the list
 * adapter's sections and selects the section's first row. Nothing scrolls until setListView has
 * been called.
 */
package com.crm.linkman.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 列表右侧的字母条：按住或滑到一个字母，列表跳到这个字母分组的第一行。分组由列表的adapter（SectionIndexer）给出
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint;
	private ListView listView;

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#8c8c8c"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
	}

	/**
	 * @param listType 调用方的列表类别（选择联系人为3）；分组总是取自adapter，与类别无关
	 */
	public void setListView(ListView listView, int listType) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline centres each label in its slot. With a height of 540 px each slot is 20
			// px, and a 10 px text size puts the first baseline at 20 - 5 = 15.
			canvas.drawText(LETTERS[i], x, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// The slot index is y as a fraction of the height, times 27; with height 540, y = 100
			// gives 5, which is "F". Drags far enough past either edge give an index outside 0..26
			// and are skipped, but the event is still consumed so the drag keeps being tracked.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			if (index >= 0 && index < LETTERS.length) {
				scrollToLetter(LETTERS[index]);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 列表跳到这个字母分组的第一行；adapter没有这个分组时不动
	 */
	private void scrollToLetter(String letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		int headerCount = 0;
		// When the list has header views, its adapter is a wrapper. The real adapter is unwrapped
		// for its sections, and the header count is added to the section position because
		// setSelection counts headers.
		if (adapter instanceof HeaderViewListAdapter) {
			headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// Sections are compared by their string form, and the first match wins.
			if (letter.equals(String.valueOf(sections[i]))) {
				listView.setSelection(indexer.getPositionForSection(i) + headerCount);
				return;
			}
		}
	}
}
