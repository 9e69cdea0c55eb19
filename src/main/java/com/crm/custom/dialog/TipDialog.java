/*
 * Modal confirm box with a title, a message and two buttons that records which button closed it.
 * Both buttons share one listener that sets "Y" only for the OK button and then dismisses. show()
 * first resets the result to "N", so cancel, back or an outside tap all leave "N" for
 * getClickButton().
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsadex.crm.R;

/**
 * 提示框
 *
 */
public class TipDialog extends Dialog {
	private Context context;
	private String title, message, okBtnTxt, cancelBtnTxt;
	/**
	 * Null until the first show; afterwards it holds "N" or "Y".
	 */
	private String clickButton = null;
	private View.OnClickListener onClickListener;

	public TipDialog(Context context, String title, String message,
			String okBtnTxt, String cancelBtnTxt) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		this.title = title;
		this.message = message;
		this.okBtnTxt = okBtnTxt;
		this.cancelBtnTxt = cancelBtnTxt;
		initView();
	}

	private void initView() {
		// This must run before the buttons are wired, otherwise onClickListener would still be
		// null when passed to them.
		initEvent();
		View view = View.inflate(context, R.layout.tip_dialog, null);

		TextView titleView = (TextView) view.findViewById(R.id.title_view);
		titleView.setText(title);

		TextView message_view = (TextView) view.findViewById(R.id.message_view);
		message_view.setText(message);

		TextView okBtn = (TextView) view.findViewById(R.id.okBtn);
		okBtn.setText(okBtnTxt);
		okBtn.setOnClickListener(onClickListener);

		TextView cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
		cancelBtn.setText(cancelBtnTxt);
		cancelBtn.setOnClickListener(onClickListener);

		setContentView(view);
		//设置内容宽度与高度
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initEvent() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.okBtn)
					TipDialog.this.setClickButton("Y");
				TipDialog.this.dismiss();
			}
		};
	}

	@Override
	public void show() {
		setClickButton("N");
		super.show();
	}

	public String getClickButton() {
		return clickButton;
	}

	public void setClickButton(String clickButton) {
		this.clickButton = clickButton;
	}

}
