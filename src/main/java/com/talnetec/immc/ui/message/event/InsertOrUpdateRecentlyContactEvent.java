package com.talnetec.immc.ui.message.event;

/**
 * 有最近联系人的单聊信息插入时的事件
 */
public class InsertOrUpdateRecentlyContactEvent {
}
