package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the stand-in back end: its fields (query string, url-encoded form or multipart
 * text parts, as HttpUtil sends them), uploaded files, and the user its access_token names.
 */
final class Call {
	/** A business error, answered as {"code", "message"} (parseResponse turns it into a BizFailure). */
	static final class Fail extends Exception {
		final String code;
		final int status;

		Fail(String code, String message) {
			this(400, code, message);
		}

		Fail(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	final HttpExchange ex;
	final Map<String, String> p = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> fileNames = new HashMap<>();
	final Store store;
	/** the user of a valid access_token, else null */
	Store.UserRec user;

	Call(HttpExchange ex, Store store) throws IOException {
		this.ex = ex;
		this.store = store;
		parseUrlEncoded(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type);
		} else if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	String token() {
		String t = p.get("access_token");
		if (t == null) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.startsWith("Bearer "))
				t = auth.substring(7).trim();
		}
		return t;
	}

	String get(String k) {
		String v = p.get(k);
		return v == null ? null : v.trim();
	}

	/** a field that must be there and not blank */
	String need(String k, String message) throws Fail {
		String v = get(k);
		if (v == null || v.isEmpty())
			throw new Fail("09999", message);
		return v;
	}

	int getInt(String k, int def) {
		try {
			String v = get(k);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** the host the client reached us by, for links that it is to follow */
	String base() {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		return "http://" + host + "/";
	}

	private void parseUrlEncoded(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String type) {
		int bi = type.indexOf("boundary=");
		if (bi < 0)
			return;
		String boundary = type.substring(bi + 9).replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
					fileNames.put(name, fileName);
				} else {
					p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		while (i > 0 && Character.isLetter(head.charAt(i - 1)))
			i = head.indexOf(key + "=\"", i + 1);
		if (i < 0)
			return null;
		int s = i + key.length() + 2;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
