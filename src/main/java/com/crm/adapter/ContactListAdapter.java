/*
 * Shows contacts, each held as a map with the string keys chineseName, mobile and contactId, in
 * contact_list_item rows that have a call button. getView reads the map for the position, fills a
 * ViewHolder cached in the row's tag, and binds a click handler that dials that row's mobile
 * number. updateAdapter swaps the whole list and redraws.
 */
package com.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsadex.crm.R;

import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data = null;

	public ContactListAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the given list itself, not a copy, and triggers a redraw so that getCount and getView
	 * use the new list.
	 */
	public void updateAdapter(List<Map<String, String>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> contactMap = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params declared on the root of
			// contact_list_item are not applied.
			convertView = View.inflate(context, R.layout.contact_list_item,
					null);
			viewHolder.chineseNameView = (TextView) convertView
					.findViewById(R.id.contactChineseName);
			viewHolder.mobileView = (TextView) convertView
					.findViewById(R.id.contactMobile);
			viewHolder.phoneImage = (ImageView) convertView
					.findViewById(R.id.call_phone);
			viewHolder.contactIdView = (TextView) convertView
					.findViewById(R.id.contactId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String chineseName = contactMap.get("chineseName");
		final String mobile = contactMap.get("mobile");
		String contactId = contactMap.get("contactId");

		// The call button appears only for a non-empty mobile. The listener is replaced on every
		// bind, so a recycled row dials its current contact's number and not a previous one.
		if (mobile != null && mobile.length() > 0) {
			viewHolder.phoneImage.setVisibility(View.VISIBLE);
			viewHolder.phoneImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ mobile));
					context.startActivity(i);
				}
			});
		} else {
			viewHolder.phoneImage.setVisibility(View.GONE);
		}
		viewHolder.chineseNameView.setText(chineseName);

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("手机      ").append(mobile);

		viewHolder.mobileView.setText(sBuffer.toString());
		viewHolder.contactIdView.setText(contactId);
		return convertView;
	}

	private class ViewHolder {
		public TextView chineseNameView;
		public TextView mobileView;
		public TextView contactIdView;
		public ImageView phoneImage;
	}
}
