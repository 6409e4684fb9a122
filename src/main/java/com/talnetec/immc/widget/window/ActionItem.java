/*
 * Holds the data for one popup-menu entry: a text resource id or a literal name, an icon id, an
 * unread count, a selected flag and an attached int value. The menu windows read these fields to
 * draw the item and to act on a click.
 */
package com.talnetec.immc.widget.window;

/**
 * 弹出菜单（MoreActionWindow、CommonCategoryWindow）中的一项。nameId 不为 0 时优先使用 nameId 作为文字。
 */
public class ActionItem {

	private int iconId;

	private int nameId;

	private String name;

	/**
	 * Unread count for the item; it is 0 until setNewMsgCount is called.
	 */
	private int newMsgCount;

	private boolean selected;

	// 附带的整型值，点击时取回
	private int intValue;

	public ActionItem(int nameId) {
		this.nameId = nameId;
	}

	public ActionItem(String name) {
		this.name = name;
	}

	public int getIconId() {
		return iconId;
	}

	public int getNameId() {
		return nameId;
	}

	public String getName() {
		return name;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}
}
