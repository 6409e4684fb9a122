/*
 * Standard Base64 with its own table and reverse lookup. encodeBytes packs each 3 bytes into a
 * 24-bit integer and emits four 6-bit indices. decode strips whitespace, checks the length and
 * rebuilds the bytes four characters at a time.
 */
package cn.ixvaren.java.utils;

/**
 * 标准 Base64 编码（RFC 4648 字母表，带 = 填充，不换行）。
 */
public class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * 把字节数组编码为 Base64 字符串。例如 {'M','a'} 得到 "TWE="。
	 */
	public static String encodeBytes(byte[] source) {
		// The capacity is the exact output length, 4 characters per started 3-byte group; for
		// example, 5 bytes give 8 characters.
		StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
		int i = 0;
		for (; i + 2 < source.length; i += 3) {
			// The & 0xff undoes sign extension, so a byte of -1 contributes 255 rather than -1.
			int n = ((source[i] & 0xff) << 16) | ((source[i + 1] & 0xff) << 8) | (source[i + 2] & 0xff);
			sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f])
					.append(ALPHABET[(n >>> 6) & 0x3f]).append(ALPHABET[n & 0x3f]);
		}
		// Tail case traced: 'M', 'a' give n = 0x4D6100, whose indices 19, 22, 4 map to T, W, E,
		// followed by one '='.
		int remain = source.length - i;
		if (remain == 1) {
			int n = (source[i] & 0xff) << 16;
			sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f]).append("==");
		} else if (remain == 2) {
			int n = ((source[i] & 0xff) << 16) | ((source[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f])
					.append(ALPHABET[(n >>> 6) & 0x3f]).append('=');
		}
		return sb.toString();
	}

	/**
	 * 把 Base64 字符串解码为字节数组，忽略其中的空白与换行。
	 *
	 * @throws IllegalArgumentException 含有非 Base64 字符或长度不对
	 */
	public static byte[] decode(String s) {
		StringBuilder clean = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c)) {
				clean.append(c);
			}
		}
		if (clean.length() % 4 != 0) {
			throw new IllegalArgumentException("Invalid Base64 length: " + clean.length());
		}
		int padding = 0;
		// Padding is counted only at the end. The length is already a multiple of 4, so a
		// non-empty string has at least 4 characters and charAt(length - 2) is in range.
		if (clean.length() > 0 && clean.charAt(clean.length() - 1) == '=') {
			padding++;
			if (clean.charAt(clean.length() - 2) == '=') {
				padding++;
			}
		}
		// For example, "TWE=" gives 4 / 4 × 3 - 1 = 2 bytes.
		byte[] out = new byte[clean.length() / 4 * 3 - padding];
		int j = 0;
		for (int i = 0; i < clean.length(); i += 4) {
			int n = 0;
			for (int k = 0; k < 4; k++) {
				char c = clean.charAt(i + k);
				n <<= 6;
				// The shift still happens for '=', so padding adds six zero bits and the byte
				// extraction below stays aligned.
				if (c == '=') {
					continue;
				}
				int v = indexOf(c);
				if (v < 0) {
					throw new IllegalArgumentException("Invalid Base64 character: " + c);
				}
				n |= v;
			}
			// These bounds checks drop the bytes that exist only because of padding.
			if (j < out.length) out[j++] = (byte) (n >>> 16);
			if (j < out.length) out[j++] = (byte) (n >>> 8);
			if (j < out.length) out[j++] = (byte) n;
		}
		return out;
	}

	private static int indexOf(char c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (c == '+') return 62;
		if (c == '/') return 63;
		return -1;
	}
}
