/*
 * Fetches workflow data from the WorkFlowApi module through the inherited request helper and turns
 * each JSON reply into model objects. Apply and approval lists are paged by state, page and count
 * and mapped with Gson. A single apply is fetched by its id, while the template list reply is
 * parsed with org.json instead of Gson.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.model.Apply;
import com.talnetec.immc.ui.home.app.model.Approval;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OfficeCenterBiz extends BaseBiz {
	private final static String MODULE_NAME = "WorkFlowApi";
	
	public static List<BaseModel> getApplyList(int state, int page, int count) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "getApplyList", "state", state, "page", page, "count", count);
		Gson gson = new GsonBuilder().create();
		// The type token names Apply, so Gson builds Apply objects, which are handed back under
		// the wider BaseModel list type.
		List<BaseModel> applies = gson.fromJson(je, new TypeToken<List<Apply>>(){}.getType());
		return applies;
	}

	public static List<BaseModel> getApprovalList(int state, int page, int count) throws BizFailure, ZYException {
		// The remote method is getApproveList, and each element of the reply becomes an Approval.
		JsonElement je = request(MODULE_NAME, "getApproveList", "state", state, "page", page, "count", count);
		Gson gson = new GsonBuilder().create();
		List<BaseModel> approvals = gson.fromJson(je, new TypeToken<List<Approval>>(){}.getType());
		return approvals;
	}
	
	public static List<BaseModel> getTemplateList() throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "getApplyTemplateList");
		// The Gson element is turned back into text so org.json can parse it; a reply that is not
		// a JSON array raises JSONException, rethrown as ZYException.
		String jsonString = je.toString();
		List<BaseModel> bms = new ArrayList<BaseModel>();
		try {
			JSONArray data = new JSONArray(jsonString);
			for (int i=0; i<data.length(); i++) {
				
			}
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		return bms;
	}
	
	public static Apply getApplyById(long applyId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "getApplyById", "apply_id", applyId);
		Gson gson = new GsonBuilder().create();
		Apply apply = gson.fromJson(je, Apply.class);
		return apply;
	}
}
