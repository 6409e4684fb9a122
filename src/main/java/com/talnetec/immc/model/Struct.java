/*
 * Describes a node of an organisation tree or a single contact, used by a selector. Its identity
 * is jid, name and the isOrg flag, and it also carries a course type, a type string, a selection
 * flag and a list of member users. Only jid, name, isOrg and type carry @Expose.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Struct extends BaseModel {
	private static final long serialVersionUID = 1L;

	/*
	 * jid的格式有两种，一种格式是(uno.orgid)
	 * 表示组织架构的，另一种是学号，表示好友的
	 */
	@Expose
	private String jid;
	@Expose
	private String name;
	@Expose
	private boolean isOrg;


	/** 课程类型 **/
	@SerializedName("course_type")
	private int courseType;

	/** 标识是否被选中 */
	private boolean isSelected;

	/** 对应一部分成员名字 */
	private List<StructUser> userList;

	/** 系部、班级 **/
	@Expose
	private String type;

	public Struct() {

	}

	/**
	 * Sets only the three identity fields. courseType stays 0, isSelected stays false and userList
	 * and type stay null.
	 */
	public Struct(String jid, String name, boolean isOrg) {
		super();
		this.jid = jid;
		this.name = name;
		this.isOrg = isOrg;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 通用选择器中使用
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<StructUser> getUserList() {
		return userList;
	}

	public void setUserList(List<StructUser> userList) {
		this.userList = userList;
	}

	public boolean isOrg() {
		return isOrg;
	}

	public void setOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}

	public int getCourseType() {
		return courseType;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
