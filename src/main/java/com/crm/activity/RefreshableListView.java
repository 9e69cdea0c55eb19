/*
 * Adds pull-to-refresh to an existing ListView by adding a header view and acting as the list's
 * touch and scroll listener. Touch moves are turned into a pull distance that drives four states,
 * ORIGNAL, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and changeState updates the arrow,
 * progress bar, tips and header padding for each. Entering REFRESHING calls the OnRefreshListener,
 * or, when none is set, waits 2 seconds on a thread and then ends the refresh through the handler.
 * Callers end a real refresh with onRefreshComplete. Scroll events record the first visible item
 * so that pulling only takes effect at the top, and they are passed on to an optional scroll
 * listener.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsadex.crm.R;

public class RefreshableListView implements AbsListView.OnScrollListener,View.OnTouchListener {
	
	// 初始状态
    private static final int ORIGNAL = 0;
    // 释放更新
    private static final int RELEASE_TO_REFRESH = 3;
    // 正在刷新
    private static final int REFRESHING = 2;
    // 下拉刷新
    private static final int PULL_TO_REFRESH = 1;
    
    /**
     * Finger travel is halved, so a 200 px drag gives a pullDistance of 100.
     */
    private static final int RATIO = 2;// 实际的padding的距离与界面上偏移距离的比例
	
	private ListView mListView;
	
	private View mHeader;
	private Context mContext;
	private int mHeaderHeight;
	private int mState;
	private int downPositionY;
	private int currentPositionY;
	private int pullDistance;
	/**
	 * Set to -1 by onScroll when the list holds only the header, which turns pulling off.
	 */
	private int firstItemIndex;
	private boolean isBack;
	
	private ImageView refresh_arrow;
	private ProgressBar refresh_progressBar;
	private TextView refresh_tip;
	private TextView refresh_pull_tip;
	
	private AbsListView.OnScrollListener onScrollListener;
	private OnRefreshListener mOnRefreshListener;
	
	// 箭头动画效果
	private Animation animation;
	private Animation reverseAnimation;
	
	/**
	 * Replaces any touch or scroll listener already set on the list; extra scroll handling must be
	 * passed in through setOnScrollListener on this object.
	 */
	public RefreshableListView(ListView listview, Context context) {
		this.mListView = listview;
		this.mContext = context;
		mListView.setOnTouchListener(this);
		mListView.setOnScrollListener(this);
		// Over-scroll is turned off, so the header padding alone shows how far the list has been
		// pulled.
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		initView();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "InlinedApi" })
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeader = inflater.inflate(R.layout.refresh_head, null);
		
		refresh_arrow = (ImageView)mHeader.findViewById(R.id.refresh_arrow);
		refresh_progressBar = (ProgressBar)mHeader.findViewById(R.id.refresh_progressBar);
		refresh_tip = (TextView)mHeader.findViewById(R.id.refresh_tip);
		refresh_pull_tip = (TextView)mHeader.findViewById(R.id.refresh_pull_tip);
		
		// Measured before any layout pass so the height is known; the negative top padding then
		// hides the header entirely above the list.
		measureHeaderView(mHeader);
		mHeaderHeight = mHeader.getMeasuredHeight();
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		mHeader.invalidate();

		// 将mHeader加入到listView的Header中
		mListView.addHeaderView(mHeader);
		
		mState = ORIGNAL;
		
		animation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());

		reverseAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		reverseAnimation.setInterpolator(new LinearInterpolator());
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Screen coordinates are used, so header padding that moves the list does not change the
		// measured distance.
		int y = (int) event.getRawY();
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_UP:
			// Releasing during a plain pull cancels it; releasing past the threshold starts the
			// refresh.
			if (mState == PULL_TO_REFRESH) {
                mState = ORIGNAL;
            } else if (mState == RELEASE_TO_REFRESH) {
                mState = REFRESHING;
            } else if (mState == REFRESHING) {
                // 正在刷新时松手不做处理
                break;
            }
			// Cleared so the next gesture records a new start point.
			downPositionY = 0;
			changeState();
            break;
		case MotionEvent.ACTION_MOVE:
			// 当ListView位于最顶端的时候才有效果
			if (firstItemIndex == 0) {
				// 0 means no start point yet; the first move seen at the top sets it, since
				// ACTION_DOWN is not handled and the list can reach the top partway through a
				// drag.
				if (downPositionY == 0) {
                    downPositionY = y;
                }

                currentPositionY = y;
                pullDistance = (currentPositionY - downPositionY) / RATIO;
                // 不在刷新中时才处理状态和padding
                if (mState != REFRESHING) {
                	// 如果当前状态不是正在刷新状态，则进行状态改变
                    if (mState == RELEASE_TO_REFRESH) {
                        // 推回初始位置之上，设置为取消更新
                        if (pullDistance < 0) {
                            mState = ORIGNAL;
                            changeState();
                        }
                    	// 判断padding距离是否大于正常的距离，不是的话，把state设置为下拉刷新状态
                        else if (pullDistance < mHeaderHeight) {
                            mState = PULL_TO_REFRESH;
                            isBack = true;
                            changeState();
                        }
                    } else if (mState == PULL_TO_REFRESH) {
                        // pullDistance > mHeaderHeight，说明滑动的距离大于header的高度，则设置状态为释放更新状态
                        if (pullDistance > mHeaderHeight) {
                            mState = RELEASE_TO_REFRESH;
                            changeState();
                        }
                    } else if (mState == ORIGNAL) {
                        if (pullDistance > 0) {
                        	// 设置状态为下拉刷新状态
                            mState = PULL_TO_REFRESH;
                            changeState();
                        }
                    }
                    // Padding is pullDistance - mHeaderHeight: 0 leaves the header hidden, a pull
                    // equal to the height shows it fully, and more adds space above it.
                    if (mState != REFRESHING) {
                    	// 进行界面的偏移
                        mHeader.setPadding(0, pullDistance - mHeaderHeight, 0, 0);
                    }
                }
			}
			break;
		}
		// Returns false so the ListView still gets the event and scrolls as usual.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The count includes the header, so a count of 1 means there are no data rows and pulling
		// is disabled.
		if(view.getCount()>1){
			firstItemIndex = firstVisibleItem;
		}else{
			firstItemIndex = -1;
		}
		
		if(onScrollListener!=null){
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	private void changeState(){
		if (mState == ORIGNAL) {
			refresh_arrow.setVisibility(View.VISIBLE);
			refresh_progressBar.setVisibility(View.GONE);
			refresh_tip.setVisibility(View.GONE);
			refresh_pull_tip.setVisibility(View.VISIBLE);
			refresh_arrow.clearAnimation();
			// Hides the header again and clears the start point, ending the gesture.
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			downPositionY = 0;
		} else if (mState == PULL_TO_REFRESH) {
			refresh_arrow.setVisibility(View.VISIBLE);
			refresh_progressBar.setVisibility(View.GONE);
			refresh_tip.setVisibility(View.GONE);
			refresh_pull_tip.setVisibility(View.VISIBLE);
			refresh_arrow.clearAnimation();
			if (isBack) {
				isBack = false;
				refresh_arrow.startAnimation(animation);
			}
		}else if(mState == RELEASE_TO_REFRESH){
			refresh_arrow.setVisibility(View.VISIBLE);
			refresh_progressBar.setVisibility(View.GONE);
			refresh_tip.setVisibility(View.GONE);
			refresh_pull_tip.setVisibility(View.VISIBLE);
			refresh_arrow.clearAnimation();
			// Flips the arrow to show that letting go now will refresh.
			refresh_arrow.startAnimation(reverseAnimation);
		}else if(mState == REFRESHING){
			refresh_arrow.setVisibility(View.GONE);
			refresh_progressBar.setVisibility(View.VISIBLE);
			refresh_tip.setVisibility(View.VISIBLE);
			refresh_pull_tip.setVisibility(View.GONE);
			refresh_arrow.clearAnimation();
			// Zero padding keeps the whole header visible while the refresh runs.
			mHeader.setPadding(0, 0, 0, 0);
			if(mOnRefreshListener!=null){
				mOnRefreshListener.onRefresh();
			}else{
				// With no listener the refresh is simulated: a thread sleeps 2000 ms and then
				// messages the handler, which ends the refresh on the thread that owns it.
				new Thread(){
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(1);
					};
				}.start();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onRefreshComplete();
		}
	};

	/**
	 * Public so the refresh listener can call it when its work finishes; it returns to ORIGNAL and
	 * hides the header.
	 */
	public void onRefreshComplete() {
		mState = ORIGNAL;
		changeState();
	}
	
	
	public interface OnRefreshListener {
		public void onRefresh();
	}//end OnRefreshListener

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}
	
	public AbsListView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	// 计算headView的width及height值
	private void measureHeaderView(View view) {
		// The header was inflated with a null parent, so it may have no layout params;
		// MATCH_PARENT width and WRAP_CONTENT height are used then.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = 0;
		int tempHeight = p.height;
		// A fixed positive height is measured exactly; otherwise the spec is unspecified so the
		// header reports its natural height.
		if (tempHeight > 0) {
			height = View.MeasureSpec.makeMeasureSpec(tempHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

}
