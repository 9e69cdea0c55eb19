/*
 * Shows a full-screen map under a custom title bar whose left button closes the screen, zoomed to
 * level 15, with the map view's direct ZoomControls and ImageView children hidden and map taps
 * ignored. onCreate then starts a geocoding lookup for a fixed city and address, and the GeoCoder
 * listener recenters the map and adds a marker when the result arrives. onResume and onPause pass
 * through to the map view, and onDestroy releases both the geocoder and the map view.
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
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torsadex.crm.R;

/**
 * 百度地图
 */
public class BMapActivity extends Activity {

	private TextView titleText;
	private TextView titleRightButton;
	private View titleLeftButton;

	private MapView bMapView;
	private BaiduMap mBaiduMap;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK is initialized before the layout containing the MapView is inflated.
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

		bMapView = (MapView) findViewById(R.id.bMapView);

		mBaiduMap = bMapView.getMap();
		// Zoom is set first; the later newLatLng update only moves the center, so level 15 is kept
		// after the marker is placed.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);

		// 隐藏缩放按钮
		int count = bMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = bMapView.getChildAt(i);
			// Only direct children are checked; INVISIBLE hides them but keeps their layout space,
			// unlike GONE.
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// 取消地图点击事件
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			// An empty handler makes taps on the map do nothing.
			@Override
			public void onMapClick(LatLng point) {
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});

		// Geo搜索
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A null or failed result leaves the map at its initial center with no marker.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				// The marker is put at the location from the result, and the map is centered there.
				LatLng point = result.getLocation();
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.workreport_find_location_normal); 
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);			
				//在地图上添加Marker，并显示 
				mBaiduMap.addOverlay(option);
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
		};
		// The listener is registered before geocode is called, so the asynchronous result has
		// somewhere to go.
		mSearch.setOnGetGeoCodeResultListener(listener);
		
		// Geo搜索
		mSearch.geocode(new GeoCodeOption().city(
	            "示例市").address("示例区示例路1号"));
	}

	/**
	 * Assigned in onCreate, and onDestroy relies on that having run.
	 */
	private GeoCoder mSearch;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The geocoder is released here because it is created once per activity in onCreate.
		mSearch.destroy();
		bMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bMapView.onPause();
	}

}
