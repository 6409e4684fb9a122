/*
 * Shared HTTP layer for cloud disk calls. Subclasses pass a module, a method, a session token and
 * flat name/value parameters; these become a URL under the configured server root plus an
 * x-session-token header. Requests fail at once with NetWorkNotAvailableException when offline,
 * and transport errors become OperationTimeOutException or ZYException. Response bodies go through
 * parseResponse, which unwraps the JSON "result" or throws BizFailure with a server or mapped
 * message.
 */
package com.talnetec.immc.ui.home.app.cloud_disk.biz;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class BaseCloudDiskBiz {

	private static final String RESPONSE_CODE = "code";
	private static final String RESPONSE_MESSAGE = "message";
	private static final String RESPONSE_ERROR = "error";
	private static final String RESPONSE_RESULT = "result";
	private static final String SERVER_ROOT_URL = AppConfig.CLOUD_DISK_SERVER_ROOT_URL;

	/**
	 * Parameters alternate name and value; POST passes them to HttpUtil.post rather than putting
	 * them in the URL.
	 */
	protected static JsonElement post(String module, String method,
			String token, Object... params) throws ZYException, BizFailure {
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("x-session-token", token);

		return post(buildPostUrl(module, method), headerMap, params);
	}

	protected static JsonElement post(String url,
			HashMap<String, Object> headerMap, Object... params)
			throws ZYException, BizFailure {
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		// An odd count means a name without a value, such as ("page") alone, and is refused before
		// any request.
		if (params.length % 2 != 0)
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);

		// One timestamp tags both the request log line and the result log line, so the two can be
		// matched.
		long time = System.currentTimeMillis();
		String requestLogTag = "REQ_" + time;
		String resultLogTag = "RES_" + time;

		App.Logger.e(requestLogTag, "URL=>" + url);

		try {
			Response response = HttpUtil.post(url, headerMap, params);
			int code = response.code();
			// both 200 and 400 responses are parsed
			if (code == 200 || code == 400) {
				String result = response.body().string();
				App.Logger.e(resultLogTag, result);
				return parseResponse(result);
			} else {
				App.Logger.e(resultLogTag, "RESPONSE_CODE=" + code);
				throw new ZYException();
			}

		} catch (SocketTimeoutException e) {
			// The timeout catches come before IOException because both timeout types are
			// IOExceptions and would otherwise be reported as a plain ZYException.
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (ConnectTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			// This catch also receives the ZYException and BizFailure thrown above; those two are
			// rethrown unchanged, and any other failure becomes a generic operation-failure
			// ZYException.
			App.Logger.e(resultLogTag, "request exception", e);
			if (e instanceof ZYException)
				throw (ZYException) e;
			if (e instanceof BizFailure)
				throw (BizFailure) e;

			throw new ZYException(App.getAppContext().getString(
					R.string.opreation_failure));
		}
	}

	protected static JsonElement get(String module, String method,
			String token, Object... params) throws ZYException, BizFailure {
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("x-session-token", token);

		// GET puts the parameters into the query string, where pairs with a null name or value are
		// dropped.
		return get(buildGetUrl(module, method, params), headerMap);
	}

	protected static JsonElement get(String url,
			HashMap<String, Object> headerMap) throws ZYException, BizFailure {
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		App.Logger.e("RESULT_GET", "URL=>" + url);

		if (headerMap == null) {
			headerMap = new HashMap<String, Object>();
		}

		try {
			Response response = HttpUtil.get(url, headerMap);
			int code = response.code();
			// both 200 and 404 responses are parsed
			if (200 == code || 404 == code) {
				String result = response.body().string();

				App.Logger.e("RESULT_GET", result);

				return parseResponse(result);
			} else {
				App.Logger.e("REQUET_GET", "RESPONSE_CODE=" + code);
				throw new ZYException();
			}

		} catch (SocketTimeoutException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (ConnectTimeoutException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			if (e instanceof ZYException)
				throw (ZYException) e;
			if (e instanceof BizFailure)
				throw (BizFailure) e;

			throw new ZYException(App.getAppContext().getString(
					R.string.opreation_failure));
		}
	}

	/**
	 * An object without "code" is returned whole. With "code", "00000" returns the "result" member
	 * and any other code throws BizFailure. For the listed codes the message comes from
	 * AppConfig.CodeMsg.codeMsgMap when it has an entry; otherwise it is the response's "message".
	 * For example, {"code":"00000","result":{"token":"t"}} yields {"token":"t"}.
	 */
	protected static JsonElement parseResponse(String response)
			throws ZYException, BizFailure {
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(response).getAsJsonObject();

			// An "error" member triggers an early mapped-message check for three codes; other
			// codes fall through to the general check below.
			if (jsonObject.has(RESPONSE_ERROR)) {
				String errorCode = jsonObject.get(RESPONSE_CODE).getAsString();

				if (errorCode.equals("10011")
						|| errorCode.equals("10005")
						|| errorCode.equals("10008")) {
					Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(errorCode);
					if (resMsg != null)
						throw new BizFailure(App.getAppContext().getString(
								resMsg));
				}
			}

			JsonElement resultJson;
			if (!jsonObject.has(RESPONSE_CODE))
				resultJson = jsonObject.getAsJsonObject();
			else {
				String code = jsonObject.get(RESPONSE_CODE).getAsString();

				if (!code.equals("00000")) {
					String message = jsonObject.get(RESPONSE_MESSAGE)
							.getAsString();

					App.Logger.d("start city server message", "code: " + code
							+ " message: " + message);
					if (code.equals("00001")
							|| code.equals("10011")
							|| code.equals("10005")
							|| code.equals("10008")
							|| code.equals("00101")
							|| code.equals("00102")
							|| code.equals("00103")
							|| code.equals("00002")
							|| code.equals("00004")
							|| code.equals("00005")
							|| code.equals("00009")
							|| code.equals("00011")
							|| code.equals("00012")) {
						Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(code);
						if (resMsg != null)
							throw new BizFailure(App.getAppContext()
									.getString(resMsg));
					}

					throw new BizFailure(message);
				}

				resultJson = jsonObject.get(RESPONSE_RESULT);
			}

			return resultJson;
		} catch (Exception e) {
			// Any failure here, such as malformed JSON or a missing member, becomes ZYException,
			// except BizFailure, which passes through. In debug mode a NullPointerException
			// escapes as a RuntimeException instead.
			App.Logger.e("parseResponse", "parseResponse exception", e);

			if (AppConfig.DEBUG_MODE && e instanceof NullPointerException)
				throw new RuntimeException(e);
			if (e instanceof BizFailure)
				throw (BizFailure) e;
			else
				throw new ZYException(e);
		}
	}

	protected static String buildPostUrl(String module, String method) {
		return SERVER_ROOT_URL
				+ String.format("api/%s/%s", module, method);
	}

	/**
	 * For example, ("nodeId",5,"page",1) gives root + "api/file/list?nodeId=5&page=1". Values are
	 * UTF-8 URL-encoded, so a search word "a b" becomes "a+b".
	 */
	protected static String buildGetUrl(String module, String method,
			Object... params) {
		String baseUrl = SERVER_ROOT_URL
				+ String.format("api/%s/%s", module, method);
		if (params == null || params.length == 0)
			return baseUrl;

		if (params.length % 2 != 0)
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);

		String paramStr = "";
		for (int i = 0; i < params.length; i += 2)
			if (params[i] != null && params[i + 1] != null)
				paramStr += "&" + encodeQueryComponent(params[i]) + "="
						+ encodeQueryComponent(params[i + 1]);

		// strip the leading "&"
		if (paramStr.length() > 0)
			baseUrl += "?" + paramStr.substring(1);

		return baseUrl;
	}

	/**
	 * Java always supports UTF-8, so the checked exception cannot occur in practice; it is wrapped
	 * as an unchecked one.
	 */
	private static String encodeQueryComponent(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
