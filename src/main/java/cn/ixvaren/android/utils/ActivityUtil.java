/*
 * Static helpers that prepare an Intent and hand it to a Context or Activity to launch it; no
 * state is kept between calls.
 */
package cn.ixvaren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 启动界面、安装应用的工具类
 */
public class ActivityUtil {

	/**
	 * 启动界面；context 不是 Activity（如 Application、Service）时加上 FLAG_ACTIVITY_NEW_TASK。
	 */
	public static void startActivity(Context context, Intent intent) {
		// Starting an activity from a non-Activity context without a new task throws, so the flag
		// is added only then; the caller's intent is modified in place.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 以请求码启动界面，结果回到 act 的 onActivityResult。
	 *
	 * @param withDefaultAnim 为 false 时去掉系统默认的切换动画（调用方可随后设置自己的动画）
	 */
	public static void startActivityForResult(Activity act, Intent intent, int requestCode, boolean withDefaultAnim) {
		act.startActivityForResult(intent, requestCode);
		if (!withDefaultAnim) {
			// Zero resources remove both the enter and exit animation; this must come after the
			// start call to affect that transition.
			act.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 调用系统安装程序安装 apk 文件
	 */
	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Always added, because the installer may be launched from any kind of context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
