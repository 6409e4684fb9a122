/*
 * Sends signed requests to the education server and unwraps its JSON reply envelope for the
 * subclasses' static calls. A POST turns alternating key/value arguments into a flat JSON body and
 * signs that body in the URL, while a GET takes a URL already built and signed by buildGetUrl.
 * Both paths check connectivity, add the same tenant, client and optional token headers, and
 * accept only HTTP 200, 404 and 401 bodies. They then hand the text to parseResponse, which
 * returns the result element or throws BizFailure. Network errors become OperationTimeOutException
 * or ZYException.
 */
package com.talnetec.immc.ui.home.app.education.biz;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.MD5Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.local.AppLocalCache;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class EducationBiz {

	/**
	 * Field names of the server's reply envelope, read by parseResponse.
	 */
	private static final String RESPONSE_CODE = "code";

	private static final String RESPONSE_MESSAGE = "message";

	private static final String RESPONSE_ERROR = "error";

	private static final String RESPONSE_RESULT = "result";

	/**
	 * Shortcut that uses the shared client from BaseBiz and no extra headers.
	 */
	protected static JsonElement post(String moduleName, String methodName,
			Object... params) throws ZYException, BizFailure {

		return post(BaseBiz.commonHttpClient, moduleName, methodName,
				null, params);
	}

	protected static JsonElement post(OkHttpClient customClient, String moduleName, String methodName,
			HashMap<String, Object> headerMap, Object... params) throws ZYException, BizFailure {
		// Fails fast, before any header or body work, when the device reports no network.
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		// Arguments go key, value, key, value; an odd count would leave the last key without a
		// value and make params[i + 1] run past the array.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}
		
		// A map passed in by the caller is filled in place, so afterwards it also holds the auth
		// headers.
		if (headerMap == null) {
			headerMap = new HashMap<String, Object>();
		}
		
		headerMap.put("Auth-Tenant", AppConfig.CAMPUS_NAME);
		headerMap.put("Auth-Client-Type", "android");
		headerMap.put("Auth-Client-Id", Installation.id(App.getAppContext()));
		headerMap.put("res-version", "cmr-modern");
		// The token header is sent only once a token is cached, so requests made before login go
		// out without it.
		String token = AppLocalCache.getEducationToken();
		if (token != null) {
			headerMap.put("Auth-Token", token);
		}

		// 拼接json body
		JsonObject bodyObject = new JsonObject();
		// Every value is stored through String.valueOf, so numbers and nulls reach the server as
		// JSON strings; for example ("page", 1) gives {"page":"1"}. A repeated key keeps the later
		// value.
		for (int i = 0; i < params.length; i += 2) {
			bodyObject.addProperty(String.valueOf(params[i]), String.valueOf(params[i + 1]));
		}
		String bodyJson = bodyObject.toString();

		// The signature is computed over this exact body text, so the same bodyJson string must be
		// the one sent.
		String url = buildPostUrl(moduleName, methodName, bodyJson);
		App.Logger.e("REQUEST_BODYPOST", "URL=>" + url);

		String resultLogTag = "RESULT_BODYPOST";
		Response response;

		try {
			response = HttpUtil.bodyPost(customClient,url, headerMap, bodyJson);
			int code = response.code();
			// 404 and 401 replies still carry a JSON envelope, which parseResponse turns into data
			// or a BizFailure; any other status fails with a bare ZYException.
			if (200 != code && 404 != code && 401 != code) {
				App.Logger.e(resultLogTag, "RESPONSE_CODE=" + code);
				throw new ZYException();
			}

			String result = response.body().string();
			App.Logger.e(resultLogTag, result);

			return parseResponse(result);
		} catch (SocketTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (ConnectTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e(resultLogTag, "request exception", e);
			if (e instanceof ZYException) {
				throw (ZYException) e;
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(App.getAppContext().getString(
						R.string.opreation_failure));
			}
		}
	}

	/**
	 * Expects a complete URL, normally from buildGetUrl, because no signature is added here.
	 */
	protected static JsonElement get(String url) throws BizFailure, ZYException {

		return get(BaseBiz.commonHttpClient, url, null);
	}

	/**
	 * Uses the same checks, headers, status filter and error mapping as the POST path, minus the
	 * body.
	 */
	protected static JsonElement get(OkHttpClient customClient, String url, HashMap<String, Object> headerMap)
			throws ZYException, BizFailure {

		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		App.Logger.e("REQUEST_GET", "URL=>" + url);

		if (headerMap == null) {
			headerMap = new HashMap<String, Object>();
		}
		
		headerMap.put("Auth-Tenant", AppConfig.CAMPUS_NAME);
		headerMap.put("Auth-Client-Type", "android");
		headerMap.put("Auth-Client-Id", Installation.id(App.getAppContext()));
		headerMap.put("res-version", "cmr-modern");
		String token = AppLocalCache.getEducationToken();
		if (token != null) {
			headerMap.put("Auth-Token", token);
		}

		Response response;
		try {
			response = HttpUtil.get(customClient,url, headerMap);
			int code = response.code();
			if (200 != code && 404 != code && 401 != code) {
				App.Logger.e("REQUET_GET", "RESPONSE_CODE=" + code);
				throw new ZYException();
			}

			String result = response.body().string();
			App.Logger.e("RESULT_GET", result);

			return parseResponse(result);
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
			if (e instanceof ZYException) {
				throw (ZYException) e;
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(App.getAppContext().getString(
						R.string.opreation_failure));
			}
		}
	}

	/**
	 * Plain concatenation with no separator, so moduleName must carry its own trailing slash; for
	 * example "elective/" + "add" gives root + "elective/add". An empty moduleName puts methodName
	 * directly under the root.
	 */
	protected static String buildUrl(String moduleName, String methodName) {
		return AppConfig.EDUCATION_SERVER_ROOT_URL + moduleName + methodName;
	}

	/**
	 * Only the body is signed, so the signature input is "salt=<salt>&postBody=<body json>".
	 */
	protected static String buildPostUrl(String moduleName, String methodName,
			String postBody) {

		return buildUrl(moduleName, methodName) + "?sign="
				+ genSignMD5String("postBody", postBody);
	}

	protected static String buildGetUrl(String moduleName, String methodName,
			Object... params) {

		String url = buildUrl(moduleName, methodName);

		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		// Pairs with a null key or value are dropped here and also from the signature; the
		// remaining values are appended as given, after the sign parameter.
		String str = "";
		if (params.length > 0) {
			for (int i = 0; i < params.length; i += 2) {
				if (params[i] != null && params[i + 1] != null) {
					str += "&" + params[i] + "=" + params[i + 1];
				}
			}
		}
		// The signature also covers postBody={} alongside the query pairs. For example,
		// ("classeId","42") signs "salt=<salt>&classeId=42&postBody={}" and yields
		// ...add?sign=<md5>&classeId=42.
		Object[] tempParams = Arrays.copyOf(params, params.length + 2);

		tempParams[params.length] = "postBody";
		tempParams[params.length + 1] = "{}";
		return url + "?sign=" + genSignMD5String(tempParams) + str;
	}

	protected static String genSignMD5String(Object... params) {
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		String signString = "";
		// The salt pair always comes first and is not part of the sort below.
		signString = "salt="
				+ App.getAppContext().getString(R.string.salt);
		if (params.length >= 0) {
			Map<Object, Object> map = new HashMap<Object, Object>();

			for (int i = 0; i < params.length; i += 2) {
				if (params[i] != null && params[i + 1] != null) {
					map.put(params[i], params[i + 1]);
				}
			}

			// Keys are sorted by natural order and must be mutually comparable; a duplicate key
			// keeps its last value, and each pair is appended as "&key=value" before the MD5 hash.
			Object[] keys = map.keySet().toArray();
			Arrays.sort(keys);

			for (Object key : keys) {
				signString += "&" + key + "=" + map.get(key);
			}
		}

		return MD5Util.md5(signString);
	}

	/**
	 * 判断返回结果的json顶级对象是否含有code字段，若没有code字段则直接返回该json对象 若code不等于00000，则解析message字段并抛出BizFailure；
	 * 若code等于00000，返回json中的result字段值的json对象
	 * 
	 * @param response
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	private static JsonElement parseResponse(String response)
			throws ZYException, BizFailure {
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(response).getAsJsonObject();
			if (!jsonObject.has(RESPONSE_CODE)) {
				return jsonObject.getAsJsonObject();
			} else {
				String code = jsonObject.get(RESPONSE_CODE).getAsString();
				if (code.equals("00000")) {
					// A missing result field yields null here, and the callers' Gson fromJson then
					// returns null.
					JsonElement beansElement = jsonObject
							.get(RESPONSE_RESULT);
					return beansElement;
				} else {
					// For the three listed codes, a string resource mapped in AppConfig.CodeMsg
					// replaces the server message. Without such a mapping, flow falls through to
					// the message field.
					if(jsonObject.has(RESPONSE_ERROR)){
						String errorCode = jsonObject.get(RESPONSE_CODE).getAsString();
						if(errorCode.equals("10011") 
								|| errorCode.equals("10005")
								|| errorCode.equals("10008")){
							Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(errorCode);
							if(resMsg != null){
								throw new BizFailure(App.getAppContext().getString(resMsg));
							}
						}
					}
					// A missing message field makes get return null and this call throw
					// NullPointerException, which the catch below rethrows as an unchecked
					// RuntimeException instead of a ZYException.
					String message = jsonObject.get(RESPONSE_MESSAGE)
							.getAsString();

					App.Logger.d("PARSE_RESPONSE", "code: " + code
							+ " message: " + message);
					throw new BizFailure(message);
				}
			}
		} catch (Exception e) {
			App.Logger.e("PARSE_RESPONSE", "", e);
			// A BizFailure thrown above also passes through this catch and is rethrown as is;
			// parse errors, such as a reply that is not a JSON object, become ZYException.
			if (e instanceof NullPointerException) {
				throw new RuntimeException(e);
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(e);
			}
		}
	}
}
