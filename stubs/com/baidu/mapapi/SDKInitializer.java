// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer), which no registry serves:
// the SDK's start-up call. It keeps the application and the host's android.location.Geocoder,
// through which GeoCoder and LocationClient look up addresses (a Robolectric run sets the
// addresses on that Geocoder with ShadowGeocoder).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

	private static Context appContext;
	private static Geocoder geocoder;

	/** Called before a layout with a MapView is inflated. A new application gets a new Geocoder. */
	public static void initialize(Context context) {
		// No key check is made and no result broadcast is sent, both of which the Baidu SDK's
		// initialize does.
		Context app = context.getApplicationContext();
		if (app != appContext) {
			appContext = app;
			geocoder = new Geocoder(app);
		}
	}

	/** The Geocoder that every address lookup goes through; null before initialize. */
	public static Geocoder getGeocoder() {
		return geocoder;
	}
}
