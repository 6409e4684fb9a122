/*
 * Wraps the SupplyDemandApi module for supply and demand posts: listing them page by page, loading
 * one post with its comments, uploading a picture, publishing and deleting. Each call passes
 * alternating parameter names and values to the inherited request or upload helpers and maps the
 * JSON answer with Gson, using the shared GsonFactory instance for posts. The shorter list
 * overloads all funnel into the five-argument retrieveSupplyDemands and fill in 0 for the
 * organisation id, for maxId, or for both. Detail loading turns the answer back into text and
 * parses it twice, once for the post and once for its comments.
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
import com.talnetec.immc.model.AppComment;
import com.talnetec.immc.model.AppCommentInfo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.SupplyDemandInfo;
import com.talnetec.immc.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplyDemandBiz extends BaseBiz {

	private static final String MODULE_SUPPLY_DEMAND = "SupplyDemandApi";

	/**
	 * Loads the first page by passing 0 as maxId to the full overload.
	 */
	public static List<BaseModel> retrieveSupplyDemands(int orgId,
			SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, String appId)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(orgId, category, type, 0, appId);
	}

	/**
	 * Sends 0 both as company_id and as max_id.
	 */
	public static List<BaseModel> retrieveSupplyDemands(
			SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, String appId)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(0, category, type, 0, appId);
	}

	public static SupplyDemandInfo retrieveSupplyDemandInfo(
			int supplyDemandId, int commentType) throws BizFailure, ZYException {
		// Asks for the post with up to 10 comments of the given type; the answer is turned into a
		// string because constructSupplyDemandInfo reads it with org.json.
		String result = request(MODULE_SUPPLY_DEMAND, "getSupplyOrDemandInfo",
				"supplyordemand_id", supplyDemandId, "type", commentType,
				"count", 10).toString();
		return constructSupplyDemandInfo(result);
	}

	public static List<BaseModel> retrieveSupplyDemands(int orgId,
			SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, int maxId, String appId)
			throws BizFailure, ZYException {
		// maxId is sent as max_id with a fixed page size of 20; the app id goes through
		// buildeHeader instead of among the name/value pairs.
		JsonElement element = request(MODULE_SUPPLY_DEMAND,
				"getSupplyOrDemand",
				buildeHeader("app-id", appId),
				new Object[] { "company_id", orgId, "type",
						type.getVal(), "category",
						category.getVal(), "max_id", maxId,
						"count", 20 });

		Gson gson = GsonFactory.getSupplyDemandGson();
		List<SupplyDemand> sds = gson.fromJson(element,
				new TypeToken<List<SupplyDemand>>() {
				}.getType());
		// The items are copied because a List<SupplyDemand> cannot be returned as List<BaseModel>;
		// Java generics are invariant.
		List<BaseModel> models = new ArrayList<BaseModel>();
		for (SupplyDemand sd : sds) {
			models.add(sd);
		}

		return models;
	}

	public static List<BaseModel> retrieveSupplyDemands(
			SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, int maxId, String appId)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(0, category, type, maxId, appId);
	}

	public static AddedAttachment uploadPic(File file,
			SupplyDemand.SupplyDemandType type) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_SUPPLY_DEMAND, "upload");
		// The picture is compressed to bytes and sent under form field "pic", together with the
		// current user's default organisation and the post type; the raw answer text is kept with
		// the local file.
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App
				.getAppContext(), file), file.getName(), "pic");

		JsonElement element = upload(url, formFile, "company_id", App
				.getCurrentUser().getDefaultOrgId(), "type", type.getVal());

		return new AddedAttachment(element.toString(), file);
	}

	public static SupplyDemand publish(
			SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, String content, String picJson,
			String fileJson) throws BizFailure, ZYException {
		// The post is always published for the current user's default organisation; picJson and
		// fileJson are sent as they are, so they must already be JSON text.
		int orgId = App.getCurrentUser().getDefaultOrgId();
		Gson gson = GsonFactory.getSupplyDemandGson();
		SupplyDemand sd = gson.fromJson(request(MODULE_SUPPLY_DEMAND,
				"publish", "company_id", orgId, "content", content, "type",
				type.getVal(), "category", category.getVal(), "pic", picJson,
				"file", fileJson), SupplyDemand.class);
		return sd;
	}

	/**
	 * Returns null when the answer is an empty object, otherwise a SupplyDemandInfo holding the
	 * post from the "supplyordemand" key and the comments built from the same text. A missing key
	 * or malformed JSON becomes a ZYException.
	 */
	private static SupplyDemandInfo constructSupplyDemandInfo(String strMsg)
			throws ZYException {
		try {
			SupplyDemandInfo supplyDemandInfo = new SupplyDemandInfo();
			// An exact text match works because the string comes from JsonElement.toString, which
			// writes an empty object as "{}".
			if (strMsg.equals("{}")) {
				supplyDemandInfo = null;
			} else {
				String strInfo = new JSONObject(strMsg)
						.getString("supplyordemand");
				Gson gson = GsonFactory.getSupplyDemandGson();
				SupplyDemand supplyDemand = gson.fromJson(strInfo,
						SupplyDemand.class);
				supplyDemandInfo.setSupplyDemand(supplyDemand);
				AppCommentInfo comment = constructCommentInfo(strMsg);
				supplyDemandInfo.setAppComment(comment);
			}
			return supplyDemandInfo;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	/**
	 * Reads the "comments" array and the "comment" count from the top level of the detail answer;
	 * getString and getInt throw JSONException when a key is missing, which is turned into a
	 * ZYException.
	 */
	private static AppCommentInfo constructCommentInfo(String strMsg)
			throws ZYException {
		try {
			JSONObject jo = new JSONObject(strMsg);
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");

			AppCommentInfo comment = new AppCommentInfo();
			Gson gson = new GsonBuilder().serializeNulls().create();
			// Gson creates an ArrayList for a List type, so assigning the result to an ArrayList
			// works at runtime.
			ArrayList<AppComment> commentInfos = gson.fromJson(strComment,
					new TypeToken<List<AppComment>>() {
					}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);
			return comment;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	/**
	 * Deletes the post by id; the answer body is not read.
	 */
	public static void delete(int id) throws BizFailure, ZYException {
		request(MODULE_SUPPLY_DEMAND, "doDel", "id", id);
	}
}
