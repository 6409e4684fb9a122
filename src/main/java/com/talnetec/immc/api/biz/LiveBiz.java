/*
 * Static wrappers for the live-broadcast API module: listing, creating, updating and deleting live
 * rooms, state calls (start, pause, finish, heartbeat) keyed only by room ID, and compressed
 * picture upload. Each call goes through the inherited request with alternating key/value pairs,
 * and room responses are mapped to LiveRoom with a plain Gson.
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
import com.talnetec.immc.model.LiveRoom;

import java.io.File;
import java.util.List;

public class LiveBiz extends BaseBiz {

	public static final String MODULE_NAME = "LiveApi";

	/**
	 * 获取直播状态列表
	 */
	public static void getLiveStatus() throws BizFailure, ZYException {
		request(MODULE_NAME, "getLiveStatuses");
	}

	/**
	 * 获取直播列表
	 */
	public static List<LiveRoom> getLiveVideoList(String category, String status, boolean isFollowing, boolean isMy, int pageNum,
			int count, String appId) throws BizFailure, ZYException {
		// The app-id header built by buildeHeader is passed ahead of the key/value pairs; both
		// booleans are sent as 1 or 0, and paging uses a page number and count rather than max_id.
		JsonElement je = request(MODULE_NAME, "getList",
				buildeHeader("app-id", appId), "category", category, "live_status", status, "is_fav"
						, isFollowing ? 1 : 0, "is_my", isMy ? 1 : 0, "page", pageNum, "count", count);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, new TypeToken<List<LiveRoom>>() {
		}.getType());
	}

	/**
	 * 创建直播
	 */
	public static LiveRoom createLive(String title, String intro, long startTime, String iconJson) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "create", "title", title, "intro"
				, intro, "start_time", startTime, "thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveRoom.class);
	}
	
	/**
	 * 创建直播
	 */
	public static LiveRoom createLive(String title, String iconJson) throws BizFailure, ZYException {
		// Shorter overload that sends only title and thumb, leaving intro and start_time out of
		// the request.
		JsonElement je = request(MODULE_NAME, "create", "title", title, "thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveRoom.class);
	}
	
	/**
	 * 更新直播
	 */
	public static LiveRoom updateLive(String id, String title, String intro, long startTime, String iconJson) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "update", "id", id, "title", title, "intro"
				, intro, "start_time", startTime, "thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveRoom.class);
	}
	
	/**
	 * 更新直播
	 */
	public static LiveRoom updateLive(String id, String title,String iconJson) throws BizFailure, ZYException {
		// Sends only id, title and thumb; intro and start_time are not part of this update.
		JsonElement je = request(MODULE_NAME, "update","id",id, "title", title,"thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveRoom.class);
	}
	
	/**
	 * 删除直播活动
	 */
	public static void deleteLive(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "delLive", "id", id);
	}

	/**
	 * 开始直播
	 */
	public static void start(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "start", "id", id);
	}

	/**
	 * 暂停直播
	 */
	public static void pause(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "pause", "id", id);
	}

	/**
	 * 结束直播
	 */
	public static void finish(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "finish", "id", id);
	}

	/**
	 * 保持心跳
	 */
	public static void heartbeat(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "heartbeat", "id", id);
	}
	
	// 上传压缩后的图片
	public static String uploadPic(File file) throws ZYException,
			BizFailure {
		// Builds this module's upload URL, compresses the image into bytes under form field pic
		// and adds the current user's default organization as company_id; getAsString returns the
		// response text without JSON quotes, unlike MeetingBiz.uploadPicture, which uses toString.
		String url = buildRequestUrl(MODULE_NAME, "upload");

		FormFile formFile = new FormFile(Compress
				.compressPictureToByteArray(App.getAppContext(), file),
				file.getName(), "pic");
		JsonElement element = upload(url, formFile, "company_id",
				App.getCurrentUser().getDefaultOrgId());
		return element.getAsString();
	}
}
