/*
 * Groups one user's profile with the lists of groups and services returned alongside it, each
 * filled by Gson from the keys user, group and service; a list stays null when its key is absent.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetail extends BaseModel {
	@SerializedName("user")
	private User mUser;
	@SerializedName("group")
	private List<Group> mGroups;
	@SerializedName("service")
	private List<Serving> mServings;

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public List<Group> getGroups() {
		return mGroups;
	}

	public void setGroups(List<Group> group) {
		this.mGroups = group;
	}

	public List<Serving> getServings() {
		return mServings;
	}

	public void setServings(List<Serving> serving) {
		this.mServings = serving;
	}
}
