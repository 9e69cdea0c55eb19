/*
 * Provides the same content-versus-status overlay switching as BaseActivity for a support
 * Fragment, but the caller supplies the views. onCreateView only defers to the superclass, so a
 * subclass inflates its own layout and must call initView with the root that holds the status
 * views and with its content view. Only after that may initLoadStatus or the loadStatus methods
 * run, since they use the fields initView fills. Each state sets every child's visibility, except
 * success, which hides the whole overlay.
 */
package com.crm.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.torsadex.crm.R;

public class BaseFragment extends Fragment { 
	
	private View load_status;
	protected View  load_again;
	
	private ImageView status_loading;
	private View status_no_net;
	private View status_load_error;
	private View status_no_data;
	
	private Animation rotateAnimation;
	
	/**
	 * Private here, unlike BaseActivity, so subclasses change content visibility only through the
	 * loadStatus methods.
	 */
	private View content_panel;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * contextView is used as the content panel as given rather than looked up. The status views
	 * are searched under allView. getActivity is needed to load the animation, so this must run
	 * after the fragment is attached.
	 */
	public void initView(View allView,View contextView){
		this.content_panel = contextView;
		this.load_again = allView.findViewById(R.id.load_again);
		this.status_loading = (ImageView)allView.findViewById(R.id.status_loading);
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.xuanzhuan);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		this.status_no_net = allView.findViewById(R.id.status_no_net);
		this.status_load_error = allView.findViewById(R.id.status_load_error);
		this.status_no_data = allView.findViewById(R.id.status_no_data);
		this.load_status = allView.findViewById(R.id.load_status);
	}
	
	/**
	 * Only swaps the overlay in for the content. It does not show the spinner or hide the other
	 * children, so loadStatusLoading is still needed for a clean loading state.
	 */
	protected void initLoadStatus(){
		this.load_status.setVisibility(View.VISIBLE);
		this.content_panel.setVisibility(View.GONE);
	}
	
	protected void loadStatusLoading(){
		this.content_panel.setVisibility(View.GONE);
		this.load_status.setVisibility(View.VISIBLE);
		this.status_loading.setVisibility(View.VISIBLE);
		// The one animation instance is reused; startAnimation restarts it on every loading call.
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
	
	protected void loadStatusSuccess(){
		this.content_panel.setVisibility(View.VISIBLE);
		this.load_status.setVisibility(View.GONE);
		this.status_loading.clearAnimation();
		// Cancels the shared animation object as well as clearing it from the view; the next
		// loadStatusLoading starts it again.
		this.rotateAnimation.cancel();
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
