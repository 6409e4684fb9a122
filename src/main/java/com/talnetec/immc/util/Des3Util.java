/*
 * Encrypts strings with DES in CBC mode and returns Base64 text, and decode reverses this to give
 * back the UTF-8 string. Every call builds the key from SECRET_KEY, the IV from IV and a new
 * Cipher, so the methods share only constants and need no call order. Any exception is logged and
 * turned into a null return.
 */
package com.talnetec.immc.util;

import cn.ixvaren.java.utils.Base64;

import com.talnetec.immc.App;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3Util {

	/**
	 * With no padding, the UTF-8 bytes must be a multiple of 8 long. A 5-byte input makes doFinal
	 * throw, so encode returns null.
	 */
	public static final String ALGORITHM_NO = "DES/CBC/NoPadding";

	public static final String ALGORITHM_5 = "DES/CBC/PKCS5Padding";

	// 密钥
	private final static String SECRET_KEY = "changeme";
	// 向量
	private final static byte[] IV = new byte[]{0,0,0,0,0,0,0,0};
	// 加密解密统一使用的编码方式
	private final static String ENCODING = "utf-8";

	/**
	 * DES加密
	 * 
	 * @param plainText
	 *            普通文本
	 * @return 加过密的密文，出错时返回null
	 */
	public static String encode(String plainText) {
		Key deskey = null;
		try {
			// DESKeySpec reads the first 8 key bytes and throws if fewer are given. getBytes()
			// here uses the platform charset, not ENCODING.
			DESKeySpec spec = new DESKeySpec(SECRET_KEY.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("des");
			deskey = keyfactory.generateSecret(spec);
			Cipher cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec ips = new IvParameterSpec(IV);
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			// PKCS5 pads up to the next multiple of 8: 5 bytes give 8 bytes of ciphertext, and 8
			// bytes give 16, which Base64 turns into 24 characters.
			byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
			return cn.ixvaren.java.utils.Base64.encodeBytes(encryptData);
		} catch (Exception e) {
			// This also catches a NullPointerException from a null plainText, so callers only ever
			// see null.
			App.Logger.e("aaa", "aaa", e);
		}
		return null;
	}

	/**
	 * DES加密
	 * 
	 * @param plainText
	 *            普通文本
	 * @return 加过密的密文，出错时返回null
	 */
	public static String encode(String plainText, String algorithm) {
		Key deskey = null;
		try {
			DESKeySpec spec = new DESKeySpec(SECRET_KEY.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("des");
			deskey = keyfactory.generateSecret(spec);
			// An IvParameterSpec is always passed, so algorithm must name a mode that takes an IV,
			// such as ALGORITHM_NO or ALGORITHM_5; otherwise init throws and null is returned.
			Cipher cipher = Cipher.getInstance(algorithm);
			IvParameterSpec ips = new IvParameterSpec(IV);
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
			return cn.ixvaren.java.utils.Base64.encodeBytes(encryptData);
		} catch (Exception e) {
			App.Logger.e("aaa", "aaa", e);
		}
		return null;
	}

	/**
	 * DES解密
	 * 
	 * @param encryptText
	 *            加密后的密文
	 * @return 解密后的文本，出错时返回null
	 */
	public static String decode(String encryptText) {
		Key deskey = null;
		try {
			DESKeySpec spec = new DESKeySpec(SECRET_KEY.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("des");
			deskey = keyfactory.generateSecret(spec);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec ips = new IvParameterSpec(IV);
			cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
			// With a different key or damaged Base64 text, the padding check in doFinal usually
			// fails, so decode returns null rather than garbage.
			byte[] decryptData = cipher.doFinal(cn.ixvaren.java.utils.Base64
					.decode(encryptText));
			return new String(decryptData, ENCODING);
		} catch (Exception e) {
			App.Logger.e("aaa", "aaa", e);
		}
		return null;
	}

	/**
	 * DES解密
	 * 
	 * @param encryptText
	 *            加密后的密文
	 * @return 解密后的文本，出错时返回null
	 */
	public static String decode(String encryptText, String algorithm) {
		Key deskey = null;
		try {
			DESKeySpec spec = new DESKeySpec(SECRET_KEY.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("des");
			deskey = keyfactory.generateSecret(spec);
			// Decryption only works with the same transformation the text was encoded with;
			// NoPadding strips nothing from the result.
			Cipher cipher = Cipher.getInstance(algorithm);
			IvParameterSpec ips = new IvParameterSpec(IV);
			cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
			byte[] decryptData = cipher.doFinal(cn.ixvaren.java.utils.Base64
					.decode(encryptText));
			return new String(decryptData, ENCODING);
		} catch (Exception e) {
			App.Logger.e("aaa", "aaa", e);
		}
		return null;
	}
}
