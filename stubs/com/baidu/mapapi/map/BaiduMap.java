// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the controller of a MapView.
// No map is rendered; it keeps what it is given (status, my-location data and whether it is
// shown, overlays, the click listener) and hands it back through its getters.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	/** Taps on the map: on an empty spot, or on a named place. */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private MapStatus mapStatus = new MapStatus(null, 12.0f);
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** Nothing is drawn, so there is nothing to animate: the change takes effect at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	/**
	 * Returns nothing, unlike the SDK, whose addOverlay returns the Overlay it drew; here the
	 * options are only stored.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** The overlays added so far, oldest first. */
	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** The listener that a tap on the map goes to; null when none is set. */
	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}
}
