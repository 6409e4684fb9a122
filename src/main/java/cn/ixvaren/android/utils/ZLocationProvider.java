/*
 * Wraps LocationManager for one listener at a time. startLocationUpdatesWithListener stops any
 * previous session and reports a cached fix. It then registers one platform LocationListener per
 * usable provider and keeps them in systemListeners, so that stopLocationUpdates can unregister
 * them. getTypes decides which providers are usable from the constructor flags and the providers
 * the device has.
 */
package cn.ixvaren.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过系统 {@link LocationManager} 定位：可选用 GPS 和/或网络定位，按给定的最小时间间隔和最小距离
 * 请求位置更新，并把结果交给 {@link ZLocationListener}。
 */
public class ZLocationProvider {

	/** 位置来源 */
	public enum LocationType {
		GPS, NETWORK
	}

	private final LocationManager locationManager;
	private final boolean useGps;
	private final boolean useNetwork;
	private final long minTime;
	private final float minDistance;
	/**
	 * Listeners registered by the current session; stopLocationUpdates empties it.
	 */
	private final List<LocationListener> systemListeners = new ArrayList<LocationListener>();

	/**
	 * @param context     上下文
	 * @param useGps      是否使用 GPS 定位
	 * @param useNetwork  是否使用网络定位
	 * @param minTime     位置更新的最小时间间隔（毫秒）
	 * @param minDistance 位置更新的最小距离（米）
	 */
	public ZLocationProvider(Context context, boolean useGps, boolean useNetwork, long minTime, float minDistance) {
		// Using the application context means the provider holds no reference to the caller's
		// Activity.
		this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(
				Context.LOCATION_SERVICE);
		this.useGps = useGps;
		this.useNetwork = useNetwork;
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	/**
	 * 开始定位：先回调 onLocationStart，再把所选定位方式中最新的上次已知位置（如有）以 isFresh=false
	 * 交出，之后每个新位置以 isFresh=true 交出，直到 {@link #stopLocationUpdates()}。
	 * 再次调用会先停止上一次的定位。
	 */
	@SuppressLint("MissingPermission")
	public void startLocationUpdatesWithListener(final ZLocationListener listener) {
		// Stopping first keeps at most one session's listeners registered, so repeated starts do
		// not duplicate callbacks.
		stopLocationUpdates();
		listener.onLocationStart();

		Location lastKnown = null;
		LocationType lastKnownType = null;
		for (LocationType type : getTypes()) {
			Location l = locationManager.getLastKnownLocation(toProvider(type));
			// Only a strictly newer time wins, so when the times are equal the GPS fix, which is
			// checked first, is kept.
			if (l != null && (lastKnown == null || l.getTime() > lastKnown.getTime())) {
				lastKnown = l;
				lastKnownType = type;
			}
		}
		if (lastKnown != null) {
			listener.onLocationUpdate(lastKnown, lastKnownType, false);
		}

		// When getTypes is empty, no update is requested, and the listener gets only
		// onLocationStart.
		for (final LocationType type : getTypes()) {
			LocationListener systemListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// type is captured on each loop pass, so every update is labelled with the
					// provider that produced it.
					listener.onLocationUpdate(location, type, true);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					listener.onStatusChanged(provider, status, extras);
				}

				@Override
				public void onProviderEnabled(String provider) {
					listener.onProviderEnabled(provider);
				}

				@Override
				public void onProviderDisabled(String provider) {
					listener.onProviderDisabled(provider);
				}
			};
			systemListeners.add(systemListener);
			// Passing the main Looper delivers every callback on the main thread, whatever thread
			// called start.
			locationManager.requestLocationUpdates(toProvider(type), minTime, minDistance, systemListener,
					Looper.getMainLooper());
		}
	}

	/**
	 * 停止定位，不再回调监听器
	 */
	public void stopLocationUpdates() {
		for (LocationListener l : systemListeners) {
			locationManager.removeUpdates(l);
		}
		systemListeners.clear();
	}

	private List<LocationType> getTypes() {
		List<LocationType> types = new ArrayList<LocationType>();
		// A provider requested in the constructor but absent on the device is skipped, so no
		// request is made for an unknown provider.
		if (useGps && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			types.add(LocationType.GPS);
		}
		if (useNetwork && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			types.add(LocationType.NETWORK);
		}
		return types;
	}

	private static String toProvider(LocationType type) {
		// Only two types exist, so anything that is not GPS maps to the network provider.
		return type == LocationType.GPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}
}
