/*
 * Province or city record with id, parentId and name. Provinces and cities form a two-level tree
 * linked through parentId, and every field has a setter.
 */
package com.talnetec.immc.model;

/**
 * 省市地区，省份的 parentId 为 0
 */
public class Area extends BaseModel {
	private static final long serialVersionUID = 1L;

	private int id;
	private int parentId;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
