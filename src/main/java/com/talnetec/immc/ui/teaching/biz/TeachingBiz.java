/*
 * Provides static calls to the teaching server: each public method builds a URL and parameters,
 * sends them through one of the private get or post funnels, and turns the returned JSON into
 * model objects with Gson. Both funnels check connectivity first, attach the stored teaching token
 * as a header when one exists, and accept status 200, 404 or 401 bodies for parsing. parseResponse
 * then unwraps the server envelope, so callers receive only the payload or a BizFailure carrying
 * the server's message. Timeouts surface as OperationTimeOutException and other I/O errors as
 * ZYException. All methods block, and no state is kept between calls beyond the token read on each
 * request.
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
import com.talnetec.immc.ui.teaching.model.LoginResult;
import com.talnetec.immc.ui.teaching.model.SearchTeachingResult;
import com.talnetec.immc.ui.teaching.model.TBanner;
import com.talnetec.immc.ui.teaching.model.TColumn;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMember;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.TCourseResult;
import com.talnetec.immc.ui.teaching.model.TFile;
import com.talnetec.immc.ui.teaching.model.TLesson;
import com.talnetec.immc.ui.teaching.model.TLessonsResult;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.model.TTalk;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.model.gson.TCourseMessageTypeDataDeserializer;
import com.talnetec.immc.ui.teaching.model.typedata.TCourseMessageTypeData;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds no instance state; every method is static and rereads the token on each request, so a
 * token change takes effect on the next call.
 */
public class TeachingBiz {
    /**
     * Member names of the JSON envelope that parseResponse reads: code, message, error and result.
     */
    private static final String RESPONSE_RESULT = "result";
    private static final String RESPONSE_MESSAGE = "message";
    private static final String RESPONSE_CODE = "code";
    private static final String RESPONSE_ERROR = "error";
    /**
     * URL_V1 also picks the header name: request URLs that start with it carry the token as
     * "Auth-Token", and all others, including URL_V2 and the push URL, carry it as "token".
     */
    public static final String URL_V2 = AppConfig.TEACHING_BIZ_BASE_URL + "/mapi_v2";
    public static final String URL_V1 = AppConfig.TEACHING_BIZ_BASE_URL + "/api";
    public static final String URL_PUBLISH_COURSE_MESSAGE = AppConfig.TEACHING_BIZ_BASE_URL + "/push/index.php?s=/Api";

    /**
     * Values are in seconds; login applies the write and connect values with TimeUnit.SECONDS but
     * sets its own 60 second read timeout.
     */
    public static final int DEFAULT_READ_TIMEOUT = 15;
    public static final int DEFAULT_WRITE_TIMEOUT = 10;
    public static final int DEFAULT_CONNECT_TIMEOUT = 10;

