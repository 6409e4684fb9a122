/*
 * Stateless queries of device and package state; both version getters share getPackageInfo, which
 * looks up this app's own package with no flags.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * 设备与应用信息工具类
 */
public class DeviceUtil {

	/**
	 * 外部存储是否已挂载且可读写
	 */
	public static boolean checkExternalStorageAvailable() {
		// A read-only mount reports a different state, so only a writable mount counts as
		// available.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 取屏幕尺寸（像素）：screenSize[0] 为宽，screenSize[1] 为高
	 */
	public static void getScreenSize(Context context, int[] screenSize) {
		// screenSize must have at least two elements; the results are written into it instead of
		// being returned.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenSize[0] = dm.widthPixels;
		screenSize[1] = dm.heightPixels;
	}

	/**
	 * 状态栏高度（像素），取系统 dimen status_bar_height；取不到时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such resource, which selects the 0
		// fallback.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 本应用的版本号（manifest 的 versionCode）
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 本应用的版本名（manifest 的 versionName）
	 */
	public static String getVesionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 查询的是自身的包名，不会找不到
			throw new IllegalStateException(e);
		}
	}
}
