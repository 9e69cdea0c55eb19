/*
 * Shows a bottom-anchored menu of text rows built from a string array, where rows for delete or
 * edit actions are enabled only when stored permission flags allow it. The caller calls create
 * with the labels and a module name, then show. Tapping an enabled row stores its index in
 * clickItem and dismisses the dialog. The caller then reads getClickItem, which stays -1 after
 * cancel, an outside tap or a tap on a disabled row.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.utils.PreferencesUtil;
import com.torsadex.crm.R;

/**
 * @title 底部菜单
 */
public class BottomMenu extends Dialog {
	private Context context;
	/** 被点击的项 */
	private int clickItem = -1;

	public BottomMenu(Context context) {
		super(context);
		this.context = context;
	}

	public BottomMenu(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 初始化菜单界面
	 */
	public void create(String[] contents, String mobule) {
		View root = View.inflate(context, R.layout.dialog_menu, null);
		LinearLayout menu_content = (LinearLayout) root.findViewById(R.id.menu_content);
		for (int i = 0; i < contents.length; i++) {
			View content = View.inflate(context, R.layout.dialog_menu_item, null);
			TextView text_view = (TextView) content.findViewById(R.id.text_view);
			String text = contents[i];
			// 判断当前条目是否可点击
			final boolean isClickable = isClickable(text, mobule);
			// 判断文本是否可以点击（编辑和删除是根据权限来确定的）
			if (!isClickable) {
				// Disabled rows get grey text; the first row uses a drawable background and the
				// others a flat colour.
				if (i == 0) {
					text_view.setTextColor(Color.parseColor("#FFBFBFBF"));
					text_view.setBackgroundResource(R.drawable.bottom_menu_item_clickable);
				} else {
					text_view.setTextColor(Color.parseColor("#FFBFBFBF"));
					text_view.setBackgroundColor(Color.parseColor("#FFEDEDED"));
				}
			}
			text_view.setText(text);
			final int index = i;
			text_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isClickable) {
						setClickItem(index);
						dismiss();
					} else {
						// A disabled row only shows a short toast and leaves the dialog open with
						// clickItem unchanged.
						Toast.makeText(context, "无权操作，请联系管理员获得权限！", 0).show();
					}
				}
			});
			menu_content.addView(content);
			// Dividers go only between rows, so three labels give three rows and two dividers.
			if (i < contents.length - 1) { // 分隔符
				View divider = View.inflate(context, R.layout.view_divider, null);
				menu_content.addView(divider);
			}
		}

		View cancel = root.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setClickItem(-1);
				dismiss();
			}
		});
		setContentView(root);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		// Resetting here keeps a result from an earlier showing from carrying into this one.
		clickItem = -1;
		super.show();
	}

	/** 判断当前menu是否可点击 */
	private boolean isClickable(String text, String mobule) {
		boolean isClickable = false;
		// Labels are matched by substring. One containing 删除 needs the module's .del flag to be
		// "1", and one containing 编辑 or 修改 needs its .update flag. Any other label, or any module
		// other than customer and opportunity, is enabled. A missing flag reads as "0", so for
		// module "customer" with no stored customer.del, a label 删除客户 is disabled. mobule must be
		// non-null when a label holds one of these words.
		if (text.contains("删除")) {
			if (mobule.equals("customer")) {
				if (PreferencesUtil.getString(context, "customer.del", "0").equals("1")) {
					isClickable = true;
				}
			} else if (mobule.equals("opportunity")) {
				if (PreferencesUtil.getString(context, "opportunity.del", "0").equals("1")) {
					isClickable = true;
				}
			} else {
				isClickable = true;
			}
		} else if (text.contains("编辑") || text.contains("修改")) {
			if (mobule.equals("customer")) {
				if (PreferencesUtil.getString(context, "customer.update", "0").equals("1")) {
					isClickable = true;
				}
			} else if (mobule.equals("opportunity")) {
				if (PreferencesUtil.getString(context, "opportunity.update", "0").equals("1")) {
					isClickable = true;
				}
			} else {
				isClickable = true;
			}
		} else {
			isClickable = true;
		}
		return isClickable;
	}

	public int getClickItem() {
		return clickItem;
	}

	public void setClickItem(int clickItem) {
		this.clickItem = clickItem;
	}
}
