/*
 * Holds the activity's window and an enabled flag. setStatusBarTintEnabled(true) must run before
 * setTintColor, which does nothing while the flag is false or below Lollipop.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 给系统状态栏着色。启用着色后，{@link #setTintColor(int)} 把颜色设到窗口的状态栏上。
 */
public class SystemBarTintManager {

	private final Window window;
	/**
	 * Recorded on every platform level, but only read together with the Lollipop check.
	 */
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	/**
	 * 启用或停用状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (enabled) {
				// setStatusBarColor takes effect only when the window draws the bar background and
				// is not translucent, hence both flag changes.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			}
		}
	}

	/**
	 * 设置系统栏的着色颜色；未启用状态栏着色时不起作用
	 */
	public void setTintColor(int color) {
		if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(color);
		}
	}
}
