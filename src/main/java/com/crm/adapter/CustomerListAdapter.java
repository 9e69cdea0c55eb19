/*
 * Lists Customer objects in customer_list_item rows that have a call button, and opens
 * CustomerSocialActivity when a row is tapped. getView reads the name, mobile and id from the
 * customer at the position and fills a ViewHolder held in the row tag. It binds new click
 * listeners on every call, so a recycled row acts on its current customer. updateAdapter replaces
 * the list and asks the view to redraw.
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
import android.widget.Toast;

import com.crm.activity.CustomerSocialActivity;
import com.crm.model.Customer;
import com.torsadex.crm.R;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {
	private Context context;
	private List<Customer> customers = null;

	public CustomerListAdapter(Context context, List<Customer> customers) {
		this.customers = customers;
		this.context = context;
	}

	@Override
	public int getCount() {

		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the given list (kept as is, so the caller's full list is never shrunk by a filter).
	 */
	public void updateAdapter(List<Customer> customers) {
		this.customers = customers;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Customer customer = customers.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.customer_list_item,
					null);
			viewHolder.chineseNameView = (TextView) convertView
					.findViewById(R.id.customerChineseName);
			viewHolder.mobileView = (TextView) convertView
					.findViewById(R.id.customerMobile);
			viewHolder.phoneImage = (ImageView) convertView
					.findViewById(R.id.call_phone);
			viewHolder.customerIdView = (TextView) convertView
					.findViewById(R.id.customerId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String chineseName = customer.getName();
		final String mobile = customer.getMobile();
		// String.valueOf never returns null, so the null check in the row click handler only
		// matters for the empty case.
		final String customerId = String.valueOf(customer.getCustomerId());

		// A non-empty mobile gets the prefixed number and a visible dial button. Otherwise the
		// label shows only the prefix and the button is hidden, so its listener cannot be reached.
		if (mobile != null && mobile.length() > 0) {
			viewHolder.phoneImage.setVisibility(View.VISIBLE);
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("手机      ").append(mobile);

			viewHolder.mobileView.setText(sBuffer.toString());
			viewHolder.phoneImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ mobile));
					context.startActivity(i);
				}
			});
		} else {
			viewHolder.mobileView.setText("手机  ");
			viewHolder.phoneImage.setVisibility(View.GONE);
		}
		viewHolder.chineseNameView.setText(chineseName);
		viewHolder.customerIdView.setText(customerId);

		// The row listener is rebound on each getView so it captures this position's customerId.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customerId != null && customerId.length() > 0) {
					// Only digit strings reach the activity. For example, an id of 42 is parsed
					// with Long.valueOf and sent as a Long extra named customerId, while -5 fails
					// the pattern and shows the not-found toast.
					if (customerId.matches("[0-9]*")) {
						Intent customerSocial = new Intent(context,
								CustomerSocialActivity.class);
						customerSocial.putExtra("customerId",
								Long.valueOf(customerId));
						context.startActivity(customerSocial);
					} else {
						Toast.makeText(context, "未找到对象", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "未找到对象", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		public TextView chineseNameView;
		public TextView mobileView;
		public TextView customerIdView;
		public ImageView phoneImage;
	}
}
