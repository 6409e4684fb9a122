/*
 * Client calls for the TeachingApi module behind live teaching rooms: room lists, QR login, an
 * interaction timeline with publishing and forwarding, uploads, course materials, replay videos,
 * members, and joining or leaving a course. Each method sends alternating parameter names and
 * values through the inherited request or upload helpers. Answers are mapped either with a plain
 * Gson instance or, for timeline messages, by building LiveInteractionMessage objects from
 * org.json objects. Publishing goes through requestPublish, which only turns the answer back into
 * text for publishWeibo to parse, and timeline reads choose between a first-page request and a
 * max_id request based on maxId.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveInteractionMessage;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.app.live.model.LiveRoomCourseware;
import com.talnetec.immc.ui.home.app.live.model.LiveRoomVideo;
import com.talnetec.immc.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingBiz extends BaseBiz {

	private static final String MODULE_NAME = "TeachingApi";

	public static List<BaseModel> getLiveRoomList(String key)
			throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "getList", "key", key);

		Gson gson = new GsonBuilder().create();
		// fromJson with a Type is generic in its return type, so the list of LiveRoom objects is
		// handed back under the List<BaseModel> type.
		return gson.fromJson(je, new TypeToken<List<LiveRoom>>() {
		}.getType());
	}

	public static void qrLogin(String clientId, String timestamp)
			throws BizFailure, ZYException {
		// The answer is not read, so the caller learns of problems only through the declared
		// exceptions.
		request(MODULE_NAME, "qrLogin", "clientId", clientId,
				"timestamp", timestamp);

	}

	public static void qrLoginConfirm(String clientId, String timestamp)
			throws BizFailure, ZYException {
		// Takes the same clientId and timestamp parameters as qrLogin but calls qrLoginConfirm;
		// the answer is ignored.
		request(MODULE_NAME, "qrLoginConfirm", "clientId",
				clientId, "timestamp", timestamp);
	}

	/**
	 * The room id is sent as live_room_id, and publishWeibo passes its int id as text. Each
	 * attachment list goes in as ready JSON text and relType is sent as reltype; the answer comes
	 * back as JSON text.
	 */
	private static String requestPublish(String orgIds, String content,
			String picJson, String fileJson, String voiceJson,
			String audioJson, String videoJson, int relType)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_NAME, "publish", "live_room_id",
				orgIds, "content", content, "reltype", relType, "pic", picJson,
				"file", fileJson, "voice", voiceJson, "audio", audioJson,
				"video", videoJson);
		try {
			return element.toString();

		} catch (Exception e) {
			throw new ZYException();
		}
	}

	/**
	 * Publishes with reltype 0. If the answer is not a JSON object or LiveInteractionMessage
	 * throws JSONException, the exception is dropped and null is returned, so callers must check
	 * for null.
	 */
	public static LiveInteractionMessage publishWeibo(int orgId, String content,
			String picJson, String fileJson, String voiceJson,
			String audioJson, String videoJson) throws BizFailure, ZYException {
		LiveInteractionMessage message = null;
		try {
			message = new LiveInteractionMessage(new JSONObject(
					requestPublish(String.valueOf(orgId), content, picJson,
							fileJson, voiceJson, audioJson, videoJson, 0)));
		} catch (JSONException e) {

		}
		return message;
	}

	public static LiveInteractionMessage forward(int orgId, Weibo weibo,
			boolean comment) throws BizFailure, ZYException {
		JsonElement element;
		// When comment is false this calls repost; when it is true it calls repost_new and adds
		// reply_data 1. Both send the weibo's content and the id of its getTranspond() weibo, so
		// getTranspond() must not be null.
		if (!comment) {
			element = request(MODULE_NAME, "repost", "content",
					weibo.getContent(), "live_room_id", orgId, "transpond_id",
					weibo.getTranspond().getWeiboId());
		} else {
			element = request(MODULE_NAME, "repost_new", "content",
					weibo.getContent(), "live_room_id", orgId, "transpond_id",
					weibo.getTranspond().getWeiboId(), "reply_data", 1);
		}
		// Here a parse failure is rethrown as a ZYException that wraps the cause, unlike
		// publishWeibo which returns null.
		try {
			return new LiveInteractionMessage(new JSONObject(
					element.toString()));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	public static List<BaseModel> retrieveHostWeibos(String orgId, int maxId,
			int count, int includeTop) throws BizFailure, ZYException {
		JsonElement element;
		// When maxId is 0 or less the first page of count items is requested; a positive maxId
		// sends max_id and no count, so count is then ignored. Example: maxId 0 with count 20
		// sends count=20, while maxId 350 sends max_id=350 only.
		if (maxId <= 0) {
			element = request(MODULE_NAME, "host_timeline", "live_room_id",
					orgId, "count", count, "include_top", includeTop);
		} else {
			element = request(MODULE_NAME, "host_timeline", "live_room_id",
					orgId, "max_id", maxId, "include_top", includeTop);
		}
		return constructWeiboList(element.toString());
	}

	public static List<BaseModel> retrieveWeibos(String orgId, int maxId,
			int count, int includeTop) throws BizFailure, ZYException {
		JsonElement element;
		// Follows the same paging rule as retrieveHostWeibos, but against public_timeline instead
		// of host_timeline.
		if (maxId <= 0) {
			element = request(MODULE_NAME, "public_timeline", "live_room_id",
					orgId, "count", count, "include_top", includeTop);
		} else {
			element = request(MODULE_NAME, "public_timeline", "live_room_id",
					orgId, "max_id", maxId, "include_top", includeTop);
		}
		return constructWeiboList(element.toString());
	}

	public static AddedAttachment uploadPic(File file, String roomId)
			throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_NAME, "upload");
		// The compressed picture bytes go up as form field "pic" with the room id, and the raw
		// answer text is kept with the local file.
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App
				.getAppContext(), file), file.getName(), "pic");

		JsonElement element = upload(url, formFile, "live_room_id", roomId);

		return new AddedAttachment(element.toString(), file);
	}

	public static AttachVideo uploadVedio(File video, String roomId)
			throws ZYException {
		String url = buildRequestUrl(MODULE_NAME, "upload");
		// The bytes come from Compress.compressPictureToByteArray and are sent under form field
		// "video" with the room id; the answer is mapped to AttachVideo.
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App
				.getAppContext(), video), video.getName(), "video");

		JsonElement element = upload(url, formFile, "live_room_id", roomId);
		return new GsonBuilder().create().fromJson(element, AttachVideo.class);
	}

	/**
	 * Parses the text as a JSON array and wraps each element. An element whose conversion throws
	 * JSONException is skipped, so the list can be shorter than the array. An element that is not
	 * an object fails getJSONObject outside the inner try, and that turns the whole call into a
	 * ZYException, as does text that is not an array.
	 */
	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray)
			throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<>();
			JSONArray ja = new JSONArray(strWeiboJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					weibos.add(new LiveInteractionMessage(jo));
				} catch (JSONException e) {

				}
			}
			return weibos;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	/**
	 * 获取课程资料列表
	 * 
	 * @param liveRoomId
	 * @param page
	 * @param count
	 * @param searchKey
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> getCoursewareList(String liveRoomId,
			int page, int count, String searchKey) throws BizFailure,
			ZYException {
		// The room id is sent as id and searchKey as search; the items are built as
		// LiveRoomCourseware and returned under List<BaseModel>.
		JsonElement je = request(MODULE_NAME, "getCoursewareList", "id",
				liveRoomId, "page", page, "count", count, "search", searchKey);

		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<LiveRoomCourseware>>() {
		}.getType());
	}

	/**
	 * 获取回放视频列表
	 * 
	 * @param liveRoomId
	 * @param page
	 * @param count
	 * @param searchKey
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> getVideoLis(String liveRoomId, int page,
			int count, String searchKey) throws BizFailure, ZYException {
		// Uses the same parameters as getCoursewareList, with items built as LiveRoomVideo.
		JsonElement je = request(MODULE_NAME, "getVideoList", "id", liveRoomId,
				"page", page, "count", count, "search", searchKey);

		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<LiveRoomVideo>>() {
		}.getType());
	}

	/**
	 * 获取课程成员
	 * 
	 * @param liveRoomId
	 * @param page
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> getMemberList(String liveRoomId, int page,
			int count) throws BizFailure, ZYException {
		// Members are mapped to User objects and returned under List<BaseModel>.
		JsonElement je = request(MODULE_NAME, "getMemberList", "id", liveRoomId,
				"page", page, "count", count);

		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<User>>() {
		}.getType());
	}

	/**
	 * 报名教学-直播
	 * 
	 * @param id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static boolean joinCourse(String id) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "joinCourse", "id", id);
		// The answer is read as a number: exactly 1 gives true and any other number gives false.
		return je.getAsInt() == 1;
	}

	public static boolean leaveCourse(String id) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "leaveCourse", "id", id);
		// Uses the same result rule as joinCourse.
		return je.getAsInt() == 1;
	}
}
