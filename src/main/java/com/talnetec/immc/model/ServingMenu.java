/*
 * Gson-filled menu entry that can nest, since subMenus holds children of the same shape. subMenus
 * has no default list, so it is null whenever sub_menu is absent from the JSON.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务号（及会议、课堂）底部的自定义菜单。menuType 为 1 时 menuValue 是要发送的关键词，否则是要打开的网址。
 */
public class ServingMenu extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String menuName;

	@SerializedName("type")
	private int menuType;

	@SerializedName("value")
	private String menuValue;

	@SerializedName("sub_menu")
	private List<ServingMenu> subMenus;

	public int getId() {
		return id;
	}

	public String getMenuName() {
		return menuName;
	}

	public int getMenuType() {
		return menuType;
	}

	public String getMenuValue() {
		return menuValue;
	}

	public List<ServingMenu> getSubMenus() {
		return subMenus;
	}
}
