/*
 * Sign-in menu with two entries: the outside entry opens SignInActivity and the inside entry opens
 * PunchSignActivity, while the title's left button goes back and the right button is hidden.
 */
package com.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crm.baidumap.SignInActivity;
import com.torsadex.crm.R;

public class SignActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;
	
	private RelativeLayout outside;
	private RelativeLayout inside;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_list);
		// The activity itself is kept as the context used to build the intents below.
		this.context = SignActivity.this;
		
		outside = (RelativeLayout)this.findViewById(R.id.sign_outside);
		inside = (RelativeLayout)this.findViewById(R.id.sign_inside);
		
		this.titleText = (TextView)this.findViewById(R.id.title_bar_title);
		this.titleRightButton = (TextView)this.findViewById(R.id.title_bar_right_button);
		this.titleLeftButton = this.findViewById(R.id.title_bar_left_button);
		this.titleText.setText("签到规则");
		this.titleRightButton.setVisibility(View.GONE);
		
		inside.setOnClickListener(this);
		outside.setOnClickListener(this);
		this.titleLeftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_bar_left_button:
			this.onBackPressed();
			break;
		case R.id.sign_outside:
			// This screen stays on the back stack, so backing out of either sign-in screen returns
			// here.
			intent=new Intent(context,SignInActivity.class);
			startActivity(intent);
			break;
		case R.id.sign_inside:
			intent=new Intent(context,PunchSignActivity.class);
			startActivity(intent);
			break;
		}
	}

}
