/*
 * Sends a single broadcast carrying the file's Uri; it does not check that the file exists and
 * returns without waiting for the scan.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 新保存的文件通知媒体扫描器收录，使图库等应用无需重新扫描即可看到。
 */
public class FileMountBroadcaster {

	/**
	 * @param filePath 已保存文件的绝对路径
	 */
	public static void broadcastFileMount(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
		context.sendBroadcast(intent);
	}
}
