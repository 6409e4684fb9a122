/*
 * Event object that carries a list of ZyApp entries, set when it is constructed and replaceable
 * through its setter.
 */
package com.talnetec.immc.ui.home.event;

import com.talnetec.immc.model.ZyApp;

import java.util.List;

public class OnAddAppShortcutOkEvent {
	private List<ZyApp> appList;

	public OnAddAppShortcutOkEvent(List<ZyApp> appList) {
		this.appList = appList;
	}

	public List<ZyApp> getAppList() {
		return appList;
	}

	public void setAppList(List<ZyApp> appList) {
		this.appList = appList;
	}
	
	
}
