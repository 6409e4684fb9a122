/*
 * Wraps the teaching server's HTTP API as static calls that each return model objects. Every
 * public method either builds a query URL with buildGetUrl and calls get, or names a module and
 * method for post. All overloads of get and post end in one full version of each. That version
 * checks the network, attaches the stored session token, sends through HttpUtil and rejects
 * unexpected status codes. parseResponse then unwraps the server's JSON envelope into a payload
 * element, which the caller maps with Gson. The only shared state is the token, which
 * TeachingPreference supplies fresh on every request.
 */
package com.talnetec.immc.ui.teaching.biz;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.teaching.model.LoginResult;
import com.talnetec.immc.ui.teaching.model.SearchTeachingResult;
import com.talnetec.immc.ui.teaching.model.TAnswer;
import com.talnetec.immc.ui.teaching.model.TColumn1;
import com.talnetec.immc.ui.teaching.model.TComment;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TNote;
import com.talnetec.immc.ui.teaching.model.TProblem;
import com.talnetec.immc.ui.teaching.model.TReply;
import com.talnetec.immc.ui.teaching.model.TSpace1;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class TeachingBiz1 {

	/**
	 * Module segment that buildPostUrl places between "api/" and the method name.
	 */
	public static final String MODULE_COURSE = "course";
	public static final String MODULE_USER = "user";
	
	/**
	 * Keys of the server's JSON envelope read by parseResponse: code decides success, error and
	 * message describe a failure, and result holds the payload.
	 */
	private static final String RESPONSE_CODE = "code";
	private static final String RESPONSE_ERROR = "error";
	private static final String RESPONSE_MESSAGE = "message";
	private static final String RESPONSE_RESULT = "result";
				
	/**
	 * Sent with needToken false, so no session token header is added even if one is stored. The
	 * current user's code and the locally cached password are posted to user/login.
	 */
	public static LoginResult login() throws BizFailure, ZYException {
		final JsonElement je = post(false, MODULE_USER, "login", "username", App.getCurrentUser().getCode(),
                "password", AppLocalCache.getPassword());
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LoginResult.class);
	}
	
	/**
	 * Builds the space list with a fixed first entry (id "0", type "recommend", display 1) ahead
	 * of the server's entries. Each server entry is forced to type "course" and display 1. If the
	 * server returns an empty array, the list holds only the fixed entry.
	 */
	public static List<TSpace1> studydCourse() throws BizFailure, ZYException {
		final JsonElement je = post(MODULE_USER, "studydCourse");
		Gson gson = new GsonBuilder().create();
		List<TSpace1> spaces = new ArrayList<TSpace1>();
		spaces.add(new TSpace1("0", "推荐", "recommend", 1));
		List<TSpace1> tSpaces = gson.fromJson(je, new TypeToken<List<TSpace1>>(){}.getType());
		for (TSpace1 tSpace1 : tSpaces) {
			tSpace1.setType("course");
			tSpace1.setDisplay(1);
		}
		spaces.addAll(tSpaces);
		return spaces;
	}
	
	public static List<TColumn1> getRecomendCourse() throws BizFailure, ZYException {
		final JsonElement je = post(MODULE_COURSE, "indexCourse");
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<TColumn1>>(){}.getType());
	}
	
	/**
	 * Convenience overload that sorts by the studentNum key.
	 */
	public static List<TCourse1> searchCourses(String search, int page, int pageSize)
			throws BizFailure, ZYException {
		return searchCourses(search, "studentNum", page, pageSize);
	}
	
	/**
	 * Example before encoding: search "java", page 2, pageSize 10 gives
	 * course/list?search=java&key=studentNum&order=desc&page=2&limit=10. A null search or key
	 * drops that pair from the query.
	 */
	public static List<TCourse1> searchCourses(String search, String key, int page, int pageSize)
			throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/list", "search", search, "key", key, "order",
                "desc", "page", page, "limit", pageSize));
		Gson gson = new GsonBuilder().create();
		// Here the payload is an object wrapping the course list, unlike the other list calls,
		// which parse a bare JSON array.
		SearchTeachingResult result = gson.fromJson(je, SearchTeachingResult.class);
		return result.getCourseList();
	}
	
	public static List<BaseModel> getProblemList(String courseId, int page, int pageSize) 
			throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/problemList", "courseId", courseId, "page",
                page, "limit", pageSize));
		Gson gson = new GsonBuilder().create();
		// The TypeToken fixes the element type to TProblem, and the unchecked generic result of
		// fromJson satisfies the declared List<BaseModel> return.
		return gson.fromJson(je, new TypeToken<List<TProblem>>(){}.getType());
	}
	
	public static TProblem addProblem(String courseId, String title, String problemText)
			throws BizFailure, ZYException {
		// The add methods below all post with the session token and map the returned result
		// element to the matching model type.
		final JsonElement je = post(MODULE_COURSE, "addProblem", "courseId", courseId, "title", title,
                "problemText", problemText);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TProblem.class);
	}
	
	public static TReply addReply(String toUid, String answerId, String replyText)
			throws BizFailure, ZYException {
		final JsonElement je = post(MODULE_COURSE, "addReply", "toUid", toUid, "answerId", answerId,
                "replyText", replyText);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TReply.class);
	}
	
	public static TAnswer addAnswer(String problemId, String answerText)
			throws BizFailure, ZYException {
		final JsonElement je = post(MODULE_COURSE, "addAnswer", "problemId", problemId, "answerText",
                answerText);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TAnswer.class);
	}
	
	public static TComment addCourseComment(String courseId, String mappingId, String comment) 
			throws BizFailure, ZYException {
		final JsonElement je = post(MODULE_COURSE, "addCourseComment", "courseId", courseId, "mappingId",
                mappingId, "comment", comment);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TComment.class);
	}
	
	public static TNote addNoteWork(String courseId, String mappingId, String noteText) 
			throws BizFailure, ZYException {
		final JsonElement je = post(MODULE_COURSE, "getNoteWork", "courseId", courseId, "mappingId",
                mappingId, "noteText", noteText);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TNote.class);
	}
	
	public static TProblem getProblemDetail(String problemId) throws BizFailure, ZYException {
		// Fetches a single problem by id and maps the payload to TProblem.
		final JsonElement je = get(buildGetUrl("course/problemDetailed", "problemId", problemId
                ));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TProblem.class);
	}
	
	/***************************************************************************
	 * 根据courseId获取课程信息
	 */
	public static TCourse1 getCourseInfo(String courseId) throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/getCourseInfo", "courseId", courseId));
		Gson gson = new GsonBuilder().create();
		TCourse1 tCourse = gson.fromJson(je, TCourse1.class);
		return tCourse;
	}
	
	/**
	 * Returns the same catalog as getCourseCatalog, but flattened by goThroughTLesson. An empty
	 * list skips flattening and is returned as is.
	 */
	public static List<TLesson1> getAllLessonsByCourseId(String courseId) throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/catalog", "courseId", courseId));
		Gson gson = new GsonBuilder().create();
		List<TLesson1> lessonList = gson.
				fromJson(je, new TypeToken<List<TLesson1>>(){}.getType());
		
		if (lessonList.size() != 0)
			lessonList = goThroughTLesson(lessonList, true);
			
		return lessonList;
	}
	
    /**
     * Flattens the lesson tree depth first, adding each directory before its children. Only
     * directories in the list of the outermost call get firstDir true; recursive calls pass false.
     * Non-directory entries are added without looking at their children. Example: [A(dir: [B(dir:
     * [c]), d]), e] yields [A(first), B(not first), c, d, e]. The input objects are reused, with
     * only their firstDir flags changed.
     */
    public static List<TLesson1> goThroughTLesson(List<TLesson1> tLessonList, boolean isFirstGoThrough) {		
		List<TLesson1> result = new ArrayList<TLesson1>();
		
		for (TLesson1 tLesson : tLessonList) {
			if (tLesson.isDir()) {
				tLesson.setFirstDir(isFirstGoThrough);
				
				result.add(tLesson);	
				
				List<TLesson1> childrenList = tLesson.getChildrenList();
				
				// A null or empty child list ends the recursion for that directory.
				if (null != childrenList && childrenList.size() > 0)
					result.addAll(goThroughTLesson(childrenList, false));				
			}
			else
				result.add(tLesson);
		}
		
		return result;
	}
	
	/**
	 * Returns the catalog tree unflattened, with children still nested inside their directories.
	 */
	public static List<TLesson1> getCourseCatalog(String courseId) throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/catalog", "courseId", courseId));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<TLesson1>>(){}.getType());
	}
	
	public static List<BaseModel> getCourseComment(String courseId, int page, int pageSize) 
			throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/showComment", "courseId", courseId, "page", page,
                "limit", pageSize));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<TComment>>(){}.getType());
	}
	
	public static List<BaseModel> getnoteWorkList(String courseId, String mappingId, int page, int pageSize)
			throws BizFailure, ZYException {
		// isMy is always sent as "1", while page and limit follow the caller.
		final JsonElement je = get(buildGetUrl("course/noteWorkList", "courseId", courseId, "mappingId",
                mappingId, "isMy", "1", "page", page, "limit", pageSize));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<TNote>>(){}.getType());
	}
	
	/***************************************************************************
	 * 获取文件信息
	 */
	public static TLesson1 getFile(String mappingId, String courseId) throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/getFile", "mappingId", mappingId, "courseId", courseId));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TLesson1.class);
	}
	
	/**
	 * The result element is discarded, so only the exceptions from get report anything to the
	 * caller.
	 */
	public static void upTime(String mappingId, String courseId) throws BizFailure, ZYException {
		get(buildGetUrl("course/upTime", "mappingId", mappingId, "courseId", courseId));
	}
	
	public static TComment commitPraise(String commentId) throws BizFailure, ZYException {
		// The server expects the key comment_id here, unlike the noteId key used for note praise.
		final JsonElement je = get(buildGetUrl("course/commitPraise", "comment_id", commentId));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TComment.class);
	}
	
	public static TNote commitNoteWorkPraise(String noteId) throws BizFailure, ZYException {
		final JsonElement je = get(buildGetUrl("course/noteWorkPraise", "noteId", noteId));
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, TNote.class);
	}
	
	public static List<BaseModel> getCloudNodeList(long nodeId, String type, String searchWord,
			String listType, int page, int teacherId) throws BizFailure, ZYException {
		// Sorting is fixed to key=date and order=desc. nodeId, page and teacherId are boxed
		// primitives, so they are never null and always appear in the query. A null type,
		// searchWord or listType drops that pair.
		final JsonElement je = get(buildGetUrl("course/teachingCourseList", "nodeId", nodeId, "class",
                type, "key", "date", "order", "desc", "search", searchWord, "listType", listType, "page", page,
                "teacherId", teacherId));
				
		return new GsonBuilder().create().fromJson(je, new TypeToken<List<CloudNode>>(){}.getType());
	}
	
	/**
	 * The delete calls below each send a single id query pair and ignore the payload. A server
	 * refusal surfaces as BizFailure from parseResponse.
	 */
	public static void deleteComment(String commentId) throws BizFailure, ZYException {
		get(buildGetUrl("course/delCourseComment", "id", commentId));
	}
	
	public static void deleteQuestion(String questionId) throws BizFailure, ZYException {
		get(buildGetUrl("course/delQuestion", "id", questionId));
	}
	
	public static void deleteAnswer(String answerId) throws BizFailure, ZYException {
		get(buildGetUrl("course/delAnswer", "id", answerId));
	}
	
	public static void deleteAnswerReply(String replyId) throws BizFailure, ZYException {
		get(buildGetUrl("course/delAnswerReply", "id", replyId));
	}
	
	public static void deleteNote(String noteId) throws BizFailure, ZYException {
		get(buildGetUrl("course/delNoteWork", "id", noteId));
	}
	
	public static void updateNote(String noteId, String noteText) throws BizFailure, ZYException {
		// Posts the new text with the session token and ignores the returned payload.
		post(MODULE_COURSE, "upNoteWork", "id", noteId, "noteText", noteText);
	}
	
	public static String getDownloadKey(String nodeIds, int teacherId) throws BizFailure,
			ZYException {
		final JsonElement je = get(buildGetUrl("course/download", "nodeId", nodeIds, "teacherId", teacherId));
		// Expects the payload to be an object holding a string field named key.
		return je.getAsJsonObject().get("key").getAsString();
	}
	
	/**
	 * A null moduleName gives ROOT + "api/" + method. Otherwise the module is inserted, so
	 * ("course", "addProblem") gives ROOT + "api/course/addProblem".
	 */
	private static String buildPostUrl(String moduleName, String methodName) {
		String url = null;
		
		if (moduleName == null)
			url = AppConfig.TEACHING_SERVER_ROOT_URL
				+ "api/"
				+ methodName;
		else
			url = AppConfig.TEACHING_SERVER_ROOT_URL
				+ "api/"
				+ moduleName + "/"
				+ methodName;
		
		return url;
	}
	
	/**
	 * Builds "root + api/ + path?k1=v1&k2=v2". Pairs with a null key or value are dropped, and
	 * values are URL encoded as UTF-8. Example: ("a", 1, "b", null) gives
	 * "...api/path?a=1".
	 */
	private static String buildGetUrl(String path, Object... params) {
		String url = AppConfig.TEACHING_SERVER_ROOT_URL + "api/" + path;
		// Parameters are key/value pairs, so an odd count is rejected before any URL is built.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException(
					"Invalid parameters count: " + params.length);
		}
		
		// "?" is added whenever pairs were passed. If every pair is dropped for nulls, the
		// trimming step below removes this "?" itself, leaving a URL with no query.
		if (params.length > 0) {
			url += "?";
		}
		
		for (int i = 0; i < params.length; i += 2) {
			if (params[i] != null && params[i + 1] != null) {
				url += params[i] + "=" + TeachingBiz.encodeParam(params[i + 1]) + "&";	
			}
		}
		
		if (params.length > 0) {
			// Removes the trailing "&" left by the last kept pair, or the lone "?" when no pair
			// was kept.
			url = url.substring(0, url.length() - 1);
		}
		
		return url;
	}
	
	/**
	 * The shorter post overloads fill in defaults: token on unless told otherwise, no custom
	 * client and no extra headers.
	 */
	private static JsonElement post(boolean needToken, String moduleName, String methodName,
			Object... params) throws BizFailure, ZYException {
		return post(needToken, null, moduleName, methodName, params);
	}
	
	private static JsonElement post(String moduleName, String methodName, Object... params)
			throws BizFailure, ZYException {
		return post(true, null, moduleName, methodName, params);
	}
	
	private static JsonElement post(boolean needToken, OkHttpClient customClient, String moduleName,
			String methodName, Object... params) throws BizFailure, ZYException {
		return post(needToken, customClient, moduleName, methodName, null, params);
	}
	
	private static JsonElement post(boolean needToken, OkHttpClient customClient, String moduleName,
			String methodName, HashMap<String, Object> headerMap, Object... params)
			throws ZYException, BizFailure {		
		// The network check comes before argument validation, so with no network even an odd
		// parameter count raises NetWorkNotAvailableException.
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}
		
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException(
					"Invalid parameters count: " + params.length);
		}
		
		String url = buildPostUrl(moduleName, methodName);		
		String requestLogTag = "REQ_" + methodName;
		String resultLogTag = "RES_" + methodName;
		App.Logger.e(requestLogTag, "URL=>" + url);
		
		// HttpUtil.buildFromParams receives the caller's pairs together with a fixed from/"2"
		// pair.
		Object[] os = HttpUtil.buildFromParams(params, "from", "2");
		if (headerMap == null)
			headerMap = new HashMap<String, Object>();
		
		String token = TeachingPreference.getToken();
		// The token header is set only when the caller asks for it and a non-empty token is
		// stored. Otherwise the request goes out without it.
		if (!StringUtil.isEmpty(token) && needToken)
			headerMap.put("x-session-token", token);
		
		Response response = null;
		try {
			response = HttpUtil.post(url, headerMap, os);
			final int code = response.code();
			// 404 and 401 are let through so the server's JSON envelope on those statuses is still
			// parsed. Any other non-200 status becomes a plain ZYException without reading the
			// body.
			if (200 != code && 404 != code && 401 != code) {
				App.Logger.e(resultLogTag, "RESPONSE_CODE=" + code);
				throw new ZYException();
			}

			final String result = response.body().string();
			App.Logger.e(resultLogTag, "(" + moduleName + "." + methodName + ")=>" + result);
			return parseResponse(result);
		}  catch (SocketTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		}  catch (ConnectTimeoutException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new OperationTimeOutException(e);
		}  catch (IOException e) {
			App.Logger.e(resultLogTag, "request exception", e);
			throw new ZYException(e);
		}
	}
	
	/**
	 * The shorter get overloads default to token on, no custom client and no extra headers.
	 */
	private static JsonElement get(String url) throws BizFailure, ZYException {
		return get(url, true);
	}
	
	private static JsonElement get(String url, boolean needToken) throws BizFailure, ZYException {
		return get(null, url, needToken);
	}
	
	private static JsonElement get(OkHttpClient customClient, String url) throws BizFailure,
			ZYException {
		return get(customClient, url, true);
	}
	
	private static JsonElement get(OkHttpClient customClient, String url, boolean needToken)
			throws BizFailure, ZYException {		
		return get(customClient, url, null, needToken);
	}
	
	/**
	 * Follows the same steps as the full post, but takes a URL that already carries its query
	 * string and hands customClient to HttpUtil.get.
	 */
	private static JsonElement get(OkHttpClient customClient, String url,
			HashMap<String, Object> headerMap, boolean needToken) throws ZYException,
			BizFailure {
		
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}
		
		App.Logger.e("RESULT_GET", "URL=>" + url);
		
		if (headerMap == null)
			headerMap = new HashMap<String, Object>();
		
		String token = TeachingPreference.getToken();
		if (needToken && !StringUtil.isEmpty(token))
			headerMap.put("x-session-token", token);
		
		Response response = null;
		try {
			response = HttpUtil.get(customClient, url, headerMap);
			final int code = response.code();
			if (200 != code && 404 != code && 401 != code) {
				App.Logger.e("REQUET_GET", "RESPONSE_CODE=" + code);
				throw new ZYException();
			}
	
			final String result = response.body().string();
			App.Logger.e("RESULT_GET", result);
			return parseResponse(result);
		}  catch (SocketTimeoutException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new OperationTimeOutException(e);
		}  catch (ConnectTimeoutException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new OperationTimeOutException(e);
		}  catch (IOException e) {
			App.Logger.e("REQUET_GET", "request exception", e);
			throw new ZYException(e);
		}
	}
	
	/**
	 * Without a code key, the whole root object is returned as the payload. Code "00000" returns
	 * the result element, which is null if that key is absent. Any other code raises BizFailure.
	 */
	private static JsonElement parseResponse(String response) throws ZYException, BizFailure {
		try {
			JsonParser parser = new JsonParser();
			// A body that is not a JSON object throws during parsing, and the catch below turns
			// that into ZYException.
			JsonObject rootJsonObj = parser.parse(response).getAsJsonObject();
			JsonElement returnJsonElement;
			
			if (!rootJsonObj.has(RESPONSE_CODE))
				return rootJsonObj.getAsJsonObject();
			
			String code = rootJsonObj.get(RESPONSE_CODE).getAsString();
			
			String message = "";
			if (!code.equals("00000")) {
				// When an error key is present and the code is one of the three listed, the
				// message comes from a string resource looked up in AppConfig.CodeMsg.codeMsgMap.
				// Without a mapping, the server's message field is used instead.
				if (rootJsonObj.has(RESPONSE_ERROR)) {
					String errorCode = rootJsonObj.get(RESPONSE_CODE).getAsString();
					
					if (errorCode.equals("10011") || errorCode.equals("10005") || errorCode.equals("10008")) {
						Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(errorCode);
						if (resMsg != null) {
							throw new BizFailure(App.getAppContext().getString(resMsg));
						}
					}
				}
				
				message = rootJsonObj.get(RESPONSE_MESSAGE).getAsString();
				
				App.Logger.d("PARSE_RESPONSE",
						"code: " + code + " message: " + message);
				
				throw new BizFailure(message);
			}
			else
			{	
				returnJsonElement = rootJsonObj.get(RESPONSE_RESULT);
			}
			return returnJsonElement;
		} catch (Exception e) {
			App.Logger.e("PARSE_RESPONSE", "", e);
			
			if (e instanceof NullPointerException) {
				throw new RuntimeException(e);
			} else if (e instanceof BizFailure) {
				throw (BizFailure)e;
			} else {
				throw new ZYException(e);
			}
		}		
	}
}
