// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult): the answer to
// GeoCoder.geocode, the first address the host Geocoder finds for the name.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final LatLng location;
	private final String address;

	/** found is null when nothing was found. */
	GeoCodeResult(Address found) {
		location = found != null && found.hasLatitude() && found.hasLongitude()
				? new LatLng(found.getLatitude(), found.getLongitude()) : null;
		address = found != null ? ReverseGeoCodeResult.addressText(found) : null;
		// Any failure, network ones included, gives RESULT_NOT_FOUND; the SDK has further codes
		// such as NETWORK_ERROR.
		error = location != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
	}

	/** The point found; null when nothing was found. */
	public LatLng getLocation() {
		return location;
	}

	/** The full address found; null when nothing was found. */
	public String getAddress() {
		return address;
	}
}
