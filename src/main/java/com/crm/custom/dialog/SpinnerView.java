/*
 * Reusable titled option list shown as a full-width dialog that records which string the user
 * tapped. The constructor builds the views once and binds an ArrayAdapter to the internal list.
 * create(title, lists) replaces the list contents, refreshes the adapter and resizes the window to
 * fit, or shows the empty-state panel when there are no options. show() clears the previous
 * selection and the click listener stores the tapped text and dismisses, so a caller reads
 * getSelectValue() after dismissal and gets null when nothing was chosen.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crm.utils.ConversionUtil;
import com.crm.utils.Validate;
import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项窗
 *
 */
public class SpinnerView extends Dialog {

	private TextView titleView;
	private ListView listView;
	private LinearLayout no_option;
	/**
	 * This is the same instance the adapter holds, so create mutates it in place instead of
	 * replacing it.
	 */
	private List<String> list;
	private ArrayAdapter<String> adapter;
	private String selectValue;
	private Context context;

	public SpinnerView(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		initView();
	}

	private void initView() {
		list = new ArrayList<String>();
		View view = View.inflate(context, R.layout.spinner_view, null);
		titleView = (TextView) view.findViewById(R.id.title);
		listView = (ListView) view.findViewById(R.id.list_view);
		no_option = (LinearLayout) view.findViewById(R.id.no_option);
		adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_view_item, list);
		listView.setAdapter(adapter);

		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(l);
		setContentView(view);
		//透明背景
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		//设置内容宽度与高度
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//列表选项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds because an ArrayAdapter built from only a layout resource
				// requires each row's root view to be a TextView.
				TextView text = (TextView) view;
				if (text != null) {
					setSelectValue(text.getText().toString());
					dismiss();
				}
			}
		});

	}

	//重新布局选项窗
	public void create(String title, List<String> lists) {
		// Clearing first means a null or empty lists argument leaves no options and leads to the
		// empty-state branch.
		list.clear();
		if (Validate.isNotNull(lists)) {
			list.addAll(lists);
		}
		titleView.setText(title);
		adapter.notifyDataSetChanged();
		if (list.size() > 0) {
			//计算listview的高度
			int listHeight = getListViewHeight();
			//设置listview区域的最大高度(dp)
			int maxHeight = ConversionUtil.dipToPx(context, 427f);
			if (listHeight > maxHeight) {
				//根据设置listview区域的最大高度调整该区域的大小
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
			} else {
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
			}
			listView.setVisibility(View.VISIBLE);
			no_option.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			no_option.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Estimates the full list height in pixels by inflating and measuring each row, then adding
	 * one divider per row; e.g. five 48 px rows with 2 px dividers give 5*48 + 5*2 = 250 px.
	 */
	private int getListViewHeight() {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs means MeasureSpec UNSPECIFIED, so each row reports its
				// natural size.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			totalHeight += (listView.getDividerHeight() * listAdapter.getCount());
			return totalHeight;
		}
		return totalHeight;
	}

	@Override
	public void show() {
		// Reset on every show so a value from an earlier session is not mistaken for a new choice.
		selectValue = null;
		super.show();
	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}
}
