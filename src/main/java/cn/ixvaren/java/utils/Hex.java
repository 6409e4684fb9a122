/*
 * Converts between bytes and hex text, two characters per byte, high nibble first.
 */
package cn.ixvaren.java.utils;

/**
 * 十六进制编解码。
 */
public class Hex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 把字节数组转换为小写十六进制字符串，每个字节两位。
	 */
	public static String encodeHexString(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0, j = 0; i < data.length; i++) {
			// The unsigned shift works on the sign-extended int, so the mask is what isolates the
			// nibble. For example, (byte) 0xAB gives 0x0a then 0x0b, which produce "ab".
			out[j++] = DIGITS[(data[i] >>> 4) & 0x0f];
			out[j++] = DIGITS[data[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * 把十六进制字符（大小写均可）解码为字节数组。
	 *
	 * @throws IllegalArgumentException 字符个数为奇数或含有非十六进制字符
	 */
	public static byte[] decodeHex(char[] data) {
		if ((data.length & 0x01) != 0) {
			throw new IllegalArgumentException("Odd number of characters.");
		}
		byte[] out = new byte[data.length >> 1];
		// j advances by two per output byte; the odd-length check above keeps data[j] in range.
		for (int i = 0, j = 0; j < data.length; i++) {
			int f = toDigit(data[j], j) << 4;
			j++;
			f = f | toDigit(data[j], j);
			j++;
			out[i] = (byte) (f & 0xff);
		}
		return out;
	}

	private static int toDigit(char ch, int index) {
		// Character.digit with radix 16 accepts both cases of a–f and returns -1 for anything that
		// is not a hex digit.
		int digit = Character.digit(ch, 16);
		if (digit == -1) {
			throw new IllegalArgumentException("Illegal hexadecimal character " + ch + " at index " + index);
		}
		return digit;
	}
}
