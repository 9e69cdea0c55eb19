/*
 * Popup listing one tappable row per EntityView, separated by divider views, over a transparent
 * full-screen backdrop. Tapping a row stores that EntityView and dismisses, while tapping the
 * backdrop only dismisses. showAsDropDown clears the previous choice, so getViewId() returns null
 * unless a row was tapped during the latest showing.
 */
package com.crm.custom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.crm.model.EntityView;
import com.crm.utils.Validate;
import com.torsadex.crm.R;

import java.util.List;

/**
 * 视图选择窗
 *
 */
public class ViewWindow extends PopupWindow {
	private Context context;
	private EntityView viewItem;

	public ViewWindow(Context context, List<EntityView> viewItems) {
		this.context = context;
		initView(viewItems);
	}

	private void initView(List<EntityView> viewItems) {
		LinearLayout contentView = (LinearLayout) View.inflate(context,
				R.layout.view_window, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if (Validate.isNotNull(viewItems)) {
			for (int i = 0; i < viewItems.size(); i++) {
				// A final local copy lets each row's listener capture its own item.
				final EntityView item = viewItems.get(i);
				LinearLayout layout = (LinearLayout) View.inflate(context,
						R.layout.view_window_item, null);
				// Expects the first child of the row layout to be the label TextView.
				TextView textView = (TextView) layout.getChildAt(0);
				textView.setText(viewItems.get(i).getViewName());
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewItem = item;
						dismiss();
					}
				});
				contentView.addView(layout);
				// Dividers go only between rows: three items give two dividers and none after the
				// last.
				if (i < viewItems.size() - 1)
					contentView.addView(View.inflate(context,
							R.layout.view_divider, null));
			}
		}
		setContentView(contentView);
		// 透明背景、全屏
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void showAsDropDown(View anchor) {
		viewItem = null;
		super.showAsDropDown(anchor);
	}

	public EntityView getViewId() {
		return viewItem;
	}
}
