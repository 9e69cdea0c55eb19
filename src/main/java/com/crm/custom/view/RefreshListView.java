/*
 * ListView that tracks pull-to-refresh in onTouchEvent and load-more in onScrollStateChanged. A
 * drag with the header row at the top changes the header's top padding, and crossing zero padding
 * toggles currentState between DOWN_PULL_REFRESH and RELEASE_REFRESH; releasing in RELEASE_REFRESH
 * enters REFRESHING, which blocks pulling and loading until hideHeaderView. isLoadingMore likewise
 * blocks repeat loads until hideFooterView or setFoorterText. Listener calls run on the UI thread,
 * and the caller must end each operation with the matching method.
 */
package com.crm.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsadex.crm.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（list_header）是列表的第一个header，用户在顶部下拉超过头部高度后松开即进入刷新状态并回调
 * OnRefreshListener.onDownPullRefresh()，数据返回后调用hideHeaderView()；
 * 滚动到底部时显示脚部并回调OnRefreshListener.onLoadingMore()，数据返回后调用hideFooterView()，
 * 出错时用setFoorterText()在脚部显示提示，下次滚动到底部会再次加载。
 * 头部和脚部不可点击，不会传给OnItemClickListener。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DOWN_PULL_REFRESH = 0; // 下拉刷新状态
	private static final int RELEASE_REFRESH = 1; // 松开刷新
	private static final int REFRESHING = 2; // 正在刷新中
	/**
	 * Example: a 120 px finger move pulls the header 60 px.
	 */
	private static final int RATIO = 2; // 手指移动距离与头部偏移的比例

	private int currentState = DOWN_PULL_REFRESH;

	private View headerView;
	private ImageView ivArrow;
	private ProgressBar mProgressBar;
	private TextView tvState;
	private int headerViewHeight;
	private Animation upAnimation;
	private Animation downAnimation;

	private LinearLayout footerView; // 脚部外层，内容隐藏时高度为0
	private LinearLayout footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerText;
	private boolean isLoadingMore = false;

	private OnRefreshListener mOnRefreshListener;

	private int startY = -1; // 下拉起点，-1表示未在顶部开始
	private boolean isPulling = false; // 是否正在拉出头部

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}

	/**
	 * 初始化头部，用负的上边距隐藏
	 */
	private void initHeaderView() {
		headerView = View.inflate(getContext(), R.layout.list_header, null);
		ivArrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_arrow);
		mProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header);
		tvState = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		// Measuring with unspecified specs gives the natural height before any layout, used both
		// for hiding and as the release threshold.
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();
		// A top padding of minus the full height pushes all header content out of view.
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		// Added during construction, so it is always the first header and position 0 means it is
		// at the top.
		addHeaderView(headerView, null, false);

		upAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setDuration(500);
		// fillAfter keeps the arrow at its final angle; downAnimation then turns from -180 on to
		// -360, back to the starting look.
		upAnimation.setFillAfter(true);
		downAnimation = new RotateAnimation(-180, -360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);
	}

	/**
	 * 初始化脚部：进度条加文字，默认隐藏
	 */
	private void initFooterView() {
		Context context = getContext();
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		int padding = dip2px(10);
		footerContent.setPadding(0, padding, 0, padding);

		footerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerContent.addView(footerProgressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		footerText = new TextView(context);
		footerText.setTextColor(Color.parseColor("#999999"));
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = dip2px(8);
		footerContent.addView(footerText, textParams);

		footerView.addView(footerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}

	/**
	 * 只有设置了适配器并且有数据项时才能下拉刷新和加载更多
	 */
	private boolean hasItems() {
		// Example: header and footer count 2, so getCount must reach 3 for one data row.
		return getAdapter() != null && getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pulling can start only with the header row at the top; otherwise tracking waits
			// below.
			startY = getFirstVisiblePosition() == 0 ? y : -1;
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh the header stays fully shown and moves go to normal scrolling.
			if (currentState == REFRESHING || getAdapter() == null) {
				break;
			}
			// 列表滑到顶部时才开始记录下拉的起点
			if (startY == -1 && getFirstVisiblePosition() == 0) {
				// A drag that scrolls the list back to the top starts measuring from that point,
				// so the header does not jump.
				startY = y;
			}
			if (startY == -1) {
				break;
			}
			// Example: startY 100 and y 340 give 120; with a header 80 high paddingTop becomes 40,
			// so the state turns to RELEASE_REFRESH.
			int distance = (y - startY) / RATIO;
			if (distance > 0 && getFirstVisiblePosition() == 0) {
				// Sent once per pull, on the first move that pulls.
				if (!isPulling) {
					isPulling = true;
					// 取消列表自己对这次触摸的处理（点击、长按、滚动）
					cancelSuperTouch(ev);
				}
				int paddingTop = distance - headerViewHeight;
				headerView.setPadding(0, paddingTop, 0, 0);
				if (paddingTop >= 0 && currentState == DOWN_PULL_REFRESH) {
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
					currentState = DOWN_PULL_REFRESH;
					refreshHeaderView();
				}
				// Consumed so the list itself does not scroll while the header is being pulled.
				return true;
			} else if (isPulling) {
				// 推回顶部以上，恢复隐藏
				isPulling = false;
				// Finger back above the start point: the header is hidden at once and a later
				// downward move can start pulling again.
				headerView.setPadding(0, -headerViewHeight, 0, 0);
				if (currentState == RELEASE_REFRESH) {
					currentState = DOWN_PULL_REFRESH;
					refreshHeaderView();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (isPulling) {
				isPulling = false;
				if (currentState == RELEASE_REFRESH) {
					// 松开刷新：头部完全显示，进入刷新状态
					currentState = REFRESHING;
					headerView.setPadding(0, 0, 0, 0);
					refreshHeaderView();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onDownPullRefresh();
					}
				} else {
					// Released before the threshold: the header is hidden with no refresh.
					headerView.setPadding(0, -headerViewHeight, 0, 0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		// Everything not consumed above gets normal ListView scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	private void cancelSuperTouch(MotionEvent ev) {
		// The copy is cancelled and recycled; the original event is left untouched for this method
		// to keep using.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * 根据当前状态刷新头部的箭头、进度条和文字
	 */
	private void refreshHeaderView() {
		switch (currentState) {
		case DOWN_PULL_REFRESH:
			tvState.setText("下拉刷新");
			// Only called on a state change, so each animation starts from where the other ended.
			ivArrow.startAnimation(downAnimation);
			break;
		case RELEASE_REFRESH:
			tvState.setText("松开刷新");
			ivArrow.startAnimation(upAnimation);
			break;
		case REFRESHING:
			// The arrow is replaced by the spinner until hideHeaderView swaps them back.
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			tvState.setText("正在刷新中...");
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新完成，隐藏头部并恢复到下拉刷新状态
	 */
	public void hideHeaderView() {
		// Resets unconditionally, so calling it when no refresh is running just hides the header
		// again.
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		ivArrow.clearAnimation();
		ivArrow.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		tvState.setText("下拉刷新");
		currentState = DOWN_PULL_REFRESH;
	}

	/**
	 * 加载更多完成，隐藏脚部
	 */
	public void hideFooterView() {
		footerContent.setVisibility(View.GONE);
		isLoadingMore = false;
	}

	/**
	 * 加载更多失败等情况下在脚部显示提示文字，本次加载结束
	 */
	public void setFoorterText(String text) {
		footerProgressBar.setVisibility(View.GONE);
		footerText.setText(text);
		footerContent.setVisibility(View.VISIBLE);
		// Clearing the flag lets the next scroll to the bottom retry, which restores the spinner
		// and the loading text.
		isLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止或快速滚动时，最后一项（脚部）可见则加载更多
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			// No load starts while a pull refresh is running; the last position is the footer row.
			if (!isLoadingMore && currentState != REFRESHING && hasItems()
					&& getLastVisiblePosition() == getCount() - 1) {
				isLoadingMore = true;
				footerProgressBar.setVisibility(View.VISIBLE);
				footerText.setText("加载更多...");
				footerContent.setVisibility(View.VISIBLE);
				// 脚部有了高度后滚动到底部把它完整显示出来
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollToPosition(getCount() - 1);
					}
				});
				if (mOnRefreshListener != null) {
					// Called after the footer is shown, synchronously on the UI thread.
					mOnRefreshListener.onLoadingMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private int dip2px(float dp) {
		// Rounds to nearest, e.g. 8dp at density 1.5 is 12.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()) + 0.5f);
	}
}
