// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): the map's view. No map is
// rendered; it is a plain view group holding its BaiduMap and, as child view, the zoom buttons
// (ZoomControls) that step the map's zoom level.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private static final float MIN_ZOOM = 3.0f;
	private static final float MAX_ZOOM = 21.0f;

	private final BaiduMap map = new BaiduMap();
	private final ZoomControls zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(1.0f);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(-1.0f);
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	private void zoomBy(float step) {
		float zoom = map.getMapStatus().zoom + step;
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom))));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The vendor resumes its renderer here; there is no renderer. */
	public void onResume() {
	}

	/** The vendor pauses its renderer here; there is no renderer. */
	public void onPause() {
	}

	/** The vendor frees its renderer here; there is no renderer. */
	public void onDestroy() {
	}
}
