/*
 * Talks to the OneStepRelationApi module to list relations, page through a relation's messages,
 * publish a message and list members. Message lists go through constructOneStepRelationMessages,
 * which parses the reply text with org.json and builds each OneStepRelationMessage from its JSON
 * object. Relations and members are mapped directly with Gson.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneStepRelationBiz extends BaseBiz {

	private final static String MODULE_NAME = "OneStepRelationApi";

	public static List<OneStepRelation> getRelationList() throws BizFailure,
			ZYException {
		JsonElement je = request(MODULE_NAME, "getOneStepRealtions");
		Gson gson = new GsonBuilder().create();
		List<OneStepRelation> bms = gson.fromJson(je,
				new TypeToken<List<OneStepRelation>>() {
				}.getType());
		return bms;
	}

	public static List<BaseModel> getRelationMessageList(String relationId,
			long maxId) throws BizFailure, ZYException {
		// Sends the relation id, maxId and a fixed count of 20, then turns the reply back into
		// JSON text for org.json parsing.
		String result = request(MODULE_NAME, "getOneStepReationMessages",
				"one_step_relation_id", relationId, "max_id", maxId, "count",
				20).toString();
		List<OneStepRelationMessage> pls = constructOneStepRelationMessages(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		// Copying into a new list lets the messages be returned under the declared List<BaseModel>
		// type, which a List<OneStepRelationMessage> cannot be returned as directly.
		bms.addAll(pls);

		return bms;
	}

	/**
	 * Parses JSON array text into messages. An element that is not an object, or whose constructor
	 * throws JSONException, is skipped, so for [good, bad, good] two messages come back. Only a
	 * reply that is not an array at all is logged and rethrown as ZYException.
	 */
	public static List<OneStepRelationMessage> constructOneStepRelationMessages(
			String result) throws ZYException {
		List<OneStepRelationMessage> pls = new ArrayList<OneStepRelationMessage>();
		try {
			JSONArray data = new JSONArray(result);

			for (int i = 0; i < data.length(); i++) {
				OneStepRelationMessage pl;
				try {
					pl = new OneStepRelationMessage(data.getJSONObject(i), true);
				} catch (JSONException e) {
					// ignore
					continue;
				}
				pls.add(pl);
			}
		} catch (JSONException e1) {
			App.Logger.e("constructOneStepRelationMessages",
					"OneStepRelationMessages exception", e1);
			throw new ZYException(e1);
		}

		return pls;
	}

	public static OneStepRelationMessage publishMessage(String relationId,
			String relationName, String content, String voiceJson,
			String picJson, String cloudFileJson) throws BizFailure, ZYException {
		// The voice, pic and cloud_file values are passed through unchanged as strings built by
		// the caller.
		JsonElement je = request(MODULE_NAME, "publishOneStepRelationMessage",
				"one_step_relation_id", relationId, "one_step_relation_name",
				relationName, "content", content, "voice", voiceJson, "pic",
				picJson, "cloud_file", cloudFileJson);
		try {
			// The reply is read as an object whose message field holds the published message; a
			// missing or non-object message field throws JSONException, rethrown as ZYException.
			JSONObject jo = new JSONObject(je.toString());
			OneStepRelationMessage msg = new OneStepRelationMessage(jo
					.getJSONObject("message"), true);
			return msg;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	public static List<User> getOneStepRelationMembers(String relationId, String relationName, int pageSize, int pageNum) throws BizFailure, ZYException {
		// The method takes pageSize before pageNum, but each is sent under its own key, page_num
		// and page_size.
		JsonElement je = request(MODULE_NAME, "getOneStepRelationMembers", "one_step_relation_id", relationId, "one_step_relation_name", relationName,
				"page_num", pageNum, "page_size", pageSize);
		Gson gson = new GsonBuilder().create();
		List<User> members = gson.fromJson(je, new TypeToken<List<User>>(){}.getType());
		return members;
	}

}
