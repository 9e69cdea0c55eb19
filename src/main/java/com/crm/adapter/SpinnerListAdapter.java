/*
 * Turns a string list into spinner rows built by ViewUtil.getSpinnerItem; the list is kept by
 * reference, not copied.
 */
package com.crm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crm.custom.view.ViewUtil;
import com.torsadex.crm.R;

import java.util.List;

/**
 * 下拉选择框的列表适配器，每行一个文字项（id为spinner_list_item_text）
 */
public class SpinnerListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public SpinnerListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = ViewUtil.getSpinnerItem(context);
			TextView text = (TextView) view.findViewById(R.id.spinner_list_item_text);
			// The 12 dp padding is set only when a row is first built; recycled rows already carry
			// it.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
		}
		TextView text = (TextView) view.findViewById(R.id.spinner_list_item_text);
		text.setText(list.get(position));
		return view;
	}
}
