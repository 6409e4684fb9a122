/*
 * Stores private-letter groups in one SQLite table, with each group serialized whole as JSON and a
 * few fields copied into their own columns for matching, ordering and unread counts. Reads rebuild
 * a PLMessage from the JSON column and then take the unread count and modify time from their own
 * columns. On read, a last message left in send status 2 whose job the publish job manager no
 * longer knows is changed to status 1. Writes try an update first and insert only when no row
 * changed. updateOnePlMsgGroup chains a read by group id into insertOrUpdateOnePlMsgGroup, and
 * most public methods synchronize on the single shared instance.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.User;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信数据表封装
 */
public class PLMsgGroupDao extends BaseSQLiteStorageDao {
	/**
	 * Created when the class loads; with the private constructor, getInstance is the only way to
	 * reach the DAO.
	 */
	private static PLMsgGroupDao plMsgGroupDao = new PLMsgGroupDao();

	private PLMsgGroupDao() {
		super(Struct.TABLE_NAME);
	}

	public static PLMsgGroupDao getInstance() {
		return plMsgGroupDao;
	}

	/**
	 * Column names for the table; TABLE_NAME is also handed to the base class in the constructor.
	 */
	private class Struct {
		public static final String TABLE_NAME = "t_pl_group";

		public static final String PL_GROUP_ID = "pl_group_id";
		public static final String PL_GROUP_CACHE_ID = "pl_group_cache_id";
		public static final String PL_GROUP_TYPE = "pl_group_type";
		public static final String PL_GROUP_MEMBERS = "pl_group_members";
		public static final String PL_GROUP_JSON = "pl_group_json";
		public static final String MTIME = "mtime";
		public static final String ORG_ID = "org_id";
		public static final String PL_UNREAD_COUNT = "pl_unread_count";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.PL_GROUP_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.PL_GROUP_CACHE_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.PL_GROUP_TYPE, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.PL_GROUP_MEMBERS, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.PL_UNREAD_COUNT, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.PL_GROUP_JSON, "TEXT"));
	}

	/**
	 * 获取群组列表
	 */
	public synchronized List<MessageGroup> getPlMsgGroups() {
		if (AppConfig.IS_SUPPORT_END_TO_END) {
			// Runs before the query so a freshly created type 3 group already appears in this
			// listing.
			presetEndToEndPlMsgGroup();
		}
		List<MessageGroup> plMsgGroupList = new ArrayList<MessageGroup>();

		// 1.执行sql
		Cursor cursor = query(genWhere(), buildArgs(), Struct.MTIME + " DESC");
		Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusion.instance).serializeNulls().create();
		JobManager jm = JobManagerHolder.getInstance().getPublishPersonalLetterJobManager();

		try {
			while (cursor.moveToNext()) {
				// 2.解析数据
				PLMessage plMsgGroup = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.PL_GROUP_JSON)),
						PLMessage.class);
				
				// The column values replace whatever the JSON holds, because resetUnreadCount and
				// other column-only updates leave the JSON copy stale.
				plMsgGroup.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.PL_UNREAD_COUNT)));
				plMsgGroup.setModifyTime(cursor.getLong(cursor.getColumnIndex(Struct.MTIME)));
				plMsgGroupList.add(plMsgGroup);
				
				// 纠正发送中状态：发送中(2)但任务已不存在时改为失败(1)
				PersonalLetter pl = plMsgGroup.getLastMessage();
				if (pl != null) {
					// UNKNOWN from getJobStatus means the job manager has no record of the job, so
					// a message still marked as sending (2) is shown as failed (1); the change is
					// made only on the returned object and is not written back here.
					if (pl.getSendStatus() == 2 && jm.getJobStatus(pl.getJobId(), false) == JobStatus.UNKNOWN) {
						pl.setSendStatus(1);
					}
				}
			}
		} finally {
			cursor.close();
		}

		return plMsgGroupList;
	}

	/**
	 * 预设端对端加密消息群消息
	 */
	public synchronized void presetEndToEndPlMsgGroup() {
		// The cached flag avoids querying the table again once the preset row has been inserted.
		if (AppLocalCache.isHasPresetedEndToEndPlMessage()) {
			// 1.如果已经预设过则不重复预设
		} else {
			// 2.检查相应群组是否已存在（类型3：我的电脑）
			int myUid = App.getCurrentUser().getId();
			Cursor cursor = query(genWhere(Struct.PL_GROUP_TYPE), buildArgs(3),
					null);
			// The flag is set only on insert, so if a type 3 row already exists the flag stays
			// unset and this query runs again on every call.
			if (!cursor.moveToFirst()) {
				// The same generated id is given to the constructor and used as the cache id.
				int plMsgId = StringUtil.genMinusUniqueId();
				PLMessage plMsg = new PLMessage(plMsgId);
				plMsg.setGroupCacheId(plMsgId);
				ArrayList<User> users = new ArrayList<User>();
				// -10000 is the same id that RecentlyContactDao refuses to store or list.
				users.add(new User(-10000, "我的电脑", ""));
				plMsg.setMemberList(users);
				plMsg.setOrgId(AppConfig.OFFICIAL_ORG_ID);
				plMsg.setType(3);
				// The member string is just the current user's id, so getDualPlByMembers called
				// with that id finds this row.
				plMsg.setMemberIds(myUid + "");
				// Stored in seconds, whereas RecentlyContactDao stores milliseconds.
				plMsg.setModifyTime(System.currentTimeMillis() / 1000);

				ContentValues map = new ContentValues();
				map.put(Struct.PL_GROUP_ID, plMsg.getGroupId());
				map.put(Struct.PL_GROUP_CACHE_ID, plMsg.getGroupCacheId());
				map.put(Struct.MTIME, plMsg.getModifyTime());
				map.put(Struct.ORG_ID, plMsg.getOrgId());
				map.put(Struct.PL_GROUP_MEMBERS, plMsg.getMemberIds());
				map.put(Struct.PL_GROUP_TYPE, plMsg.getType());
				map.put(Struct.PL_GROUP_JSON, plMsg.toJsonString());
				map.put(Struct.PL_UNREAD_COUNT, plMsg.getNewMessageCount());

				// 3.添加
				insert(map);

				AppLocalCache.setHasPresetedEndToEndPlMessage(true);
			}
			cursor.close();
		}
	}

	/**
	 * 从数据库中获取与某成员的单人私信或端对端加密消息群组（类型1或3）
	 * 
	 * @return 群组对象，失败返回null
	 */
	public synchronized PLMessage getDualPlByMembers(String memberIdsByUnderline) {
		App.Logger.e("ssss", memberIdsByUnderline);
		int myUid = App.getCurrentUser().getId();
		PLMessage plMsgGroup = null;
		// Only rows for the current user of type 1 or 3 whose member string equals the argument
		// match; the string is bound as a parameter, and the newest row wins because only the
		// first row is read.
		Cursor cursor = query(tableName,
				null,
				"my_id=" + myUid + " and " + "(" + Struct.PL_GROUP_TYPE + "=1"
						+ " or " + Struct.PL_GROUP_TYPE + "=3" + ")" + " and "
						+ Struct.PL_GROUP_MEMBERS + "=?", new String[] { String.valueOf(memberIdsByUnderline) },
				null, null,
				Struct.MTIME + " DESC", null);

		if (cursor.moveToFirst()) {
			try {
				JobManager jm = JobManagerHolder.getInstance().getPublishPersonalLetterJobManager();
				// Parsed with org.json rather than Gson; a JSONException is logged and the method
				// returns null.
				plMsgGroup = new PLMessage(new JSONObject(
						cursor.getString(cursor.getColumnIndex(Struct.PL_GROUP_JSON))));
				
				plMsgGroup.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.PL_UNREAD_COUNT)));
				plMsgGroup.setModifyTime(cursor.getLong(cursor.getColumnIndex(Struct.MTIME)));
				
				
				PersonalLetter pl = plMsgGroup.getLastMessage();
				if (pl != null) {
					if (pl.getSendStatus() == 2 && jm.getJobStatus(pl.getJobId(), false) == JobStatus.UNKNOWN) {
						pl.setSendStatus(1);
					}
				}				
			} catch (JSONException e) {
				App.Logger.e("构造私信组", "从数据库读取私信组，数据构造是出错", e);
			}
		}
		cursor.close();
		return plMsgGroup;
	}
	
	/**
	 * 插入或更新最近私信列表
	 */
	public synchronized void insertOrUpdatePlGroups(List<BaseModel> plGroups) {
		// All rows of the list are written inside one transaction.
		beginTransaction();

		for (BaseModel model : plGroups) {
			// Every element of the list must be a PLMessage, or the cast throws.
			PLMessage plMsgGroup = (PLMessage) model;

			ContentValues map = new ContentValues();
			int plGroupId = plMsgGroup.getGroupId();
			int plGroupCacheId = plMsgGroup.getGroupCacheId();
			map.put(Struct.PL_GROUP_ID, plGroupId);
			map.put(Struct.PL_GROUP_CACHE_ID, plGroupCacheId);
			map.put(Struct.MTIME, plMsgGroup.getModifyTime());
			map.put(Struct.ORG_ID, plMsgGroup.getOrgId());
			map.put(Struct.PL_GROUP_MEMBERS, plMsgGroup.getMemberIds());
			map.put(Struct.PL_GROUP_TYPE, plMsgGroup.getType());
			map.put(Struct.PL_GROUP_JSON, plMsgGroup.toJsonString());
			map.put(Struct.PL_UNREAD_COUNT, plMsgGroup.getNewMessageCount());

			int result;
			// A negative cache id selects the row by cache id, otherwise by group id; for example,
			// cache id -5 updates the row whose PL_GROUP_CACHE_ID is -5, while cache id 0 with
			// group id 120 updates group 120.
			if (plGroupCacheId < 0) {
				// 如果是失败消息则尝试更新
				result = update(map, genWhere(Struct.PL_GROUP_CACHE_ID), buildArgs(plGroupCacheId));
			} else {
				result = update(map, genWhere(Struct.PL_GROUP_ID), buildArgs(plGroupId));
			}

			// 更新未成功表示不存在
			if (result <= 0) {
				insert(map);
			}
		}

		endTransaction();
	}

	/**
	 * 插入最近私信列表
	 */
	public synchronized void insertOrUpdateOnePlMsgGroup(PLMessage plMsgGroup) {
		int plGroupId = plMsgGroup.getGroupId();
		int plGroupCacheId = plMsgGroup.getGroupCacheId();
		
		int plMsgGroupType = plMsgGroup.getType();
		// For type 1 or 3 with a non-negative cache id, an existing row with the same members is
		// looked up first. If that row still has a negative group id, for example -37, PLMsgDao
		// moves its failed letters to the incoming id, for example 120, before this row is
		// overwritten.
		if ((plMsgGroupType == 1
				|| plMsgGroupType == 3) 
				&& plGroupCacheId >= 0) {
			PLMessage tempPlMsgGroup = getDualPlByMembers(plMsgGroup.getMemberIds());
			if (tempPlMsgGroup != null) {
				int tempId = tempPlMsgGroup.getGroupId();
				if (tempId < 0) {
					PLMsgDao.getInstance().updatePlGroupIdOfFailedPersonalLetters(tempId, plGroupId);
				}
			}
		}
		
		ContentValues map = new ContentValues();
		map.put(Struct.PL_GROUP_ID, plGroupId);
		map.put(Struct.PL_GROUP_CACHE_ID, plGroupCacheId);
		map.put(Struct.MTIME, plMsgGroup.getModifyTime());
		map.put(Struct.ORG_ID, plMsgGroup.getOrgId());
		map.put(Struct.PL_GROUP_MEMBERS, plMsgGroup.getMemberIds());
		map.put(Struct.PL_GROUP_TYPE, plMsgGroup.getType());
		map.put(Struct.PL_UNREAD_COUNT, plMsgGroup.getNewMessageCount());
		map.put(Struct.PL_GROUP_JSON, plMsgGroup.toJsonString());

		int result;
		String whereClause;
		String[] whereArgs = null;
		// Types 1 and 3 are matched by member string, bound as a parameter. Other types are
		// matched by cache id or group id, written straight into the clause, with whereArgs left
		// null.
		if (plMsgGroupType == 1
				|| plMsgGroupType == 3) {
			whereClause = Struct.PL_GROUP_MEMBERS + "=?";
			whereArgs = new String[] { String.valueOf(plMsgGroup.getMemberIds()) };
		} else {
			if (plGroupCacheId < 0) {
				whereClause = Struct.PL_GROUP_CACHE_ID + "=" + plGroupCacheId;
			} else {
				whereClause = Struct.PL_GROUP_ID + "=" + plGroupId;
			}
		}
		// Every branch also limits the update to rows of the current user.
		whereClause += (" and " + "my_id" + "=" + App.getCurrentUser().getId());
		result = update(map, whereClause, whereArgs);

		// 更新未成功表示不存在
		if (result <= 0) {
			insert(map);
		}
	}

	/**
	 * 删除最近私信列表
	 */
	public synchronized void deletePlGroup(int groupId) {
		delete(genWhere(Struct.PL_GROUP_ID), buildArgs(groupId));
	}

	/**
	 * 清空最近私信列表
	 */
	public synchronized void clearPlMsgGroup() {
		delete(genWhere(), buildArgs());
	}

	/**
	 * 查询最近私信列表是否存在
	 */
	public synchronized boolean isExisted(int groupId) {
		Cursor cursor = query(genWhere(Struct.PL_GROUP_ID), buildArgs(groupId), null);
		try {
			// Any matching row counts, even when several rows share the group id.
			if (cursor.getCount() > 0) {
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 获取私信群组
	 */
	public PLMessage getPlMsgByGroupId(int id) {
		// Rows are ordered newest first, so when several share the id the most recent one is
		// returned.
		Cursor cursor = query(genWhere(Struct.PL_GROUP_ID), buildArgs(id), Struct.MTIME + " DESC");
		Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusion.instance).serializeNulls().create();

		PLMessage plMsgGroup = null;
		try {
			if (cursor.moveToFirst()) {
				JobManager jm = JobManagerHolder.getInstance().getPublishPersonalLetterJobManager();
				plMsgGroup = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.PL_GROUP_JSON)),
						PLMessage.class);
				plMsgGroup.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.PL_UNREAD_COUNT)));
				plMsgGroup.setModifyTime(cursor.getLong(cursor.getColumnIndex(Struct.MTIME)));
				PersonalLetter pl = plMsgGroup.getLastMessage();
				if (pl != null) {
					if (pl.getSendStatus() == 2 && jm.getJobStatus(pl.getJobId(), false) == JobStatus.UNKNOWN) {
						pl.setSendStatus(1);
					}
				}
			}

		} finally {
			cursor.close();
		}

		return plMsgGroup;
	}

	/**
	 * 获取群消息未读数量
	 */
	public synchronized int getUnreadCount(int plGroupId) {
		Cursor cursor = query(genWhere(Struct.PL_GROUP_ID), buildArgs(plGroupId), null);

		// -1 tells a missing group apart from a group with zero unread messages.
		int unreadCount = -1;
		if (cursor.moveToFirst()) {
			unreadCount = cursor.getInt(cursor.getColumnIndex(Struct.PL_UNREAD_COUNT));
		}
		cursor.close();
		return unreadCount;
	}

	/**
	 * 重置群消息未读数量
	 */
	public synchronized void resetUnreadCount(int plGroupId) {
		ContentValues map = new ContentValues();
		map.put(Struct.PL_UNREAD_COUNT, 0);
		// Only the column is changed; readers take the count from the column, so the stale count
		// in the JSON is never shown.
		update(map, genWhere(Struct.PL_GROUP_ID), buildArgs(plGroupId));
	}

	/**
	 * 更新某群组并返回
	 */
	public synchronized PLMessage updateOnePlMsgGroup(PersonalLetter pl, boolean updateUnreadCount) {
		// The letter's list id is used as the group id; when no group exists, null is returned and
		// nothing is written.
		PLMessage plMsg = getPlMsgByGroupId(pl.getListId());
		if (plMsg == null) {
			// 1.某群组不存在，不能更新
		} else {
			plMsg.setModifyTime(pl.getMtime());
			plMsg.setLastMessage(pl);
			if (updateUnreadCount) {
				// Adds one to the count already read from the column.
				plMsg.setNewMessageCount(plMsg.getNewMessageCount() + 1);
			}
			// Writes the group back, updating by members for types 1 and 3 or by id otherwise.
			insertOrUpdateOnePlMsgGroup(plMsg);
		}
		return plMsg;
	}
}
