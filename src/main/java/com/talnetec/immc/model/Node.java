/*
 * Organization tree node listing its child structures and its members. Both lists start empty, so
 * they are never null unless Gson overwrites them with a null value.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织结构中的一个节点：其下的子结构列表与成员列表
 */
public class Node extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("struct_list")
	private List<Struct> structList = new ArrayList<Struct>();

	@SerializedName("user_list")
	private List<StructUser> userList = new ArrayList<StructUser>();

	public List<Struct> getStructList() {
		return structList;
	}

	public List<StructUser> getUserList() {
		return userList;
	}
}
