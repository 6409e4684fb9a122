/*
 * Fetches the organisation structure tree and card details from OrgStructApi. find sends the
 * current user's code, the type and a need_filter flag of 1 or 0, adds jid only when one is given,
 * and maps the reply into a root Node with Gson.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.App;
import com.talnetec.immc.model.Node;

public class OrgStructBiz extends BaseBiz {
	private final static String MODULE_NAME = "OrgStructApi";
	
	public static Node find(String jid, String type, boolean needFilter) throws BizFailure, ZYException {
		JsonElement je;
		// A null jid leaves the jid key out of the request entirely instead of sending a null
		// value.
		if (jid == null) {
			if (needFilter) {
				je = request(MODULE_NAME, "getStruct", "code", App.getCurrentUser().getCode(), "type", type, "need_filter", 1);
			} else {
				je = request(MODULE_NAME, "getStruct", "code", App.getCurrentUser().getCode(), "type", type, "need_filter", 0);
			}
		} else {
			if (needFilter) {
				je = request(MODULE_NAME, "getStruct", "code", App.getCurrentUser().getCode(), "jid", jid, "type", type, "need_filter", 1);
			} else {
				je = request(MODULE_NAME, "getStruct", "code", App.getCurrentUser().getCode(), "jid", jid, "type", type, "need_filter", 0);
			}
		}
		
		Gson gson = new GsonBuilder().create();
		Node root = gson.fromJson(je, Node.class);
		return root;
	}
	
	public static String getCardInfo(String cardId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_NAME, "getCardInfo", "code", cardId);
		// Reads the reply as a plain string; Gson throws if the reply is a JSON object.
		return je.getAsString();
	}
}
