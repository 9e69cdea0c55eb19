/*
 * Provides a base Activity that makes the status bar translucent on API 19 and above and switches
 * the screen between a content panel and a status overlay (loading, no network, load error, no
 * data). A subclass must set a layout containing content_panel, load_status and the status child
 * views, then call initLoadStatus once before any loadStatus method, because those methods use the
 * fields it fills. Each loadStatus method except loadStatusSuccess sets every child's visibility
 * itself, so the states can be switched in any order.
 */
package com.crm.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.torsadex.crm.R;

public class BaseActivity extends Activity {  
	
	private View load_status;
	protected View  load_again;
	
	private ImageView status_loading;
	private View status_no_net;
	private View status_load_error;
	private View status_no_data;
	
	private Animation rotateAnimation;
	
	/**
	 * Protected so subclasses can reach the content panel directly once initLoadStatus has looked
	 * it up.
	 */
	protected View content_panel;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // 19 is KitKat, the first level with FLAG_TRANSLUCENT_STATUS, so layouts on newer devices
		 // draw under the status bar.
		 if (Build.VERSION.SDK_INT >= 19) {
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         } 
	}
	
	/**
	 * Leaves the overlay showing but neither starts the spinner nor hides the other status
	 * children; call loadStatusLoading to get a clean loading state.
	 */
	protected void initLoadStatus(){
		this.content_panel = findViewById(R.id.content_panel);
		this.content_panel.setVisibility(View.GONE);
		this.load_status = findViewById(R.id.load_status);
		this.load_status.setVisibility(View.VISIBLE);
		
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.xuanzhuan);
		// A linear interpolator keeps the rotation at constant speed instead of the default easing
		// at each start and end.
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		this.status_loading = (ImageView)findViewById(R.id.status_loading);
		this.status_no_net = findViewById(R.id.status_no_net);
		this.status_load_error = findViewById(R.id.status_load_error);
		this.load_again = findViewById(R.id.load_again);
		this.status_no_data = findViewById(R.id.status_no_data);
	}
	
	protected void loadStatusLoading(){
		this.content_panel.setVisibility(View.GONE);
		this.load_status.setVisibility(View.VISIBLE);
		this.status_loading.setVisibility(View.VISIBLE);
		// startAnimation restarts the shared animation from the beginning on every call.
		this.status_loading.startAnimation(rotateAnimation);
		this.status_no_net.setVisibility(View.GONE);
		this.status_load_error.setVisibility(View.GONE);
		this.status_no_data.setVisibility(View.GONE);
	}
	
	protected void loadStatusNoNet(){
		this.content_panel.setVisibility(View.GONE);
		this.load_status.setVisibility(View.VISIBLE);
		this.status_loading.clearAnimation();
		this.status_loading.setVisibility(View.GONE);
		this.status_no_net.setVisibility(View.VISIBLE);
		this.status_load_error.setVisibility(View.GONE);
		this.status_no_data.setVisibility(View.GONE);
	}
	
	/**
	 * Only hides the whole overlay and leaves its children as they were, which is fine because
	 * every other state resets all of them when it shows the overlay again.
	 */
	protected void loadStatusSuccess(){
		this.content_panel.setVisibility(View.VISIBLE);
		this.load_status.setVisibility(View.GONE);
		this.status_loading.clearAnimation();
	}
	
	protected void loadStatusFail(){
		this.content_panel.setVisibility(View.GONE);
		this.load_status.setVisibility(View.VISIBLE);
		this.status_loading.clearAnimation();
		this.status_loading.setVisibility(View.GONE);
		this.status_no_net.setVisibility(View.GONE);
		this.status_load_error.setVisibility(View.VISIBLE);
		this.status_no_data.setVisibility(View.GONE);
	}

	protected void loadStatusNoData(){
		this.content_panel.setVisibility(View.GONE);
		this.load_status.setVisibility(View.VISIBLE);
		this.status_loading.clearAnimation();
		this.status_loading.setVisibility(View.GONE);
		this.status_no_net.setVisibility(View.GONE);
		this.status_load_error.setVisibility(View.GONE);
		this.status_no_data.setVisibility(View.VISIBLE);
	}
	
}
