/*
 * Hashes strings to MD5 hex: md5 digests the UTF-8 bytes and hex-encodes them, and MD5 only
 * upper-cases the md5 result.
 */
package cn.ixvaren.java.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具（按 UTF-8 取字节）。
 */
public class MD5Util {

	/**
	 * 32 位大写十六进制 MD5，例如用作缓存文件名。
	 */
	public static String MD5(String s) {
		return md5(s).toUpperCase();
	}

	/**
	 * 32 位小写十六进制 MD5，例如接口签名。
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// s must not be null, since getBytes is called on it; StringUtil.toMD5String checks
			// for null before calling here.
			return Hex.encodeHexString(digest.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
