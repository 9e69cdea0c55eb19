// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder): address to point
// and point to address. It answers through the host's android.location.Geocoder (the one
// SDKInitializer holds): the lookup runs on a background thread and the answer reaches the
// listener on the main thread.
package com.baidu.mapapi.search.geocode;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	/** How many addresses a reverse lookup asks for (the first is the address, all are places). */
	private static final int MAX_PLACES = 10;

	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder(Geocoder geocoder) {
		this.geocoder = geocoder;
	}

	public static GeoCoder newInstance() {
		Geocoder geocoder = SDKInitializer.getGeocoder();
		if (geocoder == null) {
			throw new IllegalStateException("SDKInitializer.initialize has not been called");
		}
		return new GeoCoder(geocoder);
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Looks up the address within the city; the answer goes to onGetGeoCodeResult. */
	public void geocode(GeoCodeOption option) {
		// The city does not limit the search here, unlike the SDK: it is only put before the
		// address, with no separator, and the host Geocoder searches the joined text.
		String name = (option.city != null ? option.city : "")
				+ (option.address != null ? option.address : "");
		// Returns nothing, where the SDK's geocode and reverseGeoCode return a boolean telling
		// whether the search was started.
		lookup(name, null, 1);
	}

	/** Looks up the address at the point; the answer goes to onGetReverseGeoCodeResult. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		lookup(null, option.location, MAX_PLACES);
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		destroyed = true;
		listener = null;
	}

	/** Looks up name when it is not null, else point, on a background thread. */
	private void lookup(final String name, final LatLng point, final int max) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 33) {
					Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							deliver(name != null, addresses);
						}

						@Override
						public void onError(String errorMessage) {
							deliver(name != null, Collections.<Address> emptyList());
						}
					};
					if (name != null) {
						geocoder.getFromLocationName(name, max, answer);
					} else {
						geocoder.getFromLocation(point.latitude, point.longitude, max, answer);
					}
				} else {
					List<Address> addresses;
					try {
						addresses = name != null ? geocoder.getFromLocationName(name, max)
								: geocoder.getFromLocation(point.latitude, point.longitude, max);
					} catch (IOException e) {
						addresses = null;
					}
					deliver(name != null, addresses != null ? addresses : Collections.<Address> emptyList());
				}
			}
		}).start();
	}

	private void deliver(final boolean forward, final List<Address> addresses) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (destroyed || l == null) {
					return;
				}
				if (forward) {
					l.onGetGeoCodeResult(new GeoCodeResult(addresses.isEmpty() ? null : addresses.get(0)));
				} else {
					l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(addresses));
				}
			}
		});
	}
}