    /**
     * Builds a client with a longer read timeout than the defaults and passes the cached app token
     * in the query string; get masks that query value before logging the URL.
     */
    public static LoginResult login() throws BizFailure, ZYException {
        OkHttpClient customClient = HttpUtil.getDefaultOkHttpClientBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        JsonElement je = get(customClient, AppConfig.TEACHING_BIZ_BASE_URL + "/sync_client.php?to=getToken&token=" + AppLocalCache.getToken());
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, LoginResult.class);
    }

    public static List<TBanner> getBannerList() throws BizFailure, ZYException {
        // With a null module, buildPostUrl would drop the module segment; here the URL is
        // URL_V2/School/getSchoolBanner.
        JsonElement je = post(URL_V2, "School", "getSchoolBanner");
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TBanner>>() {
        }.getType());
    }

    public static List<TColumn> getColumnList() throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V1, "discovery_columns"));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TColumn>>() {
        }.getType());
    }

    /**
     * Uses the V1 base, so when a token is stored the request carries it in the Auth-Token header.
     */
    public static List<TCourse> getRecommendCourseList(int categoryId, String orderType, int showCount) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V1, "courses/discovery/columns",
                "categoryId", categoryId,
                "orderType", orderType,
                "showCount", showCount,
                "type", "course"));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TCourse>>() {
        }.getType());
    }

    /**
     * Passes category 0 and a null sort; buildGetUrl drops the null sort pair but still sends
     * categoryId=0.
     */
    public static List<BaseModel> searchCourses(int page, int pageSize, String keyword) throws BizFailure, ZYException {
        return getCourseList(0, null, page, pageSize, keyword);
    }

    public static SearchTeachingResult searchCourseAndTeacher(String keyword) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "Course/searchCourseAndTeacher", "keyword", keyword));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, SearchTeachingResult.class);
    }

    /**
     * Passes a null keyword, so the keyword pair is left out of the query.
     */
    public static List<BaseModel> getCourseListByColumn(int categoryId, String orderType, int page, int pageSize) throws BizFailure, ZYException {
        return getCourseList(categoryId, orderType, page, pageSize, null);
    }

    /**
     * The list is declared as BaseModel, but Gson fills it with TCourse elements because of the
     * TypeToken below.
     */
    private static List<BaseModel> getCourseList(int categoryId, String orderType, int page, int pageSize, String keyword) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "Course/getCourses",
                "categoryId", categoryId,
                "sort", orderType,
                "page", page,
                "pageSize", pageSize,
                "keyword", keyword));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TCourse>>() {
        }.getType());
    }

    public static List<TCourseMember> getCourseMembers(long courseId, int page, int pageSize) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V1, "courses/" + courseId + "/members",
                "page", page,
                "pageSize", pageSize));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TCourseMember>>() {
        }.getType());
    }

    public static List<BaseModel> getMoreTeachersByColumn(int categoryId, String orderType, int page, int pageSize) throws BizFailure, ZYException {
        return getTeacherList(categoryId, orderType, page, pageSize, null);
    }

    public static List<BaseModel> searchTeachers(int page, int pageSize, String keyword) throws BizFailure, ZYException {
        return getTeacherList(0, null, page, pageSize, keyword);
    }

    /**
     * Shares the getCourseList pattern: null sort or keyword pairs are omitted, and elements are
     * deserialized as TUser.
     */
    private static List<BaseModel> getTeacherList(int categoryId, String orderType, int page, int pageSize, String keyword) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "User/getTeachers",
                "categoryId", categoryId,
                "sort", orderType,
                "page", page,
                "pageSize", pageSize,
                "keyword", keyword));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TUser>>() {
        }.getType());
    }

    public static List<TUser> getRecommendTeacherList(int showCount) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "User/getPromotedTeacher", "showCount", showCount));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TUser>>() {
        }.getType());
    }

    /**
     * Passes needToken as false, so no token header is sent even when the user is signed in.
     */
    public static TCourseResult getCourseDetail(String teacherCode, String courseCode) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "Course/getCourse",
                "userCode", teacherCode,
                "courseCode", courseCode), false);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TCourseResult.class);
    }

    public static TLessonsResult getLessonsByCourseId(long courseId) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "Lesson/getCourseLessons", "courseId", courseId));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TLessonsResult.class);
    }

    public static List<TFile> getTeacherFiles(long teacherId, int page, int pageSize) throws BizFailure, ZYException {
        // Empty strings are not null, so each of these filters is still sent, e.g.
        // keyword=&source=&type=, while userId, page and pageSize carry values.
        JsonElement je = get(buildGetUrl(URL_V2, "User/getTeacherFiles",
                "sourceFrom", "my",
                "keyword", "",
                "source", "",
                "type", "",
                "tagId", "",
                "startDate", "",
                "endDate", "",
                "processStatus", "",
                "useStatus", "",
                "userId", teacherId,
                "page", page,
                "pageSize", pageSize));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TFile>>() {
        }.getType());
    }

    public static List<TSpace> getAllTSpaces() throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "User/getCourseAndTeacher"));
        Gson gson = new GsonBuilder().create();
        List<TSpace> spaceList = gson.fromJson(je, new TypeToken<List<TSpace>>() {
        }.getType());
        // Every server-supplied space is marked with display 1 before the built-in spaces are
        // added.
        for (TSpace space : spaceList) {
            space.setDisplay(1);
        }
        // Inserting at index 0 puts the list from TSpace.genRegularSpaceList ahead of the server
        // spaces, keeping their relative order.
        spaceList.addAll(0, TSpace.genRegularSpaceList());
        return spaceList;
    }

    public static TLesson getLessonDetail(long lessonId) throws BizFailure, ZYException {
        // Builds the path by concatenation, with no query string, and goes to the V1 base.
        JsonElement je = get(URL_V1 + "/lessons/" + lessonId);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TLesson.class);
    }

    public static TUser getUserDetail(long uid) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "User/getUserInfo", "userId", uid));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TUser.class);
    }

    public static TUser getUserDetail(String userCode) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "User/getUserInfoByCode", "userCode", userCode));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TUser.class);
    }

    /**
     * A BizFailure is logged and turned into an empty list, so a server-side refusal looks like a
     * teacher with no courses; other ZYException failures still reach the caller.
     */
    public static List<TCourse> getCourseListByTeacherId(long teacherId) throws ZYException {
        List<TCourse> list;
        try {
            JsonElement je = get(buildGetUrl(URL_V2, "Course/getUserTeachCourse", "userId", teacherId));
            Gson gson = new GsonBuilder().create();
            list = gson.fromJson(je, new TypeToken<List<TCourse>>() {
            }.getType());
        } catch (BizFailure e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    public static boolean joinCourse(long courseId) throws BizFailure, ZYException {
        // Joining is done by creating an order with a fixed zero total price; the call returns
        // true only if the result member is a boolean true.
        JsonElement je = post(URL_V2, "Order", "createOrder",
                "couponCode", "",
                "payPassword", "",
                "payment", "alipay",
                "targetId", courseId,
                "targetType", "course",
                "totalPrice", "0.00");
        return je.getAsBoolean();
    }

    public static boolean exitCourse(long courseId) throws BizFailure, ZYException {
        JsonElement je = post(URL_V2, "Course", "unLearnCourse", "courseId", courseId);
        return je.getAsBoolean();
    }

    /**
     * Returns 0 if the request fails with BizFailure or ZYException, so callers cannot tell a
     * failure from a status of 0.
     */
    public static int getFollowStatus(long toUid, long myUid) {
        int followStatus = 0;
        try {
            JsonElement je = get(buildGetUrl(URL_V2, "User/searchUserIsFollowed", "toId", toUid, "userId", myUid));
            followStatus = je.getAsInt();
        } catch (BizFailure e) {
            e.printStackTrace();
        } catch (ZYException e) {
            e.printStackTrace();
        }

        return followStatus;
    }

    /**
     * The result is discarded; success means only that no exception was thrown.
     */
    public static void followUser(long toUid) throws BizFailure, ZYException {
        post(URL_V2, "User", "follow",
                "toId", toUid);
    }

    public static void unfollowUser(long toUid) throws BizFailure, ZYException {
        post(URL_V2, "User", "unfollow",
                "toId", toUid);
    }

    public static List<TCourse> getJoinedCourseList() throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V2, "User/getCourse"));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TCourse>>() {
        }.getType());
    }

    /**
     * Thread lists come from the V1 base, sorted by "posted" and requested with simplify=1;
     * elements are deserialized as TTalk.
     */
    public static List<BaseModel> getTalks(long courseId, int page, int pageSize) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V1, "courses/" + courseId + "/threads",
                "page", page,
                "pageSize", pageSize,
                "sort", "posted",
                "simplify", 1));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TTalk>>() {
        }.getType());
    }

    public static List<BaseModel> getTeacherTalks(long teacherId, int page, int pageSize) throws BizFailure, ZYException {
        JsonElement je = get(buildGetUrl(URL_V1, "teacher/" + teacherId + "/threads",
                "page", page,
                "pageSize", pageSize,
                "sort", "posted",
                "simplify", 1));
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, new TypeToken<List<TTalk>>() {
        }.getType());
    }

    public static TTalk initiateDiscussion(String content, long courseId, String title, String type) throws BizFailure, ZYException {
        // A null module gives the URL URL_V1/chaos_threads, and the V1 prefix means the token goes
        // in the Auth-Token header.
        JsonElement je = post(URL_V1, null, "chaos_threads",
                "content", content,
                "courseId", courseId,
                "threadType", "course",
                "title", title,
                "type", type);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TTalk.class);
    }

    public static TTalk initiateTeacherDiscussion(String content, long teacherId, String title, String type) throws BizFailure, ZYException {
        // Same endpoint as initiateDiscussion, but it sends teacherId with threadType "teacher" in
        // place of courseId and "course".
        JsonElement je = post(URL_V1, null, "chaos_threads",
                "content", content,
                "teacherId", teacherId,
                "threadType", "teacher",
                "title", title,
                "type", type);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(je, TTalk.class);
    }

    public static TCourseMessage publishCourseMessage(long courseId, String textMessageContent) throws BizFailure, ZYException {
        // The token is sent as a form parameter and, because this URL is not under URL_V1, also as
        // the "token" header when it is not empty.
        JsonElement je = post(URL_PUBLISH_COURSE_MESSAGE, "Message", "create",
                "token", TeachingPreference.getToken(),
                "courseId", courseId, "content", textMessageContent);

        // The custom deserializer is registered only on this Gson instance, because only
        // TCourseMessage needs it.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TCourseMessageTypeData.class, new TCourseMessageTypeDataDeserializer())
                .create();
        TCourseMessage tm = gson.fromJson(je, TCourseMessage.class);
        // Called on the parsed message before it is returned, so callers receive it only after
        // processTypeData has run.
        tm.processTypeData();
        return tm;
    }

    /**
     * Example: (URL_V2, "User", "follow") gives URL_V2/User/follow, and (URL_V1, null,
     * "chaos_threads") gives URL_V1/chaos_threads.
     */
    private static String buildPostUrl(String baseurl, String moduleName, String methodName) {
        return moduleName == null
                ? baseurl + "/" + methodName
                : baseurl + "/" + moduleName + "/" + methodName;
    }

    private static String buildGetUrl(String baseurl, String path, Object... params) {
        String url = baseurl + "/" + path;
        // Params are key/value pairs, so an odd count is rejected before any URL text is built.
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid parameters count: " + params.length);
        }

        if (params.length > 0) {
            url += "?";
        }

        for (int i = 0; i < params.length; i += 2) {
            // A pair with a null key or null value is skipped, which lets callers pass optional
            // filters as null.
            if (params[i] == null || params[i + 1] == null) {
                continue;
            }
            // Only the value is URL encoded; keys are written as given. Example: "keyword", "a b"
            // adds keyword=a+b&.
            url += params[i] + "=" + encodeParam(params[i + 1]) + "&";
        }

        if (params.length > 0) {
            // Removes the last character: the trailing '&' after the pairs, or the lone '?' when
            // every pair was null. Example: ("a",1,"b",null) gives base/path?a=1&, trimmed to
            // base/path?a=1. Values are URL encoded as UTF-8.
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * String.valueOf turns numbers into decimal text, and a null value becomes "null". UTF-8 is a
     * charset every Java platform must support, so the wrapped exception is not expected.
     */
    static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overload chain: this form passes a null client, and the next adds a null header map, so both
     * reach the full post.
     */
    private static JsonElement post(String baseUrl, String moduleName, String methodName, Object... params) throws BizFailure, ZYException {
        return post(null, baseUrl, moduleName, methodName, params);
    }

    private static JsonElement post(OkHttpClient customClient, String baseUrl, String moduleName, String methodName, Object... params) throws BizFailure, ZYException {
        return post(customClient, baseUrl, moduleName, methodName, null, params);
    }

    private static JsonElement post(OkHttpClient customClient, String baseUrl, String moduleName, String methodName, HashMap<String, Object> headerMap, Object... params) throws ZYException, BizFailure {
        // Connectivity is checked before any URL is built, so an offline device fails fast with
        // NetWorkNotAvailableException.
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }

        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid parameters count: " + params.length);
        }
        String url = buildPostUrl(baseUrl, moduleName, methodName);

        // Log tags are derived from the method name, e.g. REQ_getSchoolBanner and
        // RES_getSchoolBanner.
        final String requestLogTag = "REQ_" + methodName,
                resultLogTag = "RES_" + methodName;
        App.Logger.e(requestLogTag, "URL=>" + url);
        // The caller's pairs and an extra "from"/"2" pair go to HttpUtil.buildFromParams, and the
        // result is what HttpUtil.post receives.
        Object[] os = HttpUtil.buildFromParams(params, "from", "2");
        // When the caller supplies a header map, the token is written into that same map.
        if (headerMap == null) {
            headerMap = new HashMap<String, Object>();
        }

        String token = TeachingPreference.getToken();
        if (!StringUtil.isEmpty(token)) {
            if (url.startsWith(URL_V1)) {
                headerMap.put("Auth-Token", token);
            } else {
                headerMap.put("token", token);
            }
        }

        try {
            Response response = HttpUtil.post(url, headerMap, os);
            int code = response.code();
            // Bodies of 404 and 401 responses are parsed too, so the server's JSON error becomes a
            // BizFailure; any other status throws a plain ZYException without reading the body.
            if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_NOT_FOUND == code || HttpURLConnection.HTTP_UNAUTHORIZED == code) {
                String result = response.body().string();
                App.Logger.e(resultLogTag, "(" + moduleName + "." + methodName + ")=>" + result);
                return parseResponse(result);
            } else {
                App.Logger.e(resultLogTag, "RESPONSE_CODE=" + code);
                throw new ZYException();
            }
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

    /**
     * Overload chain: defaults are needToken true, a null client and a null header map, all ending
     * in the five-argument get.
     */
    private static JsonElement get(String url) throws BizFailure, ZYException {
        return get(url, true);
    }

    private static JsonElement get(String url, boolean needToken) throws BizFailure, ZYException {
        return get(null, url, needToken);
    }

    private static JsonElement get(OkHttpClient customClient, String url) throws BizFailure, ZYException {
        return get(customClient, url, true);
    }

    private static JsonElement get(OkHttpClient customClient, String url, boolean needToken) throws BizFailure, ZYException {
        return get(customClient, url, null, needToken);
    }

    /**
     * Mirrors post, except that the token can be withheld and the client argument is passed on to
     * HttpUtil.get.
     */
    private static JsonElement get(OkHttpClient customClient, String url, HashMap<String, Object> headerMap, boolean needToken) throws ZYException, BizFailure {
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }
        final String requestLogTag = "REQUET_GET",
                resultLogTag = "RESULT_GET";

        // token query values are masked before logging
        App.Logger.e(resultLogTag, "URL=>" + String.valueOf(url).replaceAll("token=[^&]*", "token=***"));

        // A new map is created per call when none is given, so token headers never leak between
        // requests.
        if (headerMap == null) {
            headerMap = new HashMap<String, Object>();
        }

        String token = TeachingPreference.getToken();
        // The header is added only when a token is wanted and stored; with an empty token, the
        // request goes out unauthenticated.
        if (needToken && !StringUtil.isEmpty(token)) {
            if (url.startsWith(URL_V1)) {
                headerMap.put("Auth-Token", token);
            } else {
                headerMap.put("token", token);
            }
        }

        try {
            Response response = HttpUtil.get(customClient, url, headerMap);
            int code = response.code();
            if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_NOT_FOUND == code || HttpURLConnection.HTTP_UNAUTHORIZED == code) {
                String result = response.body().string();
                App.Logger.e(resultLogTag, result);
                return parseResponse(result);
            } else {
                App.Logger.e(requestLogTag, "RESPONSE_CODE=" + code);
                throw new ZYException();
            }
        } catch (SocketTimeoutException e) {
            App.Logger.e(requestLogTag, "request exception", e);
            throw new OperationTimeOutException(e);
        } catch (ConnectTimeoutException e) {
            App.Logger.e(requestLogTag, "request exception", e);
            throw new OperationTimeOutException(e);
        } catch (IOException e) {
            App.Logger.e(requestLogTag, "request exception", e);
            throw new ZYException(e);
        }
    }

    /**
     * @param response http响应字符串
     * @return JsonElement类型的的响应结果
     * @throws ZYException
     * @throws BizFailure
     */
    private static JsonElement parseResponse(String response) throws ZYException, BizFailure {
        // Everything, including the BizFailure thrown inside, passes through the catch below,
        // which decides which exception type reaches the caller.
        try {
            JsonParser parser = new JsonParser();
            // A body that is not a JSON object, such as an array or plain text, throws here and
            // ends up as ZYException.
            JsonObject jsonObject = parser.parse(response).getAsJsonObject();
            JsonElement element;
            // A response without a code member is treated as a bare payload and returned whole.
            if (!jsonObject.has(RESPONSE_CODE)) {
                element = jsonObject.getAsJsonObject();
            } else {
                String code = jsonObject.get(RESPONSE_CODE).getAsString();
                // "00000" is the success code; the result member is then returned, or null if it
                // is absent, which Gson turns into a null model.
                if (!code.equals("00000")) {
                    // The mapped-message path runs only when an error member is present and the
                    // code is one of the three listed; it throws a BizFailure with the localized
                    // text from the resource id in AppConfig.CodeMsg.codeMsgMap.
                    if (jsonObject.has(RESPONSE_ERROR)) {
                        String errorCode = jsonObject.get(RESPONSE_CODE).getAsString();
                        if (errorCode.equals("10011") || errorCode.equals("10005") || errorCode.equals("10008")) {
                            Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(errorCode);
                            if (resMsg != null) {
                                throw new BizFailure(App.getAppContext().getString(resMsg));
                            }
                        }
                    }

                    // Reached for any other failure code; if the message member is missing, the
                    // resulting NullPointerException ends up as RuntimeException in the catch
                    // below.
                    String message = jsonObject.get(RESPONSE_MESSAGE).getAsString();
                    App.Logger.d("PARSE_RESPONSE", "code: " + code + " message: " + message);
                    throw new BizFailure(message);
                } else {
                    element = jsonObject.get(RESPONSE_RESULT);
                }
            }
            return element;
        } catch (Exception e) {
            App.Logger.e("PARSE_RESPONSE", "", e);
            // NullPointerException is rethrown unchecked, BizFailure is passed through unchanged
            // so its message reaches the caller, and everything else, including malformed JSON,
            // becomes ZYException.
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
