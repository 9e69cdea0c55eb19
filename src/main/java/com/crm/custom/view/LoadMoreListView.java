/*
 * ListView whose only scroll hook is onScrollStateChanged: when scrolling stops or flings with the
 * footer row in view, it shows the footer content, scrolls to it and calls the listener once.
 * isLoadingMore blocks further calls until onLoadMoreComplete clears it.
 */
package com.crm.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 滚动到底部时自动加载更多的ListView：显示"正在加载..."脚部并回调OnLoadMoreListener.onLoadMore()，
 * 数据返回后调用onLoadMoreComplete()隐藏脚部。脚部不可点击，不会传给OnItemClickListener。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Set when a load starts and cleared only by onLoadMoreComplete; a caller that never calls it
	 * gets no further loads.
	 */
	private boolean isLoadingMore = false;
	private LinearLayout footerContent; // 脚部内容，隐藏时脚部高度为0

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Context context = getContext();
		LinearLayout footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		int padding = dip2px(10);
		footerContent.setPadding(0, padding, 0, padding);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setTextColor(Color.parseColor("#999999"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = dip2px(8);
		footerContent.addView(text, textParams);

		footerView.addView(footerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// GONE gives the wrapper zero height, so the footer takes no space until a load starts.
		footerContent.setVisibility(View.GONE);
		// The wrapper stays attached with isSelectable false and only its content toggles, so
		// getCount always includes this row.
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 加载更多完成，隐藏脚部，之后滚动到底部可以再次加载
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止或快速滚动时，最后一项（脚部）可见且列表有数据则加载更多
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			// Example: 20 items plus the footer give getCount 21, so the load starts when position
			// 20 is visible; with no items getCount is 1 and fails the size check.
			if (!isLoadingMore && onLoadMoreListener != null && getAdapter() != null
					&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
					&& getLastVisiblePosition() == getCount() - 1) {
				isLoadingMore = true;
				footerContent.setVisibility(View.VISIBLE);
				// Posted so the scroll runs after the footer, just made visible, has been laid out
				// with real height.
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollToPosition(getCount() - 1);
					}
				});
				// Called synchronously on the UI thread, after the footer is shown.
				onLoadMoreListener.onLoadMore();
			}
		}
	}

	/**
	 * Left empty; loading is decided only when the scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private int dip2px(float dp) {
		// Rounds to nearest pixel, e.g. 10dp at density 1.5 is 15.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()) + 0.5f);
	}
}
