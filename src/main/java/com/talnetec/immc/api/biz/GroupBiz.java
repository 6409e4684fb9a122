/*
 * Static wrappers around the group API module: each method sends the module name, an API method
 * name and alternating key/value pairs through the inherited request, then maps the returned
 * JsonElement to models or ignores it. Listing calls page with max_id and a fixed count of 20, and
 * they return Group, User, Topic or Weibo objects, several widened to BaseModel lists. Weibo lists
 * take a separate path: the response becomes JSON text, is parsed with org.json and each item is
 * fed to a Weibo constructor. Sharing builds a display string from an AppBaseModel before sending
 * it.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Group;
import com.talnetec.immc.model.GroupMember;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Topic;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBiz extends BaseBiz {

	/**
	 * Module name passed as the first argument of every request in this class.
	 */
	public static final String MODULE_GROUP = "GroupApi";

	/**
	 * 创建组织群
	 * 
	 * @param name
	 *            群名称
	 * @param summary
	 *            群描述
	 * @param logoUrl
	 *            sid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static Group createGroup(String name, String summary, String logoUrl)
			throws BizFailure, ZYException {
		// Creation is always under AppConfig.OFFICIAL_ORG_ID, and the response object is mapped
		// straight to a Group.
		JsonElement element = request(MODULE_GROUP, "createGroup",
				"company_id", AppConfig.OFFICIAL_ORG_ID,// 组织ID
				"group_name", name, "remark", summary, "logo", logoUrl);
		Gson gson = new GsonBuilder().serializeNulls().create();
		Group group = gson.fromJson(element, Group.class);
		return group;
	}

	/**
	 * 获取群列表
	 * 
	 * @param userId
	 * @param all
	 *            (true:获取全部) (false:获取已关注)
	 * @param maxId
	 *            （查询更多）
	 * @param key
	 *            搜索用
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> retrieveGroups(int userId, boolean all,
			int maxId, String key) throws BizFailure, ZYException {
		int orgId = AppConfig.OFFICIAL_ORG_ID;
		JsonElement element;
		// The two branches send identical parameters except all, which is 1 for every group and 0
		// for followed groups only; key filters by group_name and maxId pages on from an earlier
		// result.
		if (all) {
			element = request(MODULE_GROUP, "ReadGroupList", "company_id",
					orgId, "user_id", userId, "all", 1, "max_id", maxId,
					"group_name", key, "count", 20);
		} else {
			element = request(MODULE_GROUP, "ReadGroupList", "company_id",
					orgId, "user_id", userId, "all", 0, "max_id", maxId,
					"group_name", key, "count", 20);
		}
		Gson gson = new GsonBuilder().serializeNulls().create();
		// If the response holds no list, Gson may return null here and the list below then stays
		// empty.
		List<Group> groups = gson.fromJson(element,
				new TypeToken<List<Group>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		if (groups != null) {
			models.addAll(groups);
		}
		return models;
	}

	/**
	 * 申请加入群
	 */
	public static void apply(int groupId, String remark) throws BizFailure,
			ZYException {
		request(MODULE_GROUP, "AddApply", "group_id", groupId, "remark", remark);
	}

	/**
	 * 同意成员的申请
	 */
	public static void agreeApplication(String groupId, int userId)
			throws BizFailure, ZYException {
		// Accepting always uses the official organization ID, while disagreeApplication takes the
		// organization from its caller.
		request(MODULE_GROUP, "AgreeApply", "group_id", groupId, "user_id",
				userId, "company_id", AppConfig.OFFICIAL_ORG_ID);
	}

	/**
	 * 忽略成员的申请
	 */
	public static void disagreeApplication(String groupId, int userId,
			int orgId) throws BizFailure, ZYException {
		request(MODULE_GROUP, "IgnoreApply", "group_id", groupId, "user_id",
				userId, "company_id", orgId);
	}

	/**
	 * 接受入群邀请
	 * 
	 * @param noticeId
	 *            （邀请消息ID）
	 * @param groupId
	 *            （群ID）
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void agreeInvitation(int noticeId, String groupId)
			throws BizFailure, ZYException {
		// noticeId is sent as message_id, tying the acceptance to that invitation message.
		request(MODULE_GROUP, "AgreeInvite", "message_id", noticeId, "group_id",
				groupId);
	}

	/**
	 * 忽略入群邀请
	 * 
	 * @param noticeId
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void disagreeInvitation(int noticeId) throws BizFailure,
			ZYException {
		// Only the invitation message ID is sent; no group ID is needed to ignore it.
		request(MODULE_GROUP, "IgnorInvite", "message_id", noticeId);
	}

	/**
	 * 获取群成员
	 * 
	 * @return
	 */
	public static List<User> retrieveGroupMembers(int groupId, boolean all,
			int maxId) throws BizFailure, ZYException {
		// Here the all flag is sent as the boolean itself, whereas retrieveGroups sends 1 or 0.
		JsonElement element = request(MODULE_GROUP, "GetGroupMembers",
				"group_id", groupId, "all", all, "max_id", maxId, "count", 20);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<User> users = new ArrayList<User>();
		List<GroupMember> gms = gson.fromJson(element,
				new TypeToken<List<GroupMember>>() {
				}.getType());
		// Each GroupMember is copied into a fresh User holding only ID, name, face, pinyin and
		// sex; every other User field keeps its default.
		for (GroupMember gm : gms) {
			User user = new User();
			user.setId(gm.getUserId());
			user.setUserName(gm.getUserName());
			user.setFace(gm.getUserFace());
			user.setPinYin(gm.getUserNamePy());
			user.setSex(gm.getSex());
			users.add(user);
		}
		return users;
	}

	/**
	 * 获取群成员
	 * 
	 * @return
	 */
	public static List<BaseModel> retrieveGroupMembers(int groupId, int maxId)
			throws BizFailure, ZYException {
		// Same server call as the other overload with all fixed to false, but the GroupMember
		// objects are returned unchanged, widened to BaseModel.
		JsonElement element = request(MODULE_GROUP, "GetGroupMembers",
				"group_id", groupId, "all", false, "max_id", maxId, "count", 20);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<GroupMember> gms = gson.fromJson(element,
				new TypeToken<List<GroupMember>>() {
				}.getType());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(gms);
		return bms;
	}

	/**
	 * 获取群组话题
	 * 
	 * @param groupId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<Topic> retrieveGroupTopics(int groupId)
			throws BizFailure, ZYException {
		// The organization ID is fixed at 1 here rather than read from AppConfig as in
		// createGroup.
		int orgId = 1;
		JsonElement element = request(MODULE_GROUP, "GetGroupTopics",
				"company_id", orgId, "group_id", groupId);

		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, new TypeToken<List<Topic>>() {
		}.getType());
	}

	/**
	 * 获取某一话题下的微博
	 * 
	 * @param topic
	 * @param groupId
	 * @param maxId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> retrieveWeibosOfTopic(String topic,
			int groupId, int maxId) throws BizFailure, ZYException {
		int orgId = 1;
		// The JsonElement is turned back into JSON text so constructWeiboList can parse it with
		// org.json.
		String result = request(MODULE_GROUP, "GetGroupTopicDetail", "topic",
				topic, "company_id", orgId, "group_id", groupId, "max_id",
				maxId, "count", 20).toString();
		return constructWeiboList(result);
	}

	/**
	 * 取得群组微博列表
	 * 
	 * @param groupId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> retrieveGroupWeibos(int groupId, int maxId)
			throws BizFailure, ZYException {
		int orgId = 1;
		String result = request(MODULE_GROUP, "GetGroupWeibo", "company_id",
				orgId, "group_id", groupId, "max_id", maxId, "count", 20)
				.toString();
		return constructWeiboList(result);
	}

	/**
	 * Builds Weibo models from JSON array text. A failure to parse the array or to fetch an
	 * element as an object ends the whole call with ZYException, while a JSONException from one
	 * Weibo constructor is only logged and that item skipped; for example, a three-item array
	 * whose second entry fails in new Weibo yields a two-item list.
	 */
	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray)
			throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(strWeiboJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					weibos.add(new Weibo(jo));
				} catch (JSONException e) {
					App.Logger.e("constructWeiboList", "exception", e);
				}
			}
			return weibos;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	/**
	 * 退出群组
	 * 
	 * @param groupId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static int exit(int groupId) throws BizFailure, ZYException {
		// Gson's getAsInt needs the response to be a single numeric value, which is returned to
		// the caller.
		return request(MODULE_GROUP, "exitGroup", "group_id", groupId)
				.getAsInt();
	}

	/**
	 * 解散群组
	 * 
	 * @param groupId
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static void dispand(int groupId) throws BizFailure, ZYException {
		// Deletion is scoped to the official organization ID.
		request(MODULE_GROUP, "deleteGroup", "group_id", groupId, "company_id",
				AppConfig.OFFICIAL_ORG_ID);
	}

	/**
	 * 分享到群组
	 * 
	 * @param groupIds
	 * @param shareComment
	 * @param appModel
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void share(String groupIds, String shareComment,
			AppBaseModel appModel) throws BizFailure, ZYException {
		// Both stay 0 unless appModel is a SupplyDemand, so any other model is shared with reltype
		// 0 and relevancy 0.
		int relType = 0;// 分享类型
		int relevancy = 0;// 关联对象ID
		String content = appModel.getSummary();
		// Summaries over 100 characters are cut to 100 and given "...", so a 150-character summary
		// becomes 103 characters.
		if (content.length() > 100) {
			content = content.substring(0, 100) + "...";
		}

		if (StringUtil.isEmpty(shareComment)) {
			content = "  【" + content + "】";
		} else {
			// With a comment the bracketed text becomes comment//summary, e.g. comment "nice" and
			// summary "Steel" give "  【nice//Steel】".
			content = "  【" + shareComment + "//" + content + "】";
		}

		if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;
			// Supply and demand get different localized prefixes in front of the bracketed text
			// and reltype 10 or 11, and relevancy carries the item's own ID.
			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext().getString(R.string.share_one_supply) + content;
				relType = 10;
			} else {
				content = App.getAppContext().getString(R.string.share_one_demand) + content;
				relType = 11;
			}

			relevancy = sd.getId();
		}

		request(MODULE_GROUP, "share", "group_ids", groupIds, "reltype",
				relType, "relevancy", relevancy, "content", content);
	}
}
