// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): reports where the
// device is. On start, and then every scan span, it reads the last known location of the
// host's LocationManager (GPS provider when GPS is open, else NETWORK), looks up its address
// through the map SDK's GeoCoder (the host's Geocoder, on a background thread) when the option
// asks for one, and reports a BDLocation to the registered listeners on the main thread. With
// no location it reports a BDLocation of type TypeCriteriaException and no address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class LocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** The location is read from the application's LocationManager. */
	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		// Addresses come through the Geocoder that the map SDK holds.
		SDKInitializer.initialize(this.context);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		locate.run();
	}

	/** No report reaches the listeners after this. */
	public void stop() {
		started = false;
		mainHandler.removeCallbacks(locate);
	}

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			request();
			if (option.scanSpan >= 1000) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private void request() {
		final Location location = lastKnownLocation();
		final BDLocation bdLocation = new BDLocation();
		if (location != null) {
			bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			bdLocation.latitude = location.getLatitude();
			bdLocation.longitude = location.getLongitude();
			bdLocation.radius = location.getAccuracy();
		}
		if (location == null || !option.isNeedAddress) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					report(bdLocation);
				}
			});
			return;
		}
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				geoCoder.destroy();
				ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
				if (detail != null) {
					bdLocation.addrStr = result.getAddress();
					bdLocation.province = detail.province;
					bdLocation.city = detail.city;
					bdLocation.district = detail.district;
					bdLocation.street = detail.street;
					bdLocation.streetNumber = detail.streetNumber;
				}
				report(bdLocation);
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
				new LatLng(location.getLatitude(), location.getLongitude())));
	}

	/**
	 * Only the host's cached fix is read and no update is ever requested, so with nothing cached
	 * there is no location; the Baidu SDK locates actively.
	 */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = null;
			if (option.openGps) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			// No location permission: no location.
			return null;
		}
	}

	private void report(BDLocation bdLocation) {
		if (!started) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
