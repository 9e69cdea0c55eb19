/*
 * Activity shown as a simple message box. It puts the intent's "msg" extra into the message view
 * and closes itself when OK is tapped, returning no result to the caller.
 */
package com.crm.linkman.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsadex.crm.R;

/**
 * 提示框：显示extra "msg"，点确定关闭
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman_alert_dialog);
		TextView message = (TextView) findViewById(R.id.alert_message);
		message.setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
