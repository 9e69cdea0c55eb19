/*
 * Popup window that lists a string map: each row shows a value as text and its key in a second
 * view, and taps go to the caller's item click listener. The content is inflated from a layout,
 * spans the full width, wraps its height and is focusable so it receives input while shown. The
 * map is held by reference, so after changing it, setNotifyDataSetChanged makes the list read it
 * again.
 */
package com.crm.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsadex.crm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class SelectView extends PopupWindow{

	private ListView list_view;
	private SelectAdapter adapter;
	private Map<String, String> items;
	private String title;
	private Context context;
	private LayoutInflater inflater;
	private AdapterView.OnItemClickListener listener;
	private TextView float_window_title;
	
	public SelectView (Context context, Map<String, String> items, AdapterView.OnItemClickListener listener, String title) {
		super(context);
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.title = title;
		init();
	}
	
	private void init() {
		this.inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.float_view_layout, null);
		view.setBackgroundColor(0xffdfdfdf);
		view.getBackground().setAlpha(450);
		list_view = (ListView) view.findViewById(R.id.view_list);
		this.float_window_title = (TextView) view.findViewById(R.id.float_window_title);
		// The title view is set only for a non-empty title; otherwise it keeps the visibility
		// given in the layout.
		if (this.title != null && !this.title.equals("")) {
			float_window_title.setText(title);
			float_window_title.setVisibility(View.VISIBLE);
		}
		// A zero ColorDrawable is fully transparent, so only the inflated view's own background
		// shows.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		adapter = new SelectAdapter();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(listener);
	}
	
	public void setNotifyDataSetChanged () {
		adapter.notifyDataSetChanged();
	}
	
	class SelectAdapter extends BaseAdapter {

		private List<String> list = new ArrayList<String>();
		@Override
		public int getCount() {
			// The key list is rebuilt from the map on every count, so row positions follow the
			// map's key iteration order at the last count.
			list.clear();
			list.addAll(items.keySet());
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the value rather than the key; the key is shown in the row's filter_id view.
			return items.get(list.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view = inflater.inflate(R.layout.float_view_item, null);
			TextView filter_text = (TextView) view.findViewById(R.id.filter_text);
			filter_text.setText(items.get(list.get(position)));
			TextView filter_id = (TextView) view.findViewById(R.id.filter_id);
			filter_id.setText(list.get(position));
			return view;
		}
	}
	
}
