/*
 * Edits one of two profile texts, chosen by the incoming "status" extra: "1" shows the
 * self-introduction title and on confirm writes the text to UserEditActivity.com_2, while any
 * other value, null included, shows the specialty title and writes UserEditActivity.techang.
 * Confirm also copies status to UserEditActivity.stu and finishes; back leaves those fields
 * untouched.
 */
package com.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crm.filter.UserInputFilter;
import com.torsadex.crm.R;

public class UserCommentActivity extends Activity {

	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;
	private EditText editText;
	private String comment;
	private String status;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_comment);
		initView();
	}

	private void initView() {
		context = this;
		titleText = (TextView) findViewById(R.id.title_bar_title);
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button);
		titleLeftButton = findViewById(R.id.title_bar_left_button);
		titleRightButton.setText("确定");
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
		editText = (EditText) findViewById(R.id.user_comment_edit);
		// The filter is set before setText, so the incoming comment passes through it as well as
		// typed text.
		editText.setFilters(new InputFilter[] { new UserInputFilter() });
		Intent intent = getIntent();
		comment = intent.getStringExtra("comment");
		status = intent.getStringExtra("status");
		editText.setText(comment);
		if ("1".equals(status)) {
			titleText.setText("自我介绍");
		} else {
			titleText.setText("特长专长");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_bar_left_button:
				onBackPressed();
				break;
			case R.id.title_bar_right_button:
				if ("1".equals(status)) {
					// Results go back through static fields on UserEditActivity rather than an
					// Intent; stu records which of the two fields was changed.
					UserEditActivity.com_2=editText.getText().toString();
				}else {
					UserEditActivity.techang=editText.getText().toString();
				}
				UserEditActivity.stu=status;
				finish();
				break;
			default:
				break;
			}
		}
	};
}
