/*
 * Wraps OkHttp for blocking GET, form POST, JSON POST and multipart upload calls, plus synchronous
 * and asynchronous file downloads that report through an IDownloadCallback. The request methods
 * build a Request from headers and parameters and execute it on the caller-supplied client or,
 * when that argument is null, on the shared defaultClient, returning the open Response for the
 * caller to read and close. Header maps and alternating key/value varargs pass through
 * checkParamKey and processParam. The defaultClient is built once at class load from
 * getDefaultOkHttpClientBuilder, which picks an SSL socket factory by Android API level using the
 * platform's default trust manager.
 */
package cn.ixvaren.android.utils.http;

import android.os.Build;
import android.util.Log;

import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import cn.ixvaren.java.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds only static members. The defaultClient field is initialized when the class loads, so a
 * RuntimeException thrown during SSL setup surfaces as an ExceptionInInitializerError on first use
 * of the class. The three timeout constants are applied in seconds.
 */
public class HttpUtil {
	/** 默认连接超时时间 **/
	public static final int DEFAULT_CONNECT_TIMEOUT = 15;

	/** 默认读取超时时间 **/
	public static final int DEFAULT_READ_TIMEOUT = 15;

	/** 默认写入超时时间 **/
	public static final int DEFAULT_WRITE_TIMEOUT = 15;

