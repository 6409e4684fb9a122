/*
 * Client calls for the LiveApi module that manage live broadcasts: filtered listing, creating and
 * updating with or without intro and start time, deleting, the start, pause, finish and heartbeat
 * state calls, and a picture upload. Every call sends alternating names and values through the
 * inherited request or upload helpers and maps the answer with a fresh Gson instance. The state
 * calls ignore the answer, so failures reach the caller only through the declared exceptions.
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
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;

import java.io.File;
import java.util.List;

public class TempLiveBiz extends BaseBiz {

	public static final String MODULE_NAME = "LiveApi";

	public static void getLiveStatus() throws BizFailure, ZYException {
		// Calls getLiveStatuses but discards the answer.
		request(MODULE_NAME, "getLiveStatuses");
	}

	public static List<LiveVideoInfo> getLiveVideoList(String category,
			String status, boolean isFollowing, boolean isMy, int pageNum,
			int count, String appId) throws BizFailure, ZYException {
		// Booleans are sent as 1 or 0, and the app id travels through buildeHeader rather than
		// among the form parameters. Example: isFollowing true and isMy false send is_fav=1 and
		// is_my=0.
		JsonElement je = request(

				MODULE_NAME,
				"getList",
				buildeHeader("app-id", appId),
				new Object[] { "category", category, "live_status", status,
						"is_fav", isFollowing ? 1 : 0, "is_my", isMy ? 1 : 0,
						"page", pageNum, "count", count });
		Gson gson = new GsonBuilder().create();

		return gson.fromJson(je, new TypeToken<List<LiveVideoInfo>>() {
		}.getType());
	}

	public static LiveVideoInfo createLive(String title, String intro,
			long startTime, String iconJson) throws BizFailure, ZYException {
		// startTime is sent as the long value given, and iconJson goes in as thumb.
		JsonElement je = request(MODULE_NAME, "create", "title", title,
				"intro", intro, "start_time", startTime, "thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveVideoInfo.class);
	}

	public static LiveVideoInfo createLive(String title, String iconJson)
			throws BizFailure, ZYException {
		// This short form sends only title and thumb, leaving out intro and start_time.
		JsonElement je = request(MODULE_NAME, "create", "title", title,
				"thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveVideoInfo.class);
	}

	public static LiveVideoInfo updateLive(String id, String title,
			String intro, long startTime, String iconJson) throws BizFailure,
			ZYException {
		// The live is identified by id; the other fields are sent exactly as for createLive.
		JsonElement je = request(MODULE_NAME, "update", "id", id, "title",
				title, "intro", intro, "start_time", startTime, "thumb",
				iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveVideoInfo.class);
	}

	public static LiveVideoInfo updateLive(String id, String title,
			String iconJson) throws BizFailure, ZYException {
		// This short form updates only title and thumb for the given id.
		JsonElement je = request(MODULE_NAME, "update", "id", id, "title",
				title, "thumb", iconJson);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je, LiveVideoInfo.class);
	}

	public static void deleteLive(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "delLive", "id", id);
	}

	public static void start(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "start", "id", id);
	}

	public static void pause(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "pause", "id", id);
	}

	public static void finish(String id) throws BizFailure, ZYException {
		request(MODULE_NAME, "finish", "id", id);
	}

	public static void heartbeat(String id) throws BizFailure, ZYException {
		// Sends a single heartbeat for the live id; any repetition is left to the caller.
		request(MODULE_NAME, "heartbeat", "id", id);
	}

	public static String uploadPic(File file) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_NAME, "upload");
		// Uploads the compressed picture for the current user's default organisation.
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App
				.getAppContext(), file), file.getName(), "pic");

		JsonElement element = upload(url, formFile, "company_id", App
				.getCurrentUser().getDefaultOrgId());

		// The answer must be a JSON primitive, since getAsString throws for an object or a null
		// value.
		return element.getAsString();
	}
}
