/*
 * Wraps an AlertDialog with OK and cancel buttons and records which one was pressed, so the
 * dismiss listener passed in can read the answer through getClickButton.
 */
package com.crm.custom.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * @title 弹出提示对话框
 */
public class PromptDialog {
	private Context context;
	private String title;
	private String message;
	private DialogInterface.OnDismissListener listener;
	private AlertDialog dialog;
	/**
	 * 记录点击的按钮（Y--确定，N--取消）
	 */
	private String clickButton = "N";

	public PromptDialog(final Context context, final DialogInterface.OnDismissListener listener, final String title,final String message) {
		super();
		this.context = context;
		this.listener = listener;
		this.title = title;
		this.message = message;
		init();
	}

	private void init() {
		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickButton = "Y";
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickButton = "N";
					}
				}).create();
		// AlertDialog dismisses itself only after a button's click listener has run, so this
		// listener sees the updated clickButton. Nothing resets it on show, so a back-press
		// dismissal keeps the previous answer unless setClickButton is called.
		dialog.setOnDismissListener(listener);
	}
	
	/**
	 * 显示AlertDialog
	 */
	public void show(){
		dialog.show();
	}

	public String getClickButton() {
		return clickButton;
	}

	public void setClickButton(String clickButton) {
		this.clickButton = clickButton;
	}
}
