/*
 * Hosts a letter-indexed contact list: a ListView, a SideBar with its letter popup, and a floating
 * catalog TextView that shows the group letter of the topmost row. Data arrives either as a ready
 * SortAdapter or as a SortModel list, which is sorted with the shared PinyinComparator and wrapped
 * in a new SortAdapter. Touching a SideBar letter jumps to that letter's first row through the
 * adapter, so an adapter must be set before the side bar is used. Each scroll runs onScroll, which
 * updates the indicator and pushes it up as the next group reaches it. Pull-to-refresh is optional
 * and wraps the ListView in a RefreshableListView.
 */
package com.crm.custom.sortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.RefreshableListView;
import com.crm.utils.CharacterParser;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表联系人SideBar和ListView封装框架
 * 使用方法：
 * 1、创建SortAdapter
 * 2、SortFrameLayout sfl = (SortFrameLayout) findViewById(R.id.sort_list_framelayout);
 * 	  sfl.setAdapter(adapter);
 *    sfl.setOnRefreshListener(new OnRefreshListener())//设置下拉刷新监听事件
 * 3、删除改变adapter后直接调用
 * 	  sfl.sortListViewAdapterNotifyListChange(adapter);
 */
public class SortFrameLayout extends FrameLayout implements AbsListView.OnScrollListener {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	/**
	 * Static, so one comparator and one parser are shared by every layout and exposed through the
	 * static getters.
	 */
	private static PinyinComparator pinyinComparator  = new PinyinComparator();
	private List<SortModel> sourceDateList;
	private static CharacterParser characterParser = CharacterParser.getInstance();
	private TextView indicatorCatalog;//当前字母指示器
	private int indicatorHeight;
	/**
	 * Letter currently shown by the indicator; onScroll compares it with the row under the
	 * indicator to detect the next group.
	 */
	private String curCatalog = "";//当前所在字母是哪一个，为了解决顶部碰撞问题
	
	private RefreshableListView rl = null;//下拉刷新功能
	private  Context mContext;
	private RefreshableListView.OnRefreshListener onRefreshListener;
	
	LayoutInflater inflater; 
	
	//初始化SortFrameLayout
	public SortFrameLayout(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	public SortFrameLayout(Context context) {
		this(context, null);
	}

	public SortFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(){
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sortlist_framelayout, this);
		sideBar = (SideBar) findViewById(R.id.sort_list_sidebar);
		dialog = (TextView) findViewById(R.id.sort_list_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row carries that letter, so the list stays where it is; setSelection
				// counts header views, hence the offset.
				if(position != -1){
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}

		});
		
