// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi): a named place on the map,
// handed to BaiduMap.OnMapClickListener.onMapPoiClick when it is tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private final String name;
	private final LatLng position;

	public MapPoi(String name, LatLng position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}
}
