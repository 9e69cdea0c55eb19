/*
 * Collects the reason for clocking in away from the usual place, showing the address and time
 * passed in by the calling screen. Pressing Done writes the result into static fields of
 * PunchSignActivity and then goes back, so that screen reads them once it is shown again.
 */
package com.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsadex.crm.R;

public class PunchOutsideReasonActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;
	
	private EditText punch_outside_reason;
	private TextView punch_location_address;
	private TextView punch_outside_nowdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punch_outside_reason);
		
		//初始化
		this.titleText = (TextView)this.findViewById(R.id.title_bar_title);
		this.titleRightButton = (TextView)this.findViewById(R.id.title_bar_right_button);
		this.titleLeftButton = this.findViewById(R.id.title_bar_left_button);
		
		this.titleText.setText("打卡签到");
		this.titleRightButton.setText("完成");
		
		this.titleLeftButton.setOnClickListener(this);
		this.titleRightButton.setOnClickListener(this);
		
		punch_outside_reason = (EditText)this.findViewById(R.id.punch_outside_reason);

		//地址
		punch_location_address = (TextView)this.findViewById(R.id.punch_location_address);
		punch_outside_nowdate = (TextView)this.findViewById(R.id.punch_outside_nowdate);
		// The "address" and "nowDate" extras must be supplied by whichever screen starts this one.
		punch_location_address.setText(this.getIntent().getStringExtra("address"));
		punch_outside_nowdate.setText(this.getIntent().getStringExtra("nowDate"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			this.onBackPressed();
			break;
		case R.id.title_bar_right_button://完成
			// "start" or "end" picks which save marker is set; any other value sets neither but
			// still records the outside flag and reason below.
			String flag = this.getIntent().getStringExtra("flag");
			if(flag.equals("start")){
				PunchSignActivity.START_IS_SAVE = 1;
			}else if(flag.equals("end")){
				PunchSignActivity.END_IS_SAVE = 1;
			}
			// These are set whatever the flag was, so the reason is saved even when neither marker
			// is set.
			PunchSignActivity.isOutside = "Y";
			PunchSignActivity.outsideReason = this.punch_outside_reason.getText().toString();
			this.onBackPressed();
			break;
		}
	}

}
