package com.talnetec.immc.ui.message.event;

/**
 * Extra meaning attached to an insert-or-update event; null means a plain insert or update.
 */
public enum ExtraAction {
	/**
	 * 私信组增加和删除组成员
	 */
	PL_GROUP_CHANGE_MEMBER,
	/**
	 * 退出私信组
	 */
	EXIT_PL_GROUP,
	/*
	 * 开启或取消参会
	 */
	CHANGE_MEETING_JOIN_STATE,
	
	/*
	 * 删除会议
	 */
	DELETE_MEETING,
	
	/**
	 * 删除课堂
	 */
	DELETE_CLASSROOM,
	
	/**
	 * 删除组织
	 */
	DELETE_ORG,
	
	/**
	 * 删除草稿
	 */
	DELETE_WEIBO_DRAFT;
}
