/*
 * Horizontal tab row tied to one ViewPager. setViewPager, which needs the pager's adapter set
 * first, builds a TextView per page and registers PageListener; from then on pager callbacks
 * update currentPosition, currentPositionOffset and selectedPosition, scroll the strip and
 * invalidate. onDraw reads that shared state to draw the underline, an indicator blended between
 * two tabs, and the dividers. Style setters may run before or after binding, since
 * notifyDataSetChanged reapplies the stored values to the new tabs.
 */
package com.crm.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：每页一个标签（标题取自适配器的getPageTitle），点击标签切换页面，
 * 选中标签下方的指示线随页面滑动移动。底部画一条横线，标签之间画分割线。
 * 尺寸参数单位均为像素。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private final PageListener pageListener = new PageListener();

	private int tabCount;
	private int currentPosition = 0; // 滑动中左侧的页面
	private float currentPositionOffset = 0f; // 滑动偏移 0~1
	private int selectedPosition = 0; // 选中的页面
	/**
	 * Tracked so onPageSelected can tell a drag or settle from a jump with no scrolling.
	 */
	private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	/**
	 * ARGB ints; an alpha of 0x1A is about 10% opacity.
	 */
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false; // 标签是否平分整个宽度

	/**
	 * Pixels left of the target tab kept in view when scrolling, so the previous tab stays partly
	 * visible.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int underlineLeftPadding = 0;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;

	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	private int tabBackgroundResId = 0; // 0为无背景

	/**
	 * Last value passed to scrollTo, used to skip repeat scrolls to the same place.
	 */
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets the container stretch to full width, which weighted tabs need when
		// shouldExpand is true.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the lines would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		scrollOffset = dip2px(52);
		indicatorHeight = dip2px(8);
		underlineHeight = dip2px(2);
		dividerPadding = dip2px(12);
		tabPadding = dip2px(24);
		dividerWidth = dip2px(1);
		// Stored in pixels and applied with COMPLEX_UNIT_PX, matching setTextSize, which also
		// takes pixels.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * 绑定ViewPager，按其适配器的页面生成标签
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Throws IllegalStateException before any listener is added or tab built.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * 重新生成所有标签
	 */
	private void notifyDataSetChanged() {
		// Cleared first so a rebuild does not append to the old tabs.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTextTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();

		// Tab left edges are known only after layout, so the initial scroll waits for one global
		// layout and then removes its own listener.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching pages here goes through PageListener, which moves the indicator and
				// updates text colours.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, layoutParamsForTab());
	}

	private LinearLayout.LayoutParams layoutParamsForTab() {
		if (shouldExpand) {
			// Zero width with weight 1 shares the container width equally among the tabs.
			return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		}
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 按当前设置刷新每个标签的背景、文字大小和颜色
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (tabBackgroundResId != 0) {
				v.setBackgroundResource(tabBackgroundResId);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			// Reapplying params here is how setShouldExpand reaches tabs that already exist.
			v.setLayoutParams(layoutParamsForTab());
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Ignores positions with no tab, e.g. before the tabs are built.
		if (tabCount == 0 || position >= tabCount) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Example: tab left 300, offset 40 and scrollOffset 78 give scrollX 262; the first tab at
		// rest scrolls to exactly 0 instead of a negative value.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 底部横线
		rectPaint.setColor(underlineColor);
		// Drawn in content coordinates across the container width, so the line scrolls along with
		// the tabs.
		canvas.drawRect(underlineLeftPadding, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 指示线：当前标签，滑动时按偏移向下一个标签过渡
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend by the page offset, e.g. offset 0.25 between lefts 0 and 200 gives 50.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 标签之间的分割线
		dividerPaint.setColor(dividerColor);
		// tabCount minus one lines, each at a tab's right edge, inset by dividerPadding at top and
		// bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Skips callbacks for pages without a tab, which also protects getChildAt below.
			if (position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The page offset becomes pixels of the current tab's width, so the strip scrolls in
			// step with the swipe.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			pagerScrollState = state;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, the indicator snaps to the current item with no offset.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// 没有滑动过程的切换（点击标签、setCurrentItem）时指示线直接移到选中的标签
			if (pagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = position;
				currentPositionOffset = 0f;
			}
			// Only selectedPosition sets text colour; the indicator follows currentPosition.
			updateTabStyles();
			invalidate();
		}
	}

	/**
	 * Draw-only values need just a redraw; tab-level values go through updateTabStyles.
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setUnderlineLeftPadding(int underlineLeftPaddingPx) {
		this.underlineLeftPadding = underlineLeftPaddingPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
		// The width mode changes tab sizes, so a new layout pass is requested.
		requestLayout();
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		// Before setViewPager tabCount is 0, so the value is only stored and applied once tabs are
		// built.
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}

	private int dip2px(float dp) {
		// Truncates rather than rounds, e.g. 52dp at density 1.5 is 78 and 1dp at 0.75 becomes 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
