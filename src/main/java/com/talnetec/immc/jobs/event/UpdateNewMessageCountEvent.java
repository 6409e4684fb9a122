/*
 * Carries no fields; receivers react only to the event's type.
 */
package com.talnetec.immc.jobs.event;

/**
 * 更新新消息数的事件
 * 
 */
public class UpdateNewMessageCountEvent {

	
	public UpdateNewMessageCountEvent(){
	}
}