	/** 默认OKHttp的Http客户端 **/
	public static final OkHttpClient defaultClient = getDefaultOkHttpClientBuilder()
			.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
			.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
			.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS).build();

	/**
	 * get方式请求
	 * 
	 * @param url
	 *            网关地址
	 * @param header
	 *            请求头
	 * @return 应答
	 * @throws IOException
	 *             执行异常
	 */
	public static Response get(String url, HashMap<String, Object> header)
			throws IOException {
		// Passes a null client so the request runs on defaultClient.
		return get(null, url, header);
	}

	/**
	 * get方式请求
	 * 
	 * @param httpClient
	 *            OkHttpClient
	 * @param url
	 *            网关地址
	 * @param header
	 *            请求头
	 * @return 回执
	 * @throws IOException
	 *             执行异常
	 */
	public static Response get(OkHttpClient httpClient, String url,
			HashMap<String, Object> header) throws IOException {

		// The URL is checked before any request work: an empty value and any string that
		// StringUtil.isUrl rejects both throw IllegalArgumentException rather than IOException.
		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("Url is empty: url = " + url);
		} else {
			Log.e("url", "url="+url);
			if (!StringUtil.isUrl(url)) {
				throw new IllegalArgumentException(
						"Url is illegal: url = " + url);
			}
		}

		Request.Builder mRequestBuilder = new Request.Builder();
		// Each header key is checked before its value is looked at, so a null or empty key throws
		// even when its value is null. Entries whose value is null or whose toString is empty are
		// left out, and the rest are added as strings.
		if (header != null) {
			for (Map.Entry<String, Object> entry : header.entrySet()) {
				checkParamKey(entry.getKey());
				if (entry.getValue() != null
						&& !StringUtil.isEmpty(entry.getValue().toString())) {
					mRequestBuilder.addHeader(entry.getKey(),
							processParam(entry.getValue()));
					Log.e("header", entry.getKey());
				}
			}
		}

		Request mRequest = mRequestBuilder.url(url).get().build();
		// execute blocks the calling thread until the response arrives; the returned Response
		// holds an open body that the caller must close.
		Response mResponse = httpClient == null ? defaultClient.newCall(
				mRequest).execute() : httpClient.newCall(mRequest).execute();

		return mResponse;
	}

	/**
	 * post方式请求,参数都是以键值对的方式出现在body中
	 * 
	 * @param url
	 *            网关地址
	 * @param params
	 *            参数
	 * @return 回执
	 * @throws IOException
	 *             执行异常
	 */
	public static Response post(String url, HashMap<String, Object> headerMap,
			Object... params) throws IOException {
		// Passes a null client so the request runs on defaultClient.
		return post(null, url, headerMap, params);
	}

	/**
	 * post方式请求,参数都是以键值对的方式出现在body中
	 * 
	 * @param httpClient
	 *            OkHttpClient
	 * @param url
	 *            网关地址
	 * @param params
	 *            参数
	 * @return 回执
	 * @throws IOException
	 *             执行异常
	 */
	public static Response post(OkHttpClient httpClient, String url,
			HashMap<String, Object> headerMap, Object... params)
			throws IOException {

		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("Url is empty: url = " + url);
		} else {
			Log.e("url", "url="+url);
			if (!StringUtil.isUrl(url)) {
				throw new IllegalArgumentException(
						"Url is illegal: url = " + url);
			}
		}

		// Params alternate key then value, so an odd count is rejected before anything is built.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		// 请求封装
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		// For example ("a", 1, "b", null) passes the count check, both keys are validated, and
		// only a=1 is added, because a null or empty value drops its pair.
		for (int i = 0; i < params.length; i += 2) {
			checkParamKey(params[i]);
			if (params[i + 1] != null
					&& !StringUtil.isEmpty(params[i + 1].toString())) {
				formBodyBuilder.add(processParam(params[i]),
						processParam(params[i + 1]));
				Log.e("param", processParam(params[i]));
			}
		}

		RequestBody body = formBodyBuilder.build();
		Request.Builder mRequestBuilder = new Request.Builder();
		// Headers are filtered and added the same way as in get.
		if (headerMap != null) {
			for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
				checkParamKey(entry.getKey());
				if (entry.getValue() != null
						&& !StringUtil.isEmpty(entry.getValue().toString())) {
					mRequestBuilder.addHeader(entry.getKey(),
							processParam(entry.getValue()));
					Log.e("header", entry.getKey());
				}
			}
		}
		// The form body is attached even when every pair was dropped, in which case the POST
		// carries an empty form.
		Request mRequest = mRequestBuilder.url(url).post(body).build();
		Response mResponse = httpClient == null ? defaultClient.newCall(
				mRequest).execute() : httpClient.newCall(mRequest).execute();

		return mResponse;
	}

	/**
	 * 发起Post请求，把请求参数放到body中去
	 * 
	 * @param httpClient
	 *            OkHttpClient
	 * @param url
	 *            网关
	 * @param headerMap
	 *            请求头
	 * @param jsonBody
	 *            请求的json形式的字符串
	 * @return 回执
	 * @throws IOException
	 *             执行异常
	 */
	public static Response bodyPost(OkHttpClient httpClient, String url,
			HashMap<String, Object> headerMap, String jsonBody)
			throws IOException {

		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("Url is empty: url = " + url);
		} else {
			Log.e("url", "url="+url);
			if (!StringUtil.isUrl(url)) {
				throw new IllegalArgumentException(
						"Url is illegal: url = " + url);
			}
		}

		// The JSON text is sent unchanged with a UTF-8 JSON media type and is not parsed. This
		// method has no overload without a client, but passing null still selects defaultClient.
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"), jsonBody);
		Log.e("jsonBody", jsonBody);

		Request.Builder mRequestBuilder = new Request.Builder();
		if (headerMap != null) {
			for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
				checkParamKey(entry.getKey());
				if (entry.getValue() != null
						&& !StringUtil.isEmpty(entry.getValue().toString())) {
					mRequestBuilder.addHeader(entry.getKey(),
							processParam(entry.getValue()));
					Log.e("header", entry.getKey());
				}
			}
		}

		Request mRequest = mRequestBuilder.url(url).post(body).build();
		Response mResponse = httpClient == null ? defaultClient.newCall(
				mRequest).execute() : httpClient.newCall(mRequest).execute();

		return mResponse;
	}

	/**
	 * 同步下载
	 * 
	 * @param downloadRequestForm
	 *            {@link DownloadRequestForm} 下载请求表单
	 * @param downloadCallback
	 *            {@link IDownloadCallback} 下载回调
	 * @throws IOException
	 *             异常
	 */
	public static void downloadSync(DownloadRequestForm downloadRequestForm,
			final IDownloadCallback downloadCallback) throws IOException {
		downloadSync(null, downloadRequestForm, downloadCallback);
	}

	/**
	 * 同步下载
	 * 
	 * @param httpClient
	 *            {@link OkHttpClient}
	 * @param downloadRequestForm
	 *            {@link DownloadRequestForm} 下载请求表单
	 * @param downloadCallback
	 *            {@link IDownloadCallback} 下载回调
	 * @throws IOException
	 *             异常
	 */
	public static void downloadSync(OkHttpClient httpClient,
			DownloadRequestForm downloadRequestForm,
			final IDownloadCallback downloadCallback) throws IOException {
		// The callback is given the Call and notified through onPreDownload before execute runs;
		// all later callback methods run on this same thread.
		final File file = downloadRequestForm.getDestFile();
		Request request = new Request.Builder()
				.url(downloadRequestForm.getDownloadUrl()).build();
		Call call = httpClient == null ? defaultClient.newCall(request)
				: httpClient.newCall(request);
		if (downloadCallback != null) {
			downloadCallback.setOkHttpCall(call);
			downloadCallback.onPreDownload(downloadRequestForm);
		}
		try {
			Response response = call.execute();
			// A non-2xx status closes the response and throws; the catch at the end turns that
			// into onDownloadFailure when a callback exists, otherwise the exception reaches the
			// caller.
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected HTTP status: "
						+ response.code());
			}
			// contentLength is -1 when the server sends no length, and that value is stored as the
			// total size. The first onProgress fires before any byte is read, so at that point the
			// current size has not been set by this call.
			long totalSize = response.body().contentLength();
			downloadRequestForm.setTotalSize(totalSize);
			InputStream is = response.body().byteStream();
			if (downloadCallback != null) {
				downloadCallback.onProgress(downloadRequestForm);
			}
			if (is == null) {
				if (downloadCallback != null) {
					downloadRequestForm
							.setDownloadFailureException(new IOException(
									"Failed to open stream for reading"));
					downloadCallback.onDownloadFailure(downloadRequestForm);
				}
				return;
			}
			try {
				// Any existing file at the destination is removed before the new one is opened for
				// writing.
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					int i;
					long total = 0;
					byte[] buf = new byte[8192];
					// Bytes are copied through an 8 KB buffer, and the running total is stored
					// after each write. For example, a 20000-byte body read in full buffers
					// reports 8192, 16384 and 20000; a read may return fewer bytes, which adds
					// more progress calls.
					while ((i = is.read(buf)) > 0) {
						fos.write(buf, 0, i);
						total += i;
						if (downloadCallback != null) {
							downloadRequestForm.setCurrentDownloadSize(total);
							downloadCallback.onProgress(downloadRequestForm);
						}
					}
					fos.flush();
				} finally {
					fos.close();
				}
				// The file is checked only after the output stream is closed, and success is
				// reported only when the file exists.
				if (!file.exists()) {
					if (downloadCallback != null) {
						downloadRequestForm
								.setDownloadFailureException(new IOException(
										"Downloaded file missing"));
						downloadCallback.onDownloadFailure(downloadRequestForm);
					}
				} else {
					if (downloadCallback != null) {
						downloadCallback.onDownloadSuccess(downloadRequestForm);
					}
				}
			} finally {
				// The body stream is closed whether the copy succeeded or threw.
				is.close();
			}
		} catch (IOException e) {
			// With a callback the failure is stored on the form and reported, and the method
			// returns normally; without one the IOException is rethrown.
			if (downloadCallback != null) {
				downloadRequestForm.setDownloadFailureException(e);
				downloadCallback.onDownloadFailure(downloadRequestForm);
				return;
			}
			throw e;
		}
	}

	/**
	 * 异步下载
	 * 
	 * @param downloadRequestForm
	 *            {@link DownloadRequestForm} 下载请求表单
	 * @param downloadCallback
	 *            {@link IDownloadCallback} 下载回调
	 * @throws Exception
	 *             异常
	 */
	public static void downloadAsync(DownloadRequestForm downloadRequestForm,
			final IDownloadCallback downloadCallback) throws Exception {
		downloadAsync(null, downloadRequestForm, downloadCallback);
	}

	/**
	 * 异步下载
	 * 
	 * @param httpClient
	 *            {@link OkHttpClient}
	 * @param downloadRequestForm
	 *            {@link DownloadRequestForm} 下载请求表单
	 * @param downloadCallback
	 *            {@link IDownloadCallback} 下载回调
	 * @throws Exception
	 *             异常
	 */
	public static void downloadAsync(OkHttpClient httpClient,
			final DownloadRequestForm downloadRequestForm,
			final IDownloadCallback downloadCallback) throws Exception {
		// Setup matches downloadSync, but the call is enqueued, so this method returns at once;
		// only exceptions raised before enqueue reach the caller.
		final File file = downloadRequestForm.getDestFile();
		Request request = new Request.Builder()
				.url(downloadRequestForm.getDownloadUrl()).build();
		Call call = httpClient == null ? defaultClient.newCall(request)
				: httpClient.newCall(request);
		if (downloadCallback != null) {
			downloadCallback.setOkHttpCall(call);
			downloadCallback.onPreDownload(downloadRequestForm);
		}
		// Runs on OkHttp's dispatcher thread, so all callback methods are invoked off the caller's
		// thread. An IOException while writing the file is reported through onDownloadFailure
		// when a callback is present; otherwise it propagates out of onResponse.
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// A non-2xx status is reported as a failure and the method returns without
				// throwing, since this code runs inside OkHttp's callback.
				if (!response.isSuccessful()) {
					response.close();
					if (downloadCallback != null) {
						downloadRequestForm
								.setDownloadFailureException(new IOException(
										"Unexpected HTTP status: "
												+ response.code()));
						downloadCallback.onDownloadFailure(downloadRequestForm);
					}
					return;
				}
				// The total size and the first progress report follow the same order as in
				// downloadSync, with -1 stored when the length is unknown.
				long totalSize = response.body().contentLength();
				downloadRequestForm.setTotalSize(totalSize);
				InputStream is = response.body().byteStream();

				if (downloadCallback != null) {
					downloadCallback.onProgress(downloadRequestForm);
				}

				if (is == null) {
					if (downloadCallback != null) {
						downloadRequestForm
								.setDownloadFailureException(new IOException(
										"Failed to open stream for reading"));
						downloadCallback.onDownloadFailure(downloadRequestForm);
					}
					return;
				}
				// Writing mirrors downloadSync: the existing file is deleted, the body is copied
				// in 8 KB chunks with progress after each write, and the file's existence is
				// checked before success is reported.
				try {
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						int i;
						long total = 0;
						byte[] buf = new byte[8192];
						while ((i = is.read(buf)) > 0) {
							fos.write(buf, 0, i);
							total += i;
							if (downloadCallback != null) {
								downloadRequestForm.setCurrentDownloadSize(total);
								downloadCallback.onProgress(downloadRequestForm);
							}
						}
						fos.flush();
					} finally {
						fos.close();
					}
					if (!file.exists()) {
						if (downloadCallback != null) {
							downloadRequestForm
									.setDownloadFailureException(new IOException(
											"Downloaded file missing"));
							downloadCallback
									.onDownloadFailure(downloadRequestForm);
						}
					} else {
						if (downloadCallback != null) {
							downloadCallback
									.onDownloadSuccess(downloadRequestForm);
						}
					}
				} catch (IOException e) {
					if (downloadCallback != null) {
						downloadRequestForm.setDownloadFailureException(e);
						downloadCallback.onDownloadFailure(downloadRequestForm);
						return;
					}
					throw e;
				} finally {
					is.close();
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Only connection-level failures arrive here. HTTP error statuses still go to
				// onResponse, where they are reported through onDownloadFailure.
				if (downloadCallback != null) {
					// With no callback set, the failure is not reported anywhere.
					downloadRequestForm.setDownloadFailureException(e);
					downloadCallback.onDownloadFailure(downloadRequestForm);
				}
			}
		});
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 *            请求地址
	 * @param formFile
	 *            {@link FormFile} 表单文件
	 * @param headerMap
	 *            请求头
	 * @param textParams
	 *            文本奇数位为key，偶数为位value形式的参数
	 * @return {@link Response}
	 * @throws IOException
	 *             异常
	 */
	public static Response upload(String url, FormFile formFile,
			Map<String, Object> headerMap, Object... textParams)
			throws IOException {
		// Passes a null client so the upload runs on defaultClient.
		return upload(null, url, formFile, headerMap, textParams);
	}

	/**
	 * 文件上传
	 * 
	 * @param httpClient
	 *            {@link OkHttpClient}
	 * @param url
	 *            请求地址
	 * @param formFile
	 *            {@link FormFile} 表单文件
	 * @param headerMap
	 *            请求头
	 * @param textParams
	 *            文本奇数位为key，偶数为位value形式的参数
	 * @return {@link Response}
	 * @throws IOException
	 *             异常
	 */
	public static Response upload(OkHttpClient httpClient, String url,
			FormFile formFile, Map<String, Object> headerMap,
			Object... textParams) throws IOException {
		RequestBody fileBody;
		// The file part uses the File when getFile is non-null; otherwise it uses the in-memory
		// byte data. Both use the form's content type, parsed by MediaType.parse.
		if (formFile.getFile() != null) {
			fileBody = RequestBody.create(
					MediaType.parse(formFile.getContentType()),
					formFile.getFile());
		} else {
			fileBody = RequestBody.create(
					MediaType.parse(formFile.getContentType()),
					formFile.getFileData());
		}
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		// Text params alternate key then value. A null value becomes an empty string here instead
		// of being skipped as in post, and no URL check runs before the request.
		for (int i = 0; i < textParams.length; i += 2) {
			checkParamKey(textParams[i]);
			builder.addFormDataPart(processParam(textParams[i]),
					processParam(textParams[i + 1]));
			Log.e("param", processParam(textParams[i]));
		}
		// The file part is added after all text parts, with a Content-Disposition header built
		// from the form field name and the file name, so the parts are sent in that order.
		builder.addPart(
				Headers.of("Content-Disposition",
						"form-data; name=\"" + formFile.getFormnames()
								+ "\"; filename=\"" + formFile.getFileName()
								+ "\""), fileBody);
		RequestBody finalRequestBody = builder.build();
		Request request = new Request.Builder().url(url)
				.post(finalRequestBody).build();
		Response mResponse = httpClient == null ? defaultClient.newCall(
				request).execute() : httpClient.newCall(request).execute();

		return mResponse;
	}

	/**
	 * 处理参数的特殊值
	 * 
	 * @param param
	 *            参数
	 * @return 返回处理后的参数
	 */
	public static String processParam(Object param) {
		// Null becomes the empty string and anything else uses toString, so the Integer 3 becomes
		// "3".
		return param != null ? param.toString() : "";
	}

	/**
	 * 检查参数的key
	 * 
	 * @param key
	 *            参数的key
	 */
	public static void checkParamKey(Object key) {
		// Only null and an equal String "" are rejected; a key of another type passes even if its
		// toString is empty.
		if (key == null || key.equals("")) {
			throw new IllegalArgumentException("Illegal parameter key: " + key);
		}
	}

	/**
	 * 拼接form形式的参数
	 * 
	 * @param args
	 *            参数
	 * @param formParams
	 *            要拼接的对象
	 * @return 拼接后的参数
	 */
	public static Object[] buildFromParams(Object[] args,
			Object... formParams) {
		// Extends args with formParams in order. For example, args ["a", 1] with formParams ("b",
		// 2) gives ["a", 1, "b", 2]; copyOf pads the new slots with nulls, and the loop then fills
		// them.
		int oldParamNum = args.length;
		Object[] newArgs = Arrays.copyOf(args, oldParamNum + formParams.length);
		for (int i = 0; i < formParams.length; i++) {
			newArgs[oldParamNum + i] = formParams[i];
		}
		return newArgs;
	}

	/**
	 * 获取默认的OkHttp客户端
	 * 
	 * @return {@link OkHttpClient.Builder}
	 */
	public static OkHttpClient.Builder getDefaultOkHttpClientBuilder() {
		OkHttpClient.Builder okBuilder;
		// The test is strictly greater than 21, so a device on API 21 itself takes the second
		// branch.
		if (Build.VERSION.SDK_INT > 21) {
			okBuilder = HttpUtil.getAbove21OkHttpClientBuilder();
		} else {
			Log.e("HTTP_UTIL","获取了4.4以下的Client");
			okBuilder = HttpUtil.getUnder21OKHttpClientBuilder();
		}
		return okBuilder;
	}

	/**
	 * 5.0版本以上使用的HTTPS默认客户端，增加了一些SSL设置
	 * 
	 * @return 客户端
	 */
	public static OkHttpClient.Builder getAbove21OkHttpClientBuilder() {
		try {
			final X509TrustManager trustManager = getDefaultTrustManager();
			// The context is initialized with no key managers, the platform trust manager and a
			// new SecureRandom, and OkHttp receives that same trust manager along with the socket
			// factory. Any setup error is wrapped in a RuntimeException.
			final SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { trustManager },
					new SecureRandom());
			final SSLSocketFactory sslSocketFactory = sslContext
					.getSocketFactory();

			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.sslSocketFactory(sslSocketFactory, trustManager);
			return builder;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 5.0及以下版本使用的HTTPS默认客户端，增加了一些SSL设置
	 * 
	 * @return 客户端
	 */
	public static OkHttpClient.Builder getUnder21OKHttpClientBuilder() {
		OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
		try {
			// 获取系统默认的证书信任管理器。
			final X509TrustManager defaultTrustManager = getDefaultTrustManager();

			final SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { defaultTrustManager },
					new SecureRandom());
			// The factory given to OkHttp here is an SSLSocketFactoryCompat built from the trust
			// manager, not the factory of sslContext.
			final SSLSocketFactory sslSocketFactory = new SSLSocketFactoryCompat(
					defaultTrustManager);

			okBuilder.sslSocketFactory(sslSocketFactory, defaultTrustManager);
			return okBuilder;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static X509TrustManager getDefaultTrustManager()
			throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trusted certificates. The
		// first X509TrustManager it offers is returned, and IllegalStateException is thrown if
		// there is none.
		factory.init((KeyStore) null);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new IllegalStateException("No X509TrustManager available");
	}
}
