/*
 * Shows a fixed-size microphone image as a recording indicator that a tap outside cannot close.
 * The caller swaps frames with setImage, and every show starts again from the first frame.
 */
package com.crm.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.torsadex.crm.R;

/**
 * @title 语音录制动画框
 */
public class RecordDialog extends Dialog {

	private ImageView imageView;

	public RecordDialog(Context context) {
		super(context, R.style.RecordDialog);
		initView(context);
	}

	private void initView(Context context) {
		View root = View.inflate(context, R.layout.record_dialog, null);
		imageView = (ImageView) root.findViewById(R.id.mic_image);
		getWindow().setContentView(root);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		imageView.setImageResource(R.drawable.record_animates_01);
		super.show();
	}

	/**
	 * id must be a drawable resource; the image is replaced at once.
	 */
	public void setImage(int id) {
		imageView.setImageResource(id);
	}
}
