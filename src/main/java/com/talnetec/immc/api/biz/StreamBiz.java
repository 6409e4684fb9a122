/*
 * Fetches the live streams for an id from the StreamApi module and turns the returned JSON array
 * into a list of LiveStream objects.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.model.LiveStream;

import java.util.List;

public class StreamBiz extends BaseBiz {

	private static final String MODULE_NAME = "StreamApi";

	public static List<LiveStream> getStreamList(String id) throws BizFailure,
			ZYException {
		JsonElement je = request(MODULE_NAME, "getStreamList", "id", id);

		Gson gson = new GsonBuilder().create();

		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// LiveStream items rather than plain maps.
		return gson.fromJson(je, new TypeToken<List<LiveStream>>() {
		}.getType());
	}
}
