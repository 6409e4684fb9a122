/*
 * Static string helpers: emptiness and trim checks that tolerate null, URL and phone checks
 * against precompiled patterns, display text for durations, byte sizes and message counts, MD5
 * through MD5Util, and negative temporary ids. The two id generators keep their last results in
 * static fields and hold the class lock, so across all threads each result is strictly below the
 * one before.
 */
package cn.ixvaren.java.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** http/https/ftp 形式的网址 */
	private static final Pattern URL_PATTERN = Pattern.compile("^(https?|ftp)://\\S+$",
			Pattern.CASE_INSENSITIVE);

	/** 中国大陆手机号：1 开头的 11 位数字 */
	private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Last id handed out by genMinusUniqueId; every new result must be below it.
	 */
	private static int lastMinusId = 0;
	private static long lastMinusLongId = 0;

	/**
	 * null 或长度为 0 时为空；只含空格的字符串不算空（需要时调用方自己先 trim）。
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为 http、https 或 ftp 网址；null 不是网址。
	 */
	public static boolean isUrl(String str) {
		return str != null && URL_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * 去掉首尾空白；null 得到空字符串。
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 超过 maxLength 个字符时截断并加上 "..."，例如 ("abcdefghij", 8) 得到 "abcdefgh..."；null 得到空字符串。
	 */
	public static String genEllipticalString(String str, int maxLength) {
		if (str == null) {
			return "";
		}
		// maxLength must not be negative, or substring throws; a string of exactly maxLength
		// characters comes back unchanged.
		return str.length() > maxLength ? str.substring(0, maxLength) + "..." : str;
	}

	/**
	 * 生成一个负数的唯一 id，用作本地尚未得到服务器 id 的记录的临时 id。取当前秒数的相反数，
	 * 同一秒内多次调用时依次减一，因此每次调用都比上一次小。
	 */
	public static synchronized int genMinusUniqueId() {
		int id = -(int) (System.currentTimeMillis() / 1000);
		// When the time-based id is not below the last one, e.g. two calls in one second both
		// giving -N, the second call returns -N - 1 instead.
		if (id >= lastMinusId) {
			id = lastMinusId - 1;
		}
		lastMinusId = id;
		return id;
	}

	/**
	 * 与 {@link #genMinusUniqueId()} 相同，但取当前毫秒数的相反数。
	 */
	public static synchronized long genMinusUniqueLongId() {
		long id = -System.currentTimeMillis();
		if (id >= lastMinusLongId) {
			id = lastMinusLongId - 1;
		}
		lastMinusLongId = id;
		return id;
	}

	/**
	 * 把秒数格式化为时长：不足一小时为 "mm:ss"（如 65 得到 "01:05"），否则为 "h:mm:ss"。
	 */
	public static String genTimeString(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// 3725 gives hours 1, minutes 2, secs 5 and so "1:02:05"; negative input was clamped to 0
		// above and gives "00:00".
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}

	/**
	 * 把字节数格式化为可读的大小，例如 512 得到 "512B"，1536 得到 "1.5KB"，3145728 得到 "3MB"。
	 */
	public static String getFileSize(long size) {
		if (size < 0) {
			size = 0;
		}
		// "#.##" keeps at most two decimals and drops trailing zeros, so 1100 bytes gives
		// "1.07KB"; the decimal separator follows the default locale, and anything from 1024 GB up
		// is still shown in GB.
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * 校验手机号（1 开头的 11 位数字）。
	 */
	public static boolean verifyPhoneNumber(String phoneNumber) {
		return phoneNumber != null && PHONE_NUMBER_PATTERN.matcher(phoneNumber.trim()).matches();
	}

	/**
	 * 新消息数的显示文本
	 */
	public static String genNewMsgCountString(int count) {
		return String.valueOf(count);
	}

	/**
	 * 新消息数的显示文本，超过 99 显示 "99+"。
	 */
	public static String genNewMsgCountStringMax99(int count) {
		return count > 99 ? "99+" : String.valueOf(count);
	}

	/**
	 * 字符串的 32 位小写十六进制 MD5；null 得到 null。
	 */
	public static String toMD5String(String str) {
		return str == null ? null : MD5Util.md5(str);
	}
}
