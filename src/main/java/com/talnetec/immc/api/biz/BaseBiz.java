/*
 * Shared HTTP layer for the biz classes. request builds the URL from module and method and fills
 * in the standard headers. doRequest then checks connectivity, adds from=2 and the cached access
 * token to the form pairs, posts, and maps status codes, and upload does the same for multipart
 * files. Both pass 200 and 400 bodies through parseResponse, which unwraps the code/message/result
 * envelope or throws BizFailure. CURRENT_APP_ID is static state read on every request, and
 * getVersionDescription is a separate plain fetch that returns the raw body.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class BaseBiz {
	/**
	 * Passed as the client by every request overload that takes no client, and by upload.
	 */
	public static final OkHttpClient commonHttpClient = null;

	/**应用 id*/
	public static String CURRENT_APP_ID;

	/**
	 * 响应数据中的code
	 */
	private static final String RESPONSE_CODE = "code";
	/**
	 * 响应数据中的error
	 */
	private static final String RESPONSE_ERROR = "error";
	/**
	 * 响应数据中的message
	 */
	private static final String RESPONSE_MESSAGE = "message";
	/**
	 * 响应数据中的result
	 */
	private static final String RESPONSE_RESULT = "result";

	public static final int DEFAULT_PAGE_COUNT = 20;
	public static final int DEFAULT_PAGE_COUNT_10 = 10;

	/**
	 * Filled from CURRENT_APP_ID in request only when the caller's header map lacks it.
	 */
	public static final String HEADER_KEY_APP_ID = "app-id";
	/**
	 * 客户端标识
	 */
	public static final String HEADER_KEY_CLIENT_PLATFORM = "client-platform";
	/**
	 * 客户端版本号
	 */
	public static final String HEADER_KEY_CLIENT_VERSION = "client-version";

    public static final String HEADER_ACCEPT = "Accept";
    /**
     * Put after any caller headers, so it overwrites a caller-supplied Accept.
     */
    public static final String VALUE_ACCEPT = "application/json,text/plain,*/*";
	/**
	 * 普通的request url构建方式
	 *
	 * @param module
	 *            模块名，如SpirCore
	 * @param method
	 *            方法名，如loginByCode
	 * @param params
	 *            参数，与值应成对儿出现，如userId, 65535
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	protected static JsonElement request(String module, String method,
			Object... params) throws BizFailure, ZYException {
		// Uses commonHttpClient with needToken true; params must be key, value pairs, e.g. "code",
		// userCode.
		return request(commonHttpClient, true, module, method, null, params);
	}

	/**
	 * 普通的request url构建方式
	 *
	 * @param module
	 *            模块名，如SpirCore
	 * @param method
	 *            方法名，如loginByCode
	 * @param params
	 *            参数，与值应成对儿出现，如userId, 65535
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	protected static JsonElement request(String module, String method,
			HashMap<String, Object> headerMap,
			Object... params) throws BizFailure, ZYException {
		return request(commonHttpClient, true, module, method, headerMap, params);
	}

	/**
	 * 使用自定义的httpClient，而非默认的commonHttpClient。一般使用需要独立于其他请求的时候才使用
	 *
	 * @param customClient
	 * @param module
	 *            模块名，如SpirCore
	 * @param method
	 *            方法名，如loginByCode
	 * @param params
	 *            参数，与值应成对儿出现，如userId, 65535
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	protected static JsonElement request(OkHttpClient customClient,
                                         String module, String method, HashMap<String, Object> headerMap, Object... params)
			throws BizFailure, ZYException {
		// Same as the default path but with the caller's client; the token is still requested.
		return request(customClient, true, module, method, headerMap, params);
	}

	/**
	 * 使用自定义的httpClient，而非默认的commonHttpClient。一般使用需要独立于其他请求的时候才使用
	 *
	 * @param customClient
	 * @param module
	 *            模块名，如SpirCore
	 * @param method
	 *            方法名，如loginByCode
	 * @param params
	 *            参数，与值应成对儿出现，如userId, 65535
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	protected static JsonElement request(OkHttpClient customClient,
                                         boolean needToken, String module, String method, HashMap<String, Object> headerMap, Object... params)
			throws BizFailure, ZYException {
		// A null map is replaced, but a caller's map is modified in place, so a map reused across
		// calls keeps these entries.
		if (headerMap == null) {
			headerMap = new HashMap<String, Object>();
		}
		// A caller-supplied app-id wins; CURRENT_APP_ID is added only when it is set.
		if (!headerMap.containsKey(HEADER_KEY_APP_ID) && CURRENT_APP_ID != null) {
			headerMap.put(HEADER_KEY_APP_ID, CURRENT_APP_ID);
		}
		// Platform and version are written unconditionally, replacing any caller values.
		headerMap.put(HEADER_KEY_CLIENT_PLATFORM, "android");
		headerMap.put(HEADER_KEY_CLIENT_VERSION, App.getVersionCode());

        headerMap.put(HEADER_ACCEPT, VALUE_ACCEPT);

		// For example, module "Api" and method "uploadVoice" give the root URL followed by
		// index.php/api/Api/uploadVoice.
		return doRequest(customClient, needToken, buildRequestUrl(module, method), headerMap, params);
	}

	protected static JsonElement doRequest(OkHttpClient customClient, boolean needToken,
			String url, HashMap<String, Object> headerMap, Object... params) throws ZYException, BizFailure {
		// Checked first, so an offline device fails with NetWorkNotAvailableException before
		// anything is logged or sent.
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		// An odd count means a key without a value, e.g. ("sn") of length 1. It throws
		// IllegalArgumentException outside the try, so it is not wrapped as ZYException.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		// The request and response log tags share one timestamp, so REQ_t and RES_t entries can be
		// paired.
		long time = System.currentTimeMillis();
		String requestLogTag = "REQ_" + time;
		String resultLogTag = "RES_" + time;

		App.Logger.e(requestLogTag, "URL=>" + url);

		String token = AppLocalCache.getToken();
		Object[] newParams = null;
		// access_token is sent only when the call asks for it and the cached token is non-empty;
		// from=2 is sent either way.
		if (!needToken || StringUtil.isEmpty(token)) {
			newParams = HttpUtil.buildFromParams(params, "from",
                    "2");
		} else {
			newParams = HttpUtil.buildFromParams(params, "from",
                    "2", "access_token", token);
		}

		try {
			Response response = HttpUtil.post(customClient, url, headerMap, newParams);

			int resCode = response.code();
			App.Logger.e(resultLogTag, "RESPONSE_CODE=" + resCode);

			// The body is read before the status is checked, so every response body is logged,
			// including 401 and other errors.
			String resStr = response.body().string();
			App.Logger.e(resultLogTag, resStr);

			// A 401 becomes an auth-failure BizFailure whatever the body says.
			if (resCode == 401)
				throw new BizFailure(App.getAppContext().getString(
						R.string.auth_failure));

			// 400 bodies are parsed like 200 ones, so a server error envelope becomes a BizFailure
			// carrying its message instead of a generic ZYException.
			if (resCode == 200 || resCode == 400) {
				return parseResponse(resStr);
			}

			// Any other status, e.g. 500, yields a ZYException with no message.
			throw new ZYException();
		} catch (SocketTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			// Socket and connect timeouts both map to OperationTimeOutException.
			throw new OperationTimeOutException(e);
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			// The BizFailure and ZYException thrown inside the try, including those from
			// parseResponse, land here and are rethrown unchanged. Anything else, such as a
			// RuntimeException, becomes a ZYException with the generic failure text.
			App.Logger.e(TAG_UPLOAD, "request exception", e);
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

	private static final String TAG_UPLOAD = "upload";

	/**
	 * 上传文件的方法
	 *
	 * @param url
	 * @param formFile
	 * @param params
	 *            其他普通参数
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	protected static JsonElement upload(String url, FormFile formFile,
			Object... params) throws BizFailure, ZYException {
        // Delegates with no extra headers; params are key, value pairs sent alongside the file.
        return upload(url, formFile, null, params);
	}

	/**
	 * 上传文件的方法
	 *
	 * @param url
	 * @param formFile
	 * @param params
	 *            其他普通参数
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	protected static JsonElement upload(String url, FormFile formFile,
			Map<String, Object> headerMap, Object... params) throws BizFailure, ZYException {
		String token = AppLocalCache.getToken();
		Object[] newParams = null;
		// access_token is added whenever a token is cached and non-null, placed ahead of from=2.
		if (token != null) {
			newParams = HttpUtil.buildFromParams(params, "access_token", token,
                    "from", "2");
		} else {
			newParams = HttpUtil.buildFromParams(params, "from",
                    "2");
		}

		try {
			Response response = HttpUtil.upload(commonHttpClient, url,
                    formFile, headerMap, newParams);

			int resCode = response.code();
			App.Logger.e(TAG_UPLOAD, "RESPONSE_CODE=" + resCode);
			if (resCode == 401)
				throw new BizFailure(App.getAppContext().getString(
						R.string.auth_failure));

			// Unlike doRequest, the status is checked before the body is read, so only 200 and 400
			// bodies are read and logged.
			if (resCode != 200 && resCode != 400) {
				throw new ZYException();
			}

			String resStr = response.body().string();
			App.Logger.e(TAG_UPLOAD, resStr);

			return parseResponse(resStr);
		} catch (SocketTimeoutException e) {
			App.Logger.e(TAG_UPLOAD, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			App.Logger.e(TAG_UPLOAD, "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e(TAG_UPLOAD, "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e(TAG_UPLOAD, "request exception", e);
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
	 * 创建请求URL
	 *
	 * @param module
	 * @param method
	 * @return
	 */
	protected static String buildRequestUrl(String module, String method) {
		String urlStr = String.format(
				"index.php/api/%s/%s", module,
				method);
		// The root is prefixed as is, with no separator added, e.g. root +
		// "index.php/api/AppApi/getAllWebApp".
		return AppConfig.SERVER_ROOT_URL + urlStr;
	}

	protected static HashMap<String, Object> buildeHeader(Object... params) {
		// The varargs must alternate key and value; an odd count throws IllegalArgumentException.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		final HashMap<String, Object> newHeaderMap = new HashMap<String, Object>();
		for (int i = 0, len = params.length; i < len; i += 2) {
			// A pair with a null key or value is dropped, e.g. ("app-id", null) adds nothing.
			if (params[i] == null || params[i + 1] == null)
				continue;

			// Keys go through HttpUtil.processParam, while values are stored as the given objects.
			newHeaderMap.put(HttpUtil.processParam(params[i]), params[i + 1]);
		}
		return newHeaderMap;
	}

	protected static JsonElement parseResponse(String response)
			throws ZYException, BizFailure {
		try {
            JsonParser parser = new JsonParser();
            // A body that is not a JSON object makes getAsJsonObject throw, and the catch below
            // turns that into ZYException.
            JsonObject obj = parser.parse(response).getAsJsonObject();

            // 直接过滤版本错误代码
			if (obj.has(RESPONSE_ERROR)) {
				// This pre-check runs only when an error field exists and also needs a code field;
				// without one, the NullPointerException goes to the catch below. Listed codes that
				// have an entry in codeMsgMap throw localized text, and unmapped ones fall through
				// to the normal code handling.
				String code = obj.get(RESPONSE_CODE).getAsString();
				if (code.equals("10011") || code.equals("10005")
						|| code.equals("10008") || code.equals("10009")) {
					Integer i = AppConfig.CodeMsg.codeMsgMap.get(code);
					if (i != null) {
						throw new BizFailure(App.getAppContext().getString(i));
					}
				}
			}

            JsonElement resultNode;
            if (!obj.has(RESPONSE_CODE)) {
                // Without a code field, the whole object is returned as the result.
                resultNode = obj.getAsJsonObject();
            } else {
                String code = obj.get(RESPONSE_CODE).getAsString();

                // Any code other than 00000 is a failure. The message field must then exist, or
                // the NullPointerException is handled by the catch below.
                if (!code.equals("00000")) {
                    String message = obj.get(RESPONSE_MESSAGE).getAsString();

                    App.Logger.d("start city server message", "code: "+code+" message: "+message);
                    // 有本地化提示的错误码优先使用本地文案
                    if (code.equals("00001") || code.equals("10011")
                            || code.equals("10005") || code.equals("10008")
                            || code.equals("00101") || code.equals("00102") || code.equals("00103")
                            || code.equals("00002") || code.equals("00004")
                            || code.equals("00005") || code.equals("00009")
                            || code.equals("00011") || code.equals("00012")
                            ) {
                        // Local text is used only when codeMsgMap has the code; otherwise the
                        // server's message is thrown next.
                        Integer i = AppConfig.CodeMsg.codeMsgMap.get(code);
                        if (i != null) {
                            throw new BizFailure(App.getAppContext().getString(i));
                        }
                    }

                    throw new BizFailure(message);
                }
                // On success only the result member is returned; if it is absent, callers receive
                // null.
                resultNode = obj.get(RESPONSE_RESULT);
            }

			return resultNode;
		} catch (Exception e) {
			App.Logger.e("parseResponse", "parseResponse exception", e);
			// In debug builds a NullPointerException, e.g. from a missing code or message field,
			// escapes as a RuntimeException instead of being wrapped.
			if (AppConfig.DEBUG_MODE && e instanceof NullPointerException) {
				throw new RuntimeException(e);
			}

			// A BizFailure thrown above is rethrown as is; every other exception is wrapped in
			// ZYException.
			if (e instanceof BizFailure)
				throw (BizFailure) e;
			throw new ZYException(e);
		}
	}

	/**
	 * 获取当前版本升级描述
	 */
	public static String getVersionDescription() throws ZYException {
		// Uses the configured version detection URL.
		return getVersionDescription(AppConfig.VERSION_DETECTION_URL);
	}

	public static String getVersionDescription(String url) throws ZYException {
		
		try {
			// Posts with no parameters, token or standard headers, and the body is returned raw
			// rather than passed through parseResponse.
			Response response = HttpUtil.post(url, null);

			int resCode = response.code();
			// Only a 200 yields the body; any other status throws a ZYException with no message.
			if (resCode == 200) {
				String resStr = response.body().string();
				App.Logger.e("VERSION_DESCRIPTION", "VERSION_DESCRIPTION: " + resStr);
				return resStr;
			} else {
				App.Logger.e("VERSION_DESCRIPTION", "RESPONSE_CODE=" + resCode);
				throw new ZYException();
			}
		} catch (SocketTimeoutException e) {
			App.Logger.e("VERSION_DESCRIPTION", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (ConnectTimeoutException e) {
			App.Logger.e("VERSION_DESCRIPTION", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e("VERSION_DESCRIPTION", "request exception", e);
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e("VERSION_DESCRIPTION", "request exception", e);
			// Any remaining failure, including the ZYException thrown above for a non-200 status,
			// is wrapped in a new ZYException.
			throw new ZYException(e);
		}
	}
}
