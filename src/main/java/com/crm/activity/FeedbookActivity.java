/*
 * Takes feedback text and hands it to an email app through an ACTION_SENDTO intent, setting only
 * the subject and the body.
 */
package com.crm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crm.activity.base.BaseActivity;
import com.torsadex.crm.R;

/**
 * 意见反馈：把填写的内容交给手机上的邮件应用发送
 */
public class FeedbookActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;

	private EditText feedbook_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbook);

		// 初始化
		this.titleText = (TextView) this.findViewById(R.id.title_bar_title);
		this.titleRightButton = (TextView) this.findViewById(R.id.title_bar_right_button);
		this.titleLeftButton = this.findViewById(R.id.title_bar_left_button);

		this.titleText.setText("意见反馈");
		this.titleRightButton.setText("发送");

		this.titleLeftButton.setOnClickListener(this);
		this.titleRightButton.setOnClickListener(this);

		feedbook_content = (EditText) this.findViewById(R.id.feedbook_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			this.onBackPressed();
			break;
		case R.id.title_bar_right_button:// 发送
			sendFeedbook();
			break;
		}
	}

	private void sendFeedbook() {
		// Trimmed first, so text made only of spaces counts as empty and is rejected with a toast.
		String content = feedbook_content.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bare mailto: URI limits the choice to email apps; no recipient is filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		try {
			startActivity(intent);
			// finish runs only when an app was found, so after ActivityNotFoundException the typed
			// text stays on screen.
			finish();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的邮件应用", Toast.LENGTH_SHORT).show();
		}
	}
}