		sortListView = (ListView) findViewById(R.id.sort_list_listview);
		indicatorCatalog = (TextView) findViewById(R.id.indicator_catalog);
		sortListView.setOnScrollListener(this);
		// This value may not be measured yet; onScroll reads the height again on every call.
		indicatorHeight = indicatorCatalog.getMeasuredHeight();
	}

	public SortAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置adapter，与setSourceDateList互斥，也就是设置Adapter后就不需要设置sourceDateList了
	 */
	public void setAdapter(SortAdapter adapter) {
		this.adapter = adapter;
		setListViewAdapter();
	}

	public List<SortModel> getSourceDateList() {
		return sourceDateList;
	}

	/**
	 * 设置sourceDateList，与setAdapter互斥，也就是设置sourceDateList后就不需要设置Adapter了
	 */
	public void setSourceDateList(List<SortModel> sourceDateList) {
		if(adapter != null && this.sourceDateList != null){
			// The adapter was built from the previous list, so a new one is built below.
			adapter = null;
		}
		this.sourceDateList = sourceDateList;
		setListViewAdapter();
	}

	public static PinyinComparator getPinyinComparator() {
		return pinyinComparator;
	}

	public static CharacterParser getCharacterParser() {
		return characterParser;
	}
	
	/**
	 * 按排序后列表重排原有列表数据,需要调用adapter.notifyDataSetChanged()通知
	 * @param listData  原有列表
	 * @param sortList  排序后列表
	 */
	public static <T> void sortByList(List<T> listData, List<SortModel> sortList){
		List<T> newListData = new ArrayList<T>();
		if(sortList != null && sortList.size() > 0){
			for (int i = 0; i < sortList.size(); i++) {
				SortModel sortModel = sortList.get(i);
				// Each SortModel's position indexes the original list, e.g. listData [a,b,c] with
				// positions [2,0,1] becomes [c,a,b]; a null or empty sortList leaves listData
				// untouched.
				newListData.add(listData.get(sortModel.getPosition()));
			}
			listData.clear();
			listData.addAll(newListData);
		}
	}
	
	
	/**
	 * 设置listview的Adapter
	 */
	private void setListViewAdapter(){
		// An adapter already set wins, and sourceDateList is ignored. Once an adapter has been
		// built from the list, later setSourceDateList calls sort the new list and build a new one.
		if(adapter != null){
			sortListView.setAdapter(adapter);
		}else{
			if(sourceDateList != null){	
				// Sorts the caller's list in place, so the caller sees the new order too.
				Collections.sort(sourceDateList, pinyinComparator);
				adapter = new SortAdapter(mContext, sourceDateList);
				adapter.setmFlag(true);
				sortListView.setAdapter(adapter);			
			} else {
				// With neither an adapter nor a list, nothing is bound and only a toast is shown.
				Toast.makeText(mContext, "error!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 设置列表项是否具有下拉刷新功能
	 */
	public void setIsRefreshable(boolean isRefreshParam){
		// Passing false does nothing; a listener set earlier through setOnRefreshListener is
		// handed to the new wrapper, so the two calls work in either order.
		if (isRefreshParam) {
			rl = new RefreshableListView(sortListView, mContext);
			this.rl.setOnScrollListener(this);
			if(onRefreshListener != null){
				this.rl.setOnRefreshListener(onRefreshListener);
			}
		}
	}
	
	/**
	 * 获取设置列表的下拉刷新动作事件监听器
	 */
	public RefreshableListView.OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
	
	/**
	 * 设置列表的下拉刷新动作事件监听器
	 */
	public void setOnRefreshListener(RefreshableListView.OnRefreshListener onRefreshListenerParam) {
		this.onRefreshListener = onRefreshListenerParam;
		if (rl != null) {
			this.rl.setOnRefreshListener(onRefreshListenerParam);
		}
	}
	
	/**
	 * 异步刷新完成，ui回到原始状态
	 */
	public void onRefreshComplete() {
		if (rl != null) {
			this.rl.onRefreshComplete();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		MarginLayoutParams params = (MarginLayoutParams) indicatorCatalog.getLayoutParams();
		// The margin is reset first so a push-up from the previous scroll never lingers.
		params.topMargin = 0;
		indicatorCatalog.setLayoutParams(params);
		// 数据或适配器为空，不处理滑动事件
		if (view.getCount() == 0) {
			return;
		}
		// 存在头部ListHead的处理
		if (((ListView) view).getHeaderViewsCount() > 0 && firstVisibleItem == 0) {
			indicatorCatalog.setVisibility(View.GONE);
			return;
		}
		
		int pos = view.getFirstVisiblePosition();
		SortModel sortModel = (SortModel)view.getItemAtPosition(pos);
		if(sortModel!=null){
			indicatorCatalog.setText(sortModel.getSortLetters());
			indicatorCatalog.setVisibility(View.VISIBLE);
			curCatalog = sortModel.getSortLetters();
		}
		
		indicatorHeight = indicatorCatalog.getMeasuredHeight();
		// Finds the row just below the indicator's bottom edge.
		int firstPos = view.pointToPosition(0, indicatorHeight);
		SortModel firstModel = (SortModel)view.getItemAtPosition(firstPos);
		View childView = view.getChildAt(firstPos-pos);

		// 下一分组顶到指示器时，将指示器向上推
		if(firstModel!=null && !curCatalog.equals(firstModel.getSortLetters())){
			params = (MarginLayoutParams) indicatorCatalog.getLayoutParams();
			// Moves the indicator up by how far that row's top has entered it, e.g. height 40 and
			// row top 25 give a margin of -15.
			params.topMargin = -(indicatorHeight - childView.getTop());
			indicatorCatalog.setLayoutParams(params);
		}
	}

	/**
	 * 删除数据源后只需要调用此方法通知listview改变删除列表的变化
	 */
	public void sortListViewAdapterNotifyListChange(SortAdapter sortListViewAdapter){
		// Binds the stored adapter to the ListView again, then notifies it so the rows reflect the
		// changed data.
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	
}
