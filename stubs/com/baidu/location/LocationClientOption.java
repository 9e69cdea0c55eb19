// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): how a
// LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

	/** High accuracy: the GPS fix when GPS is open, else the network one. */
	public enum LocationMode {
		/**
		 * Only Hight_Accuracy exists here; the Baidu SDK also offers Battery_Saving and
		 * Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	/** The coordinate system asked for; the host's coordinates are reported as they are. */
	String coorType;
	boolean isNeedAddress;
	boolean openGps;
	/** Milliseconds between reports; under 1000 the client reports once. */
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
