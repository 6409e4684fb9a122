/*
 * Debug helper that logs a byte array's length and its first bytes as hex at verbose level.
 */
package cn.ixvaren.livestream.util;

import android.util.Log;

/**
 * Logs frames as hex, for debugging the stream.
 */
public class DumpUtil {

	/** At most this many bytes of a frame are shown. */
	private static final int MAX_BYTES = 64;

	public static void echoHex(String tag, String name, byte[] data) {
		if (data == null) {
			Log.v(tag, name + ": null");
			return;
		}
		StringBuilder sb = new StringBuilder();
		int n = Math.min(data.length, MAX_BYTES);
		for (int i = 0; i < n; i++) {
			// Masking with 0xff prints a negative byte such as -1 as ff instead of a sign-extended
			// value.
			sb.append(String.format("%02x ", data[i] & 0xff));
		}
		if (n < data.length) {
			sb.append("...");
		}
		Log.v(tag, name + "[" + data.length + "]: " + sb);
	}
}
