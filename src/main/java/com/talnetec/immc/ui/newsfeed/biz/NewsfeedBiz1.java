/*
 * Wraps a JSON-over-HTTP newsfeed API as static calls that return parsed results or throw checked
 * failures. Each public call builds a URL under the configured host, sends it through get (query
 * string) or bodyPost (form body), and hands the text to parseResponse. parseResponse unwraps the
 * "result" member when the envelope code is "00000" and turns other codes into BizFailure.
 * Transport problems become OperationTimeOutException or ZYException. Status codes other than 200,
 * 404 and 401 throw before the body is read. No mutable state is shared; only constant keys are.
 */
package com.talnetec.immc.ui.newsfeed.biz;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class NewsfeedBiz1 {

	/**
	 * Path segment placed after "Api" in every request URL.
	 */
	public static final String MODULE_NAME = "NewsfeedApi";
	private static final String RESPONSE_CODE = "code";
	private static final String RESPONSE_ERROR = "error";
	private static final String RESPONSE_MESSAGE = "message";
	private static final String RESPONSE_RESULT = "result";

	/**
	 * The TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson
	 * builds NewsfeedChannel objects rather than maps.
	 */
	public static List<NewsfeedChannel> getAllChannels() throws BizFailure,
			ZYException {
		JsonElement je = get(buildGetUrl("channelList", "tenant",
				AppConfig.NEWSFEED_UNIQUE_SIGN));
		Gson gson = new GsonBuilder().create();
		List<NewsfeedChannel> channels = gson.fromJson(je,
				new TypeToken<List<NewsfeedChannel>>() {
				}.getType());
		return channels;
	}

	public static List<BaseModel> getNewsfeedListByChannel(int channelId,
			int page, int count) throws BizFailure, ZYException {
		List<BaseModel> newsfeedList = new ArrayList<>();
		
		// For example, channel 3, page 1, count 20 gives
		// "...articleList?channelId=3&pageNum=1&pageSize=20".
		JsonElement je = get(buildGetUrl("articleList", "channelId", channelId,
				"pageNum", page, "pageSize", count));
		Gson gson = new GsonBuilder().create();
		NewsfeedStruct result = gson.fromJson(je, NewsfeedStruct.class);
		
		// Headlines collapse into one Newsfeed of style 1 with id Long.MAX_VALUE, placed ahead of
		// the general items; when both lists are empty or absent, the returned list is empty.
		if (result.headerListList != null && result.headerListList.size() > 0) {
			Newsfeed headerLine = new Newsfeed();
			headerLine.setId(Long.MAX_VALUE);
			headerLine.setStyle(1);
			headerLine.setHeaderlineList(result.headerListList);
			newsfeedList.add(headerLine);
		}
		
		if (result.generalList != null && result.generalList.size() > 0) {
			newsfeedList.addAll(result.generalList);
		}
		return newsfeedList;
	}
	
	/**
	 * Passing null headers makes bodyPost use an empty map; the unwrapped result comes back as
	 * JSON text.
	 */
	public static String publishComment(String userCode, String userName, String userFace, long articleId,
			String content) throws BizFailure, ZYException {
		JsonElement je = bodyPost(null, "postComment", null, "tenant", AppConfig.NEWSFEED_UNIQUE_SIGN, "userCode", userCode, "userName", userName,
				"userFace", userFace, "articleId", articleId, "content", content);
		return je.toString();
	}

	/**
	 * The host is joined with no separator, so it must end with its own slash; "channelList" gives
	 * host + "index.php/Api/NewsfeedApi/channelList".
	 */
	private final static String buildUrl(String method) {
		String url = String.format("index.php/Api/%s/%s", MODULE_NAME, method);
		return AppConfig.NEWSFEED_SERVER_HOST + url;
	}

	private static String buildGetUrl(String methodName, Object... params) {
		String url = buildUrl(methodName);

		// Parameters alternate name, value, so an odd count is rejected before any request is
		// made.
		if ((params.length) % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: "
					+ params.length);
		}

		if (params.length > 0) {
			url += "?";
			for (int i = 0; i < params.length; i += 2) {
				// 参数值为null时不附加参数到url中
				if (params[i] != null && params[i + 1] != null) {
					url += params[i] + "=" + params[i + 1] + "&";
				}
			}
			// Drops the trailing "&", or the "?" itself when every pair was skipped, so all-null
			// values leave the bare URL.
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}

	private static JsonElement get(String url) throws BizFailure, ZYException {
		return get(null, url, null);
	}
	
	/**
	 * Follows the same status filter, body read and parse steps as get, but sends params as a POST
	 * body built by HttpUtil.post.
	 */
	private static JsonElement bodyPost(OkHttpClient customClient,String methodName,HashMap<String, Object> headerMap, Object... params) 
			throws ZYException,BizFailure {
		if ((params.length) % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: " + params.length);
		}

		if (headerMap == null) {
			headerMap = new HashMap<>();
		}
		String url = buildUrl(methodName);
		App.Logger.e("REQUEST_BODYPOST", "URL=>" + url);
		String resultLogTag = "RESULT_BODYPOST";
		try {
			Response response = HttpUtil.post(url, headerMap, params);
			int code = response.code();
			// 如果服务器响应的代码不是200或404或401，则抛出异常
			if (HttpURLConnection.HTTP_OK != code
					&& HttpURLConnection.HTTP_NOT_FOUND != code
					&& HttpURLConnection.HTTP_UNAUTHORIZED != code) {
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
		}
	}

	private static JsonElement get(OkHttpClient customClient, String url,
			HashMap<String, Object> headerMap) throws ZYException, BizFailure {
		// With no network, this fails at once without building or sending a request.
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		App.Logger.e("REQUEST_GET", "URL=>" + url);
		if (headerMap == null) {
			headerMap = new HashMap<>();
		}

		try {
			Response response = HttpUtil.get(customClient, url, headerMap);
			int code = response.code();
			// 如果服务器响应的代码不是200或404或401，则抛出异常
			if (HttpURLConnection.HTTP_OK != code
					&& HttpURLConnection.HTTP_NOT_FOUND != code
					&& HttpURLConnection.HTTP_UNAUTHORIZED != code) {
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
		}
	}

	/**
	 * For example, {"code":"00000","result":[...]} returns the array,
	 * {"code":"10001","message":"x"} throws BizFailure("x"), and a reply with no code field is
	 * returned whole. A success with no result returns null.
	 */
	private static JsonElement parseResponse(String response) throws ZYException,
			BizFailure {
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(response).getAsJsonObject();
			JsonElement element;
			// 没有code字段时直接返回整个对象
			if (!jsonObject.has(RESPONSE_CODE)) {
				element = jsonObject.getAsJsonObject();
			} else {
				String code = jsonObject.get(RESPONSE_CODE).getAsString();
				if (!code.equals("00000")) {
					if (jsonObject.has(RESPONSE_ERROR)) {
						String errorCode = jsonObject.get(RESPONSE_CODE).getAsString();
						if (errorCode.equals("10011")
								|| errorCode.equals("10005")
								|| errorCode.equals("10008")) {
							// A localized text replaces the server message only when an "error"
							// member exists, the code is one of the three listed, and the map
							// holds a string id for it; otherwise the message path below runs.
							Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(errorCode);
							if (resMsg != null) {
								throw new BizFailure(App.getAppContext().getString(resMsg));
							}
						}
					}

					// A failing code with no message member yields a NullPointerException here,
					// which the catch below rethrows as a RuntimeException.
					String message = jsonObject.get(RESPONSE_MESSAGE).getAsString();

					App.Logger.d("PARSE_RESPONSE", "code: " + code + " message: "
							+ message);
					throw new BizFailure(message);
				}
				element = jsonObject.get(RESPONSE_RESULT);
			}

			return element;
		} catch (Exception e) {
			App.Logger.e("PARSE_RESPONSE", "", e);

			if (e instanceof NullPointerException) {
				throw new RuntimeException(e);
			} else if (e instanceof BizFailure) {
				throw (BizFailure) e;
			} else {
				throw new ZYException(e);
			}
		}
	}
	
	/**
	 * Target for the article-list result: maps the "headlines" and "generals" arrays.
	 */
	private static class NewsfeedStruct {
		@SerializedName("headlines")
		private List<Newsfeed> headerListList;
		@SerializedName("generals")
		private List<Newsfeed> generalList;
	}
	
}
