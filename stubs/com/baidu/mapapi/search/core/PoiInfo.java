// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.PoiInfo): a place near a point,
// listed in a ReverseGeoCodeResult (one per address the host Geocoder gives for the point).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	/** Null when the Geocoder gave the address no coordinates. */
	public LatLng location;
}
