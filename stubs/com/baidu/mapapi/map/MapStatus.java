// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus): where a BaiduMap is centred
// and at what zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	/** The centre; null until a status update gives one. */
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
