/*
 * Callback contract for ZLocationProvider; the last three methods mirror the platform
 * LocationListener and receive its arguments unchanged.
 */
package cn.ixvaren.android.utils;

import android.location.Location;
import android.os.Bundle;

/**
 * {@link ZLocationProvider} 的定位回调，全部在主线程调用。
 */
public interface ZLocationListener {

	/**
	 * 开始定位时调用（在第一个位置到来之前）
	 */
	void onLocationStart();

	/**
	 * 得到一个位置
	 *
	 * @param location 位置
	 * @param type     位置来自哪种定位方式
	 * @param isFresh  true 为本次定位新得到的位置；false 为开始定位时取到的系统上次已知位置
	 */
	void onLocationUpdate(Location location, ZLocationProvider.LocationType type, boolean isFresh);

	/**
	 * Forwarded from the system listener of each active provider, so it may be called once per
	 * provider.
	 */
	void onStatusChanged(String provider, int status, Bundle extras);

	void onProviderEnabled(String provider);

	void onProviderDisabled(String provider);
}
