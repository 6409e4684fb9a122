/*
 * Models a private-message conversation group, filled either by Gson through the SerializedName
 * keys or by hand-parsing a JSONObject in the constructor, and serves it to the group list through
 * the MessageGroup overrides for title, icon, preview text, time and send status. Title and icon
 * are derived from the group type and the member list. The preview text takes a locally cached
 * draft before the last message. Once a last message is held, setLastMessage copies later letters
 * into that same object rather than replacing it. equals decides duplicates by server id, a shared
 * negative cache id, identical member ids for dual groups, or both groups being end-to-end.
 */
package com.talnetec.immc.model;

import android.text.TextUtils;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLMessage extends MessageGroup {
	/** 
	 * 私信类型：双人
	 */
	public static final int MESSAGE_TYPE_DUAL = 1;
	/** 
	 * 私信类型：多人
	 */
	public static final int MESSAGE_TYPE_MULTIPLE = 2;
	/** 
	 * 私信类型：端到端
	 */
	public static final int MESSAGE_TYPE_END_TO_END = 3;
	
	private static final long serialVersionUID = 1L;

    /**
     * Local id; equals counts two groups with the same negative value here as one group even when
     * their listId values differ.
     */
    @SerializedName("cache_list_id")
    private int cacheListId;

    @SerializedName("list_id")
    private int listId;

    @SerializedName("company_id")
    private int orgId;

    @SerializedName("org_name")
    private String orgName;

    @SerializedName("message_num")
    private int messageNum;
    
    @SerializedName("from_uid")
    private int creatorUid;
    
    private int type;
    
    private String title;

    @SerializedName("from_face")
    private String creatorFace;

    /**
     * Compared by exact string equality in equals to spot two dual groups with the same members.
     */
    @SerializedName("min_max")
    private String memberIds;

    @SerializedName("users")
    private ArrayList<User> memberList;

    /**
     * Stays null when the input had no usable "last_message"; getLatestMessageContent,
     * getModifyTime and getLatestMessageSendStatus fall back when it is null.
     */
    @SerializedName("last_message")
    private PersonalLetter lastMessage;

    public PLMessage() {
    }

    /**
     * Only listId is set, and equals returns true on a matching listId alone, so this instance
     * equals any group with that id.
     */
    public PLMessage(int groupId) {
        listId = groupId;
    }

    /**
     * The keys list_id, company_id, from_uid, type, from_face and min_max are required, and a
     * missing one throws; the other keys are read only when has() finds them. Any JSONException is
     * logged with the whole input and rethrown, so the caller never receives a half-built group.
     */
    public PLMessage(JSONObject msgGroupData) throws JSONException {
		try {
			listId = msgGroupData.getInt("list_id");
			orgId = msgGroupData.getInt("company_id");
			if (msgGroupData.has("message_num")) {
				messageNum = msgGroupData.getInt("message_num");
			}
			creatorUid = msgGroupData.getInt("from_uid");
			type = msgGroupData.getInt("type");
			if (msgGroupData.has("title")) {
				title = msgGroupData.getString("title");
			}
			creatorFace = msgGroupData.getString("from_face");
			if (msgGroupData.has("org_name")) {
				orgName = msgGroupData.getString("org_name");
			}
			memberIds = msgGroupData.getString("min_max");
			// getString coerces a JSON object to its text, so an object passes this test and only
			// an empty value is skipped. Only sender id, name, face, content and the optional type
			// are copied, so the message id and mtime stay 0.
			if (msgGroupData.has("last_message") && !StringUtil.isEmpty(msgGroupData.getString("last_message"))) {
				JSONObject jo = msgGroupData.getJSONObject("last_message");
				lastMessage = new PersonalLetter();
				lastMessage.setFromUid(jo.getInt("from_uid"));
				lastMessage.setFromUname(jo.getString("from_uname"));
				lastMessage.setFromFace(jo.getString("from_face"));
				lastMessage.setContent(jo.getString("content"));
				if (jo.has("type")) {
					lastMessage.setType(jo.getInt("type"));					
				}
			}
			// A JSON null under "users" coerces to the text "null" and is skipped, leaving
			// memberList null. Each entry takes its id from "uid", else "id", and its name from
			// "uname", else "username"; "face" is required.
			if (msgGroupData.has("users") && !msgGroupData.getString("users").equals("null")) {
				memberList = new ArrayList<User>();
				JSONArray ja = msgGroupData.getJSONArray("users");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joTemp = ja.getJSONObject(i);
					User user = new User();
					if (joTemp.has("uid")) {
						user.setId(joTemp.getInt("uid"));
					} else if (joTemp.has("id")) {
						user.setId(joTemp.getInt("id"));
					}
					if (joTemp.has("uname")) {
						user.setUserName(joTemp.getString("uname"));
					} else if (joTemp.has("username")) {
						user.setUserName(joTemp.getString("username"));
					}
					user.setFace(joTemp.getString("face"));
					memberList.add(user);
				}
			}
		} catch (JSONException e) {
			App.Logger.e("JSONException", msgGroupData.toString(), e);
			throw e;
		}
	}

	/**
	 * 获取群名（成员姓名串接而成）
	 * @return
	 */
	public String getMembersNameString() {
		String str = "";
		if (type == PLMessage.MESSAGE_TYPE_END_TO_END) {
			str = App.getAppContext().getString(R.string.my_pc);
		} else {
			if (memberList != null) {
				for (User user : memberList) {
					str += user.getUserName() + "、";
				}
			}
			// A null or empty memberList leaves str empty, and the name stays empty.
			if (str.length() > 0) {
				// Drops the trailing separator: members named A and B build "A、B、", which becomes
				// "A、B".
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}
	
	public ArrayList<User> getMemberList() {
		return memberList;
	}
	
	public void setMemberList(ArrayList<User> memberList) {
		this.memberList = memberList;
	}

	public int getGroupId() {
		return listId;
	}

    public int getGroupCacheId() {
        return cacheListId;
    }

    public void setGroupCacheId(int cacheListId) {
        this.cacheListId = cacheListId;
    }

    public String getCreatorFace() {
        return creatorFace;
    }

    public void setCreatorFace(String fromFace) {
        this.creatorFace = fromFace;
    }

	/**
	 * Goes through PersonalLetter.getFromFace, so a set terminal value swaps the face for a device
	 * icon.
	 */
	public String getLastFromFace() {
		return lastMessage.getFromFace();
	}

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int companyId) {
        this.orgId = companyId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setGroupId(int listId) {
		this.listId = listId;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
	
	public int getCreatorUid() {
		return creatorUid;
	}
	
	public void setCreatorUid(int createUid) {
		this.creatorUid = createUid;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public PersonalLetter getLastMessage() {
		return lastMessage;
	}

    /**
     * The first letter is stored by reference. Later letters are copied field by field into that
     * held instance, so any other holder of the first object sees the new values. The content is
     * read through getContent, so a withdrawn letter carries its withdraw notice text.
     */
    public void setLastMessage(PersonalLetter lastMessage) {
		if (this.lastMessage == null) {
			this.lastMessage = lastMessage;
		} else {
			String content = lastMessage.getContent();
			if (lastMessage.getAudio() != null) {
				this.lastMessage.setContent(App.getAppContext().getString(
                        R.string.voice));
			} else if (lastMessage.getAttachPictures().size() > 0 && StringUtil.isEmpty(content)) {
				this.lastMessage.setContent(App.getAppContext().getString(
                        R.string.pic));
			} else if (lastMessage.getAttachFiles().size() > 0 && StringUtil.isEmpty(content)) {
				this.lastMessage.setContent(App.getAppContext().getString(
                        R.string.file));
			} else {
				this.lastMessage.setContent(content);
			}
			int plId = lastMessage.getMessageId();
			this.lastMessage.setAttachFiles(lastMessage.getAttachFiles());
			this.lastMessage.setAudio(lastMessage.getAudio());
			this.lastMessage.setFromFace(lastMessage.getFromFace());
			this.lastMessage.setFromUid(lastMessage.getFromUid());
			this.lastMessage.setFromUname(lastMessage.getFromUname());
			// A letter whose message id is 0 or below leaves the held raw JSON unchanged.
			if (plId > 0) {
				this.lastMessage.setRealJsonString(lastMessage.getRealJsonString());
			}
			this.lastMessage.setListId(lastMessage.getListId());
			this.lastMessage.setMessageId(lastMessage.getMessageId());
			// setMtime runs the value through DatetimeUtil.processTimeToPhpTime, so the copied
			// time passes through that conversion once more.
			this.lastMessage.setMtime(lastMessage.getMtime());
			this.lastMessage.setAttachPictures(lastMessage.getAttachPictures());
			this.lastMessage.setSharedSource(lastMessage.getSharedSource());
			this.lastMessage.setType(lastMessage.getType());
			this.lastMessage.setSendStatus(lastMessage.getSendStatus());
		}
	}

	public String getMemberIds() {
		return memberIds;
	}

	public void setMemberIds(String memberIds) {
		this.memberIds = memberIds;
	}

	public String toJsonString() {
    	GsonBuilder gsonBuilder = new GsonBuilder();
    	gsonBuilder.setExclusionStrategies(GsonExclusion.instance);
    	gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(this);
        return json;
	}
	
	/**
	 * Tests run in order: equal listId, then a shared negative cache id, then two dual groups with
	 * equal member ids, then both groups end-to-end. Two groups both still at listId 0 already
	 * match at the first test.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof PLMessage)) {
			return false;
		}
		PLMessage plm = (PLMessage) o;
		if (listId == plm.listId) {
			return true;
		} else {
			// 如果是新创建的私信，listId没有服务器端分配
			if (plm.cacheListId < 0 && plm.cacheListId == cacheListId) {
				return true;
			} else {
				// 双人群在此处判断是否重复需要以是否为同一成员群为条件
				if (plm.type == PLMessage.MESSAGE_TYPE_DUAL
						&& type == PLMessage.MESSAGE_TYPE_DUAL
						&& plm.memberIds.equals(memberIds)) {
					return true;
				}
				// Any two end-to-end groups match whatever their ids, so a list de-duplicated by
				// equals keeps at most one of them.
				if (plm.type == PLMessage.MESSAGE_TYPE_END_TO_END) {
					if (type == PLMessage.MESSAGE_TYPE_END_TO_END) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void resetNewMessageCache() {
		// Clears the unread count that the DAO stores under listId; cacheListId plays no part.
		PLMsgGroupDao.getInstance().resetUnreadCount(listId);
	}

	@Override
	public String getGroupTitle() {
		return getMembersNameString();
	}

	@Override
	public String getLatestMessageContent() {
		String latestMessageContent = "";
		
		// A non-empty draft cached under the PL_GROUP category and this listId wins and gets the
		// draft label. Otherwise the current user's own message gets the "me" label, and anyone
		// else's is shown as "name：content", e.g. "u1" and "hi" give "u1：hi".
		String messageCache = AppLocalCache.getMessageCache(MessageGroupDraftCategory.PL_GROUP.getValue(), listId);
		if (!TextUtils.isEmpty(messageCache)) {
			latestMessageContent = App.getAppContext().getString(R.string.draft) + messageCache;
		} else if (lastMessage != null) {
			if (lastMessage.getFromUid() == App.getCurrentUser().getId()) {
				latestMessageContent = App.getAppContext().getString(R.string.me) + lastMessage.getContent();
			} else {
				latestMessageContent = lastMessage.getFromUname() + "：" + lastMessage.getContent();
			}
		}
		
		return latestMessageContent;
	}

	@Override
	public long getModifyTime() {
		// Uses the last message's mtime, else the inherited modifyTime; when that is 0 too, the
		// current time in seconds (milliseconds divided by 1000) is returned.
		return lastMessage != null ? lastMessage.getMtime() : modifyTime == 0 ? System.currentTimeMillis() / 1000 : modifyTime;
	}

	@Override
	public String getGroupIcon() {
		String icon = "";
		switch (type) {
		case MESSAGE_TYPE_DUAL:
			// Dual groups take the first member's face, if any. Multiple-member groups get an
			// icon only with exactly one member.
			if (memberList != null && !memberList.isEmpty()) {
				icon = memberList.get(0).getFace();
			}
			break;
		case MESSAGE_TYPE_MULTIPLE:
			if (memberList != null && memberList.size() == 1) {
				icon = memberList.get(0).getFace();
			}
			break;
		// The icon is a drawable reference built from the LoadImageUtil prefix; unknown types fall
		// through and return "".
		case MESSAGE_TYPE_END_TO_END:
			icon = LoadImageUtil.PREFIX_DRAWABLE + R.drawable.avatar_my_pc;
			break;
		}
		return icon;
	}

	@Override
	public boolean notificationIsOpened() {
		// Per-group notification switch kept in AppLocalCache under listId.
		return AppLocalCache.getPlMessageIfNotify(listId);
	}

	@Override
	public int getLatestMessageSendStatus() {
		// Reports 0 when there is no last message.
		return lastMessage != null ? lastMessage.getSendStatus() : 0;
	}
}
