// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): the
// answer to GeoCoder.reverseGeoCode, read from the addresses the host Geocoder gives for the
// point (the first is the address, all of them are the nearby places).
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * Unlike the SDK's class, this does not extend SearchResult, so it has no error field; a point
 * with no address shows only as getAddress and getAddressDetail giving null.
 */
public class ReverseGeoCodeResult {

	/** The parts of the address; a part the Geocoder does not give is "". */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final String address;
	private final AddressComponent addressDetail;
	private final String businessCircle;
	private final List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	ReverseGeoCodeResult(List<Address> found) {
		if (found.isEmpty()) {
			address = null;
			addressDetail = null;
			businessCircle = null;
			return;
		}
		Address first = found.get(0);
		address = addressText(first);
		addressDetail = new AddressComponent();
		addressDetail.province = part(first.getAdminArea());
		addressDetail.city = part(first.getLocality());
		addressDetail.district = part(first.getSubLocality());
		addressDetail.street = part(first.getThoroughfare());
		addressDetail.streetNumber = part(first.getSubThoroughfare());
		businessCircle = part(first.getPremises());
		for (Address a : found) {
			PoiInfo poi = new PoiInfo();
			poi.name = part(a.getFeatureName());
			poi.address = addressText(a);
			if (a.hasLatitude() && a.hasLongitude()) {
				poi.location = new LatLng(a.getLatitude(), a.getLongitude());
			}
			poiList.add(poi);
		}
	}

	/** The address's first line, or its parts joined when it has no lines. */
	static String addressText(Address a) {
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
			return a.getAddressLine(0);
		}
		return part(a.getAdminArea()) + part(a.getLocality()) + part(a.getSubLocality())
				+ part(a.getThoroughfare()) + part(a.getSubThoroughfare());
	}

	private static String part(String s) {
		return s != null ? s : "";
	}

	/** The full address; null when the Geocoder found none for the point. */
	public String getAddress() {
		return address;
	}

	/** Null when the Geocoder found no address. */
	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** The building or area name the point lies in ("" when unknown); null when nothing was found. */
	public String getBusinessCircle() {
		return businessCircle;
	}

	/** Empty when nothing was found. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
