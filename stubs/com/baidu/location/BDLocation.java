// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one report of a
// LocationClient: the point the host's LocationManager holds and the address the host's
// Geocoder gives for it.
package com.baidu.location;

public class BDLocation {

	/** Located by GPS. */
	public static final int TypeGpsLocation = 61;
	/** No location could be had: no provider holds one. */
	public static final int TypeCriteriaException = 62;
	/** Located by the network provider. */
	public static final int TypeNetWorkLocation = 161;

	int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	float radius;
	/** Null when there is no address (none asked for, no location, or none found). */
	String addrStr;
	String province;
	String city;
	String district;
	String street;
	String streetNumber;

	BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	/** The indoor floor; there is no indoor positioning, so always null. */
	public String getFloor() {
		return null;
	}
}
