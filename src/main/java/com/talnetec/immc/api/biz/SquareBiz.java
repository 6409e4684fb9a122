/*
 * Wraps the "SquareApi" module: the first load of the discovery page, adding and deleting app
 * comments, and reading comment pages. Each method sends an action through BaseBiz.request and
 * maps the reply with Gson. The comment page is split by hand, with the list and the total count
 * read from separate keys.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.model.AppComment;
import com.talnetec.immc.model.AppCommentInfo;
import com.talnetec.immc.model.Group;
import com.talnetec.immc.model.Serving;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareBiz extends BaseBiz{
	public final static String MODULE_SQUARE = "SquareApi";
	
	public static SG retrieveSG() throws BizFailure, ZYException {
		// "InitFind" takes no parameters; its reply is mapped into SG.
		JsonElement result = request(MODULE_SQUARE, "InitFind");
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(result, SG.class);
	}
	
	public static AppComment comment(int type, int appid, int appuid, String comment, int toid) throws BizFailure, ZYException {
		// toid is sent as given; the reply is the new comment.
		JsonElement element = request(MODULE_SQUARE, "doAddComment", "type", type, "appid", appid, "appuid", appuid, "comment", comment, "toid", toid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, AppComment.class);
	}
	
	public static AppCommentInfo retrieveComment(int appId, int type, int maxId) throws BizFailure, ZYException {
		// Pages hold 20 comments, with maxId passed through as "max_id".
		String result = request(MODULE_SQUARE, "getAppComment", "type", type, "appid", appId, "max_id", maxId, "count", 20).toString();
		
		AppCommentInfo commentInfo = constructCommentInfo(result);
		return commentInfo;
	}
	private static AppCommentInfo constructCommentInfo(String strMsg)
			throws ZYException {
		try {
			JSONObject jo = new JSONObject(strMsg);
			// "comments" is read as text and given to Gson, while the total count comes from the
			// separate int key "comment".
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");
			AppCommentInfo comment = new AppCommentInfo();
			Gson gson = new GsonBuilder().serializeNulls().create();
			// The cast to ArrayList works because Gson builds an ArrayList for a List type.
			ArrayList<AppComment> commentInfos = (ArrayList<AppComment>) gson.fromJson(strComment, new TypeToken<List<AppComment>>() {}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);
			return comment;
		} catch (JSONException e) {
			// The JSONException is dropped here, so the thrown ZYException carries no cause.
			throw new ZYException();
		}
	}
	
	public static void deleteComment(int commentId) throws BizFailure, ZYException {
		request(MODULE_SQUARE, "deleteComment", "comment_id", commentId);
	}
	
	
	/**
	 * Reply of "InitFind": the "GroupData" and "ServiceData" arrays mapped into groups and
	 * services; a missing key leaves that list null.
	 */
	public static class SG {
		@SerializedName("GroupData")
		private List<Group> mGroups;
		@SerializedName("ServiceData")
		private List<Serving> mServings;

		public List<Group> getGroups() {
			return mGroups;
		}

		public void setGroups(List<Group> groups) {
			mGroups = groups;
		}

		public List<Serving> getServings() {
			return mServings;
		}

		public void setServings(List<Serving> servings) {
			mServings = servings;
		}

	}


}
