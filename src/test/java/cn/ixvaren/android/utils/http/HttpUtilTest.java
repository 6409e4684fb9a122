/*
 * Runs a JDK HttpServer on a free loopback port and drives HttpUtil's post, upload, get and
 * downloadSync against it. One handler serves every path: it records the request body and any
 * X-Token header by path, answers /file.bin with a fixed 20000-byte payload and everything else
 * with "ok". Recorder turns the download callbacks into a list of strings, so their order can be
 * compared. The tests check what reaches the server, what lands on disk, and that bad arguments
 * throw before any request goes out.
 */
package cn.ixvaren.android.utils.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import okhttp3.Response;

/** Form post, upload and download through HttpUtil against a loopback server that the test runs. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private HttpServer server;
	private String base;
	/** what the server received, by path: the request body, and the X-Token header */
	private final Map<String, String> received = new ConcurrentHashMap<>();
	/**
	 * Filled with i*7 cut to a byte, so the bytes vary and a short or misordered download fails
	 * the array compare.
	 */
	private final byte[] payload = new byte[20000];

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 7);
		// Port 0 lets the system pick a free port; base is built from the port it picked.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The body is read before the reply for every request, so received is filled by the
			// time the client's call returns.
			received.put(path, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String token = ex.getRequestHeaders().getFirst("X-Token");
			if (token != null) received.put(path + "#token", token);
			byte[] out = path.equals("/file.bin") ? payload : "ok".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postUploadAndDownload() throws Exception {
		// form post: an empty or null value is left out of the form
		HashMap<String, Object> header = new HashMap<>();
		header.put("X-Token", "t1");
		// After the header map, the arguments alternate key and value. "nick" with "" and "memo"
		// with null are dropped, and 20 is sent as text.
		try (Response r = HttpUtil.post(base + "/form", header, "name", "张三", "age", 20, "nick", "", "memo", null)) {
			assertEquals("ok", r.body().string());
		}
		// The body arrives URL-encoded, so it is decoded before comparing; fields keep the order
		// of the arguments.
		assertEquals("name=张三&age=20", URLDecoder.decode(received.get("/form"), "UTF-8"));
		assertEquals("t1", received.get("/form#token"));

		// upload: text fields first, then the file part with its form name and file name
		File src = File.createTempFile("note", ".txt");
		Files.write(src.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
		// null is the header map; "attach" is the form field name for the file.
		try (Response r = HttpUtil.upload(base + "/upload", new FormFile(src, "attach"), null, "uid", 7)) {
			assertTrue(r.isSuccessful());
		}
		String body = received.get("/upload");
		// (?s) lets . cross line breaks; the value 7 sits between the blank line after the part
		// headers and the next CRLF.
		assertTrue(body, body.matches("(?s).*name=\"uid\".*\r\n\r\n7\r\n.*"));
		assertTrue(body, body.contains("name=\"attach\"; filename=\"" + src.getName() + "\""));
		assertTrue(body.indexOf("name=\"uid\"") < body.indexOf("file content"));

		// download: bytes on disk, progress from 0 up to the full length, then success
		File dest = File.createTempFile("down", ".bin");
		Recorder cb = new Recorder();
		HttpUtil.downloadSync(new DownloadRequestForm(base + "/file.bin", dest), cb);
		assertArrayEquals(payload, Files.readAllBytes(dest.toPath()));
		List<String> ev = cb.events;
		// Progress starts with the total known and 0 received. The middle events depend on chunk
		// sizes, so only the two ends are checked.
		assertEquals(List.of("pre", "20000/0"), ev.subList(0, 2));
		assertEquals(List.of("20000/20000", "success"), ev.subList(ev.size() - 2, ev.size()));
	}

	@Test
	public void wrongArgumentsAreRejectedBeforeSending() throws Exception {
		try {
			// An odd number of key/value arguments.
			HttpUtil.post(base + "/form", null, "name", "a", "age");
			fail("odd count");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// An address with no scheme.
			HttpUtil.get("127.0.0.1/form", null);
			fail("not a url");
		} catch (IllegalArgumentException expected) {
		}
		try {
			HttpUtil.post(base + "/form", null, "", "a");
			fail("empty key");
		} catch (IllegalArgumentException expected) {
		}
		// None of the three calls reached the server.
		assertTrue(received.isEmpty());
	}

	@Test
	public void downloadFailureGoesToTheCallback() throws Exception {
		// With the server stopped the connection fails, so the callback gets pre and then failure
		// with an IOException, and no progress.
		server.stop(0);
		File dest = File.createTempFile("down", ".bin");
		Recorder cb = new Recorder();
		HttpUtil.downloadSync(new DownloadRequestForm(base + "/file.bin", dest), cb);
		assertEquals("[pre, failure]", cb.events.toString());
		assertTrue(cb.failure instanceof IOException);
	}

	@Test
	public void anErrorStatusIsAFailureAndTheErrorPageIsNotSaved() throws Exception {
		server.createContext("/missing.bin", ex -> {
			byte[] out = "not found".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		File dest = File.createTempFile("down", ".bin");
		Recorder cb = new Recorder();
		HttpUtil.downloadSync(new DownloadRequestForm(base + "/missing.bin", dest), cb);
		assertEquals("[pre, failure]", cb.events.toString());
		assertTrue(cb.failure instanceof IOException);
		// createTempFile made dest empty, and with a 404 none of the error page is written, so it
		// stays at 0 bytes.
		assertEquals(0, dest.length());
	}

	private static class Recorder extends IDownloadCallback {
		final List<String> events = new ArrayList<>();
		Exception failure;

		/**
		 * okHttpCall is a field of IDownloadCallback; the event shows whether it was set before
		 * onPreDownload.
		 */
		@Override public void onPreDownload(DownloadRequestForm f) { events.add(okHttpCall != null ? "pre" : "pre without call"); }
		@Override public void onProgress(DownloadRequestForm f) { events.add(f.getTotalSize() + "/" + f.getCurrentDownloadSize()); }
		@Override public void onDownloadSuccess(DownloadRequestForm f) { events.add("success"); }
		@Override public void onDownloadFailure(DownloadRequestForm f) { events.add("failure"); failure = f.getDownloadFailureException(); }
	}
}
