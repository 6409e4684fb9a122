/*
 * Calls the FriendshipsApi actions to follow and unfollow users and to read following and follower
 * lists. Every request is scoped to AppConfig.OFFICIAL_ORG_ID. The paged methods return the
 * Gson-parsed users as BaseModel lists. The all-at-once methods copy each user into an Employee,
 * either bare or wrapped in an OrgStructNode, so the results fit organisation-tree views. Only the
 * class-level module constant is shared.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.FollowedUser;
import com.talnetec.immc.model.FollowerUser;
import com.talnetec.immc.model.OrgStructNode;

import java.util.ArrayList;
import java.util.List;

public class FriendsBiz extends BaseBiz {
	private static final String MODULE_FRIENDSHIPS = "FriendshipsApi";

	public static String follow(int userId) throws BizFailure, ZYException {
		// Returns the is_followed field of the response object as a string. It throws if the
		// response is not an object with that field.
		JsonElement je = request(MODULE_FRIENDSHIPS, "create", "user_id", userId, "company_id",
				AppConfig.OFFICIAL_ORG_ID);

		return je.getAsJsonObject().get("is_followed").getAsString();
	}

	public static String unfollow(int userId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_FRIENDSHIPS, "destroy", "user_id", userId, "company_id",
				AppConfig.OFFICIAL_ORG_ID);

		return je.getAsJsonObject().get("is_followed").getAsString();
	}

	public static List<BaseModel> retrieveFollowings(int userId, int maxId) throws BizFailure,
			ZYException {
		// maxId is forwarded as it is, pages hold 20 entries, and the FollowedUser results are
		// copied into a BaseModel list.
		JsonElement je = request(MODULE_FRIENDSHIPS, "following", "company_id",
				AppConfig.OFFICIAL_ORG_ID, "user_id", userId, "max_id", maxId, "count", 20);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowedUser> fus = gson.fromJson(je, new TypeToken<List<FollowedUser>>() {
		}.getType());
		bms.addAll(fus);
		return bms;
	}

	public static List<OrgStructNode> retrieveFollowedUsers(int userId, boolean isAll)
			throws BizFailure, ZYException {
		JsonElement je;
		// When isAll is set, the call asks for Integer.MAX_VALUE entries starting from max_id 0;
		// otherwise it gets only the first 20. This method never asks for a later page.
		if (isAll) {
			je = request(MODULE_FRIENDSHIPS, "following", "company_id",
					AppConfig.OFFICIAL_ORG_ID, "user_id", userId, "max_id", 0, "count",
					Integer.MAX_VALUE);
		} else {
			je = request(MODULE_FRIENDSHIPS, "following", "company_id",
					AppConfig.OFFICIAL_ORG_ID, "user_id", userId, "max_id", 0, "count", 20);
		}
		List<OrgStructNode> orgStructNodes = new ArrayList<OrgStructNode>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowedUser> fus = gson.fromJson(je, new TypeToken<List<FollowedUser>>() {
		}.getType());
		// Each followed user is copied into a new Employee (id, code, name, face, py, sex) and
		// wrapped as an OrgStructNode with false as its first argument.
		for (FollowedUser fu : fus) {
			Employee em = new Employee();
			em.setId(fu.getUserId());
			em.setCode(fu.getCode());
			em.setId(fu.getUserId());
			em.setName(fu.getUserName());
			em.setFace(fu.getUserFace());
			em.setUnamePy(fu.getPy());
			em.setSex(fu.getSex());
			orgStructNodes.add(new OrgStructNode(false, em));
		}
		return orgStructNodes;
	}

	/**
	 * 分页获取用户粉丝列表
	 */
	public static List<BaseModel> retrieveFollowers(int userId, int maxId) throws BizFailure,
			ZYException {
		// Paged like retrieveFollowings: maxId is forwarded, each page holds 20 entries, and the
		// FollowerUser items are copied into a BaseModel list.
		JsonElement je = request(MODULE_FRIENDSHIPS, "followers", "company_id",
				AppConfig.OFFICIAL_ORG_ID, "user_id", userId, "max_id", maxId, "count", 20);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowerUser> fus = gson.fromJson(je, new TypeToken<List<FollowerUser>>() {
		}.getType());
		bms.addAll(fus);
		return bms;
	}

	public static List<Employee> retrieveFollowersOther(int userId) throws BizFailure, ZYException {
		// Asks for every follower at once by passing Integer.MAX_VALUE as count, and returns bare
		// Employee objects rather than OrgStructNode wrappers.
		JsonElement je = request(MODULE_FRIENDSHIPS, "followers", "company_id",
				AppConfig.OFFICIAL_ORG_ID, "user_id", userId, "max_id", 0, "count",
				Integer.MAX_VALUE);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowerUser> fus = gson.fromJson(je, new TypeToken<List<FollowerUser>>() {
		}.getType());
		List<Employee> emps = new ArrayList<Employee>();
		for (FollowerUser fu : fus) {
			Employee em = new Employee();
			em.setId(fu.getUserId());
			em.setCode(fu.getCode());
			em.setName(fu.getUserName());
			em.setFace(fu.getUserFace());
			em.setUnamePy(fu.getPy());
			em.setSex(fu.getSex());
			emps.add(em);
		}
		return emps;
	}

	public static List<OrgStructNode> retrieveFollowers(int userId) throws BizFailure, ZYException {
		// Sends no count parameter and parses the followers response as FollowedUser. Unlike
		// retrieveFollowersOther, it does not copy the code into each Employee.
		JsonElement je = request(MODULE_FRIENDSHIPS, "followers", "company_id",
				AppConfig.OFFICIAL_ORG_ID, "user_id", userId, "max_id", 0);

		List<OrgStructNode> orgStructNodes = new ArrayList<OrgStructNode>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowedUser> fus = gson.fromJson(je, new TypeToken<List<FollowedUser>>() {
		}.getType());
		for (FollowedUser fu : fus) {
			Employee em = new Employee();
			em.setId(fu.getUserId());
			em.setName(fu.getUserName());
			em.setFace(fu.getUserFace());
			em.setUnamePy(fu.getPy());
			em.setSex(fu.getSex());
			orgStructNodes.add(new OrgStructNode(false, em));
		}
		return orgStructNodes;
	}
}
