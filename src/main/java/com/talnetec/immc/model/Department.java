/*
 * Department parsed from a JSON object. getInt and getString make id and name mandatory, and a
 * missing key throws JSONException.
 */
package com.talnetec.immc.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织通讯录中的部门（getContacts 返回的 depts 中的一项）
 */
public class Department extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public Department(JSONObject data) throws JSONException {
		id = data.getInt("id");
		name = data.getString("name");
	}
}
