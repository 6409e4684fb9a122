/*
 * Calls to the cloud disk "file" module: listing a folder's nodes and requesting a download key,
 * each sent as a GET with the session token.
 */
package com.talnetec.immc.ui.home.app.cloud_disk.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

public class FileBiz extends BaseCloudDiskBiz {

	private static final String MODULE_NAME = "file";

	public static List<BaseModel> getCloudNodeList(String token, long nodeId, String type,
			String searchWord, String listType, int page) throws BizFailure,
			ZYException {
		// Sort key and order are fixed to date, descending. A null searchWord or listType drops
		// that parameter, since buildGetUrl skips null values. Gson then maps the result array to
		// CloudNode objects.
		JsonElement je = get(MODULE_NAME, "list", token, "nodeId", nodeId, "class",
				type, "key", "date", "order", "desc", "search", searchWord, "listType", listType, "page", page);

		Gson gson = new GsonBuilder().create();
		return gson.fromJson(je,
				new TypeToken<List<CloudNode>>() {
				}.getType());
	}

	public static String getDownloadKey(String token, String nodeIds, int teacherId)
			throws BizFailure, ZYException {
		// The result must be a JSON object with a "key" member.
		return get(MODULE_NAME, "download", token, "nodeId", nodeIds, "teacherId", teacherId)
				.getAsJsonObject().get("key").getAsString();
	}
}
