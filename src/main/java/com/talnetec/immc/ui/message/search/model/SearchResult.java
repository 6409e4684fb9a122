/*
 * Holds one search response as Gson fills it from JSON, mapping the contacts, services and apps
 * keys to the user, serving and app lists.
 */
package com.talnetec.immc.ui.message.search.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.ZyApp;

import java.util.List;

public class SearchResult {

	@SerializedName("contacts")
	private List<User> userList;
	
	@SerializedName("services")
	private List<Serving> servingList;
	
	@SerializedName("apps")
	private List<ZyApp> appList;

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public List<Serving> getServingList() {
		return servingList;
	}

	public void setServingList(List<Serving> servingList) {
		this.servingList = servingList;
	}

	public List<ZyApp> getAppList() {
		return appList;
	}

	public void setAppList(List<ZyApp> appList) {
		this.appList = appList;
	}

	/**
	 * Sums the sizes of the three lists, counting a null list as zero, and is true only when the
	 * sum is 0. For example, null users, no servings and two apps give 2, so the result is false.
	 */
	public boolean isEmptey() {
		int count=0;
		if (this.userList!=null) {
			count += this.userList.size();
		}
		if (this.servingList!=null) {
			count += this.servingList.size();
		}
		if (this.appList!=null) {
			count += this.appList.size();
		}
		return count==0;
	}
	
}
