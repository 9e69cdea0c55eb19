/*
 * Sets up the same full-screen map screen as the other activity: a title bar whose left button
 * finishes the activity, a map zoomed to level 15, hidden ZoomControls and ImageView children, and
 * map taps ignored. It also reads an "address" string extra from the launching intent into a
 * field, and does no geocoding and draws no marker.
 */
package com.crm.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.torsadex.crm.R;

/**
 * 百度地图
 */
public class BaiduMapActivity extends Activity {

	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;

	private MapView bMapView;
	private BaiduMap mBaiduMap;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, otherwise Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Called before inflating the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidu_map);
		titleText = (TextView) findViewById(R.id.title_bar_title); // 获取title
																	// bar上TextView的对象
		titleRightButton = (TextView) findViewById(R.id.title_bar_right_button); // 获取title
																					// bar上TextView的对象
		titleLeftButton = findViewById(R.id.title_bar_left_button); // 获取title
																			// bar上Button的对象

		titleText.setText("地图");
		titleRightButton.setVisibility(View.GONE);
		titleLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// getStringExtra gives null when the intent carries no "address" extra.
		address=intent.getStringExtra("address");
		bMapView = (MapView) findViewById(R.id.bMapView);

		mBaiduMap = bMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);

		// 隐藏缩放按钮
		int count = bMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = bMapView.getChildAt(i);
			// Only direct children of the map view are scanned and made INVISIBLE.
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// 取消地图点击事件
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			// Empty body means taps on the map have no effect.
			@Override
			public void onMapClick(LatLng point) {
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
	}

}
