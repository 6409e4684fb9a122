/*
 * Both ids are set once in the constructor and have no setters; the default onClick does nothing.
 */
package com.talnetec.immc.util.ui.model;

import android.content.Context;

/**
 * 悬浮键盘“更多”面板中的一个操作项：图标与名称（资源id）。
 * 页面按名称资源区分各项；页面不认识的项交给onClick处理。
 */
public class KeyboarkActionItem {
	private int iconRes;
	private int nameRes;

	public KeyboarkActionItem(int iconRes, int nameRes) {
		this.iconRes = iconRes;
		this.nameRes = nameRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getNameRes() {
		return nameRes;
	}

	/**
	 * 自带操作的项重写此方法
	 */
	public void onClick(Context context) {
	}
}
