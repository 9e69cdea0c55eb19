/*
 * Builds in code a confirmation dialog with a delete row and a cancel row, and forwards the user's
 * choice to the fragment that owns it. The delete row is a LinearLayout holding the visible label
 * and a hidden TextView. That hidden view carries typeContent, or huanxin_id when typeContent is
 * empty, and onClick reads it back to pass to one of two callbacks. The fragment must implement
 * DialogOnclickInterface, because onClick casts it on every click. onClick never dismisses the
 * dialog itself.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crm.utils.UnitTransform;

/**
 * 删除确认对话框
 */
public class DeleteDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView upTextView, downTextView, message;// 删除布局，取消
	private DialogOnclickInterface dialogOnclickInterface;
	private Fragment fragment;
	private String typeContent;
	private String huanxin_id;

	public DeleteDialog(Fragment fragment, int theme, String typeContent, String huanxin_id) {
		super(fragment.getActivity(), theme);
		this.fragment = fragment;
		this.typeContent = typeContent;
		this.huanxin_id = huanxin_id;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout l2 = new LinearLayout(fragment.getActivity());
		l2.setOrientation(LinearLayout.VERTICAL);
		l2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout l1 = new LinearLayout(fragment.getActivity());
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only this container and the cancel TextView carry the listener, and onClick tells them
		// apart by view type.
		l1.setOnClickListener(this);

		upTextView = new TextView(fragment.getActivity());
		upTextView.setText("删除该消息");
		upTextView.setTag("deleteType");
		upTextView.setGravity(Gravity.CENTER);
		upTextView.setPadding(0, UnitTransform.dip2px(fragment.getActivity(),
				8f), 0, UnitTransform.dip2px(fragment.getActivity(), 8f));
		upTextView.setTextSize(UnitTransform.sp2px(fragment.getActivity(), 8f));

		message = new TextView(fragment.getActivity());
		if (typeContent != null && !typeContent.equals("")) {
			message.setText(typeContent);
		} else {
			message.setText(huanxin_id);
		}
		// Kept hidden; it only carries the payload that onClick finds by the messageType tag, so
		// the tag here and in onClick must match.
		message.setVisibility(View.GONE);
		message.setTag("messageType");

		l1.addView(upTextView);
		l1.addView(message);

		downTextView = new TextView(fragment.getActivity());
		downTextView.setText("取消");
		downTextView.setOnClickListener(this);
		downTextView.setGravity(Gravity.CENTER);
		downTextView.setPadding(0, UnitTransform.dip2px(fragment.getActivity(),
				8f), 0, UnitTransform.dip2px(fragment.getActivity(), 8f));
		downTextView.setTextSize(UnitTransform.sp2px(fragment.getActivity(), 8f));

		View v = new View(fragment.getActivity());
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UnitTransform.dip2px(
						fragment.getActivity(), 1f)));
		v.setBackgroundColor(Color.parseColor("#DADADA"));

		l2.addView(l1);
		l2.addView(v);
		l2.addView(downTextView);
		addContentView(l2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		WindowManager.LayoutParams wl = getWindow()
				.getAttributes();
		// The window takes five sixths of the display width and is centred; for example, 1080 -
		// 1080 / 6 = 900 pixels.
		wl.width = width - width / 6;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.CENTER;
		getWindow().setAttributes(wl);
	}

	public interface DialogOnclickInterface {// 回调接口
		void upOnclick(String type);// 确定

		void upOnclick_huanxin(String type);

		void downOnclick();// 取消
	}

	public void onClick(View v) {
		dialogOnclickInterface = (DialogOnclickInterface) fragment;
		// A TextView source means the cancel row; a LinearLayout source means the delete row.
		if (v instanceof TextView) {
			dialogOnclickInterface.downOnclick();
		} else if (v instanceof LinearLayout) {
			String typeMsg = ((TextView) v.findViewWithTag("messageType"))
					.getText().toString();
			// The same non-empty test used to fill the hidden text picks the callback, so
			// upOnclick receives typeContent and upOnclick_huanxin receives huanxin_id.
			if (typeContent != null && !typeContent.equals("")) {
				dialogOnclickInterface.upOnclick(typeMsg);
			} else {
				dialogOnclickInterface.upOnclick_huanxin(typeMsg);
			}
		}
	}
}
