/*
 * First-run screen with two buttons: start opens the login form, and quick experience opens
 * RapidExperienceActivity.
 */
package com.crm.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.crm.activity.RapidExperienceActivity;
import com.torsadex.crm.R;

/**
 * 首次使用的引导页：开始使用进入登录，快速体验进入角色选择
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.guide_start_button).setOnClickListener(this);
		findViewById(R.id.guide_experience_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guide_start_button) {
			// 开始使用：直接显示登录表单，否则登录页没有帐号时又会回到引导页
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("isLogin", true);
			startActivity(intent);
			// finish takes the guide off the back stack, so pressing back on the next screen does
			// not return here.
			finish();
		} else if (id == R.id.guide_experience_button) {
			// 快速体验
			Intent intent = new Intent(this, RapidExperienceActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
