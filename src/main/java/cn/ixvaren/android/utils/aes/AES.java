/*
 * Stateless cipher helpers: toKey wraps raw bytes as a key, and encrypt and decrypt each build a
 * fresh Cipher for the fixed transformation, so no Cipher state is shared between calls.
 */
package cn.ixvaren.android.utils.aes;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/NoPadding 加解密：数据长度必须是 16 字节的整数倍（AesUtil 事先用空格补齐）。
 */
public class AES {

	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = "AES/ECB/NoPadding";

	/**
	 * 由 16/24/32 字节的密钥构造 AES 密钥
	 */
	public static Key toKey(byte[] key) {
		// SecretKeySpec accepts any length; an unsupported key length fails only later, in
		// cipher.init.
		return new SecretKeySpec(key, KEY_ALGORITHM);
	}

	public static byte[] encrypt(byte[] data, Key key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Without padding, input that is not a multiple of 16 bytes makes doFinal throw, and the
		// output is as long as the input.
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, Key key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
