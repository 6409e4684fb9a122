package com.talnetec.immc.im.job;

import com.talnetec.immc.global.BaseJob;

public class BaseProcessPushedMsgJob extends BaseJob {
	
	private static final long serialVersionUID = 1L;
	protected String type;
	protected boolean notificationEnable;
	protected boolean soundEnable;
	
	public BaseProcessPushedMsgJob(String group, String type,
			boolean notificationEnable, boolean soundEnable) {
		super(group);
		this.type = type;
		this.notificationEnable = notificationEnable;
		this.soundEnable = soundEnable;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isNotificationEnable() {
		return notificationEnable;
	}
	
	public void setNotificationEnable(boolean notificationEnable) {
		this.notificationEnable = notificationEnable;
	}
	
	public boolean isSoundEnable() {
		return soundEnable;
	}
	
	public void setSoundEnable(boolean soundEnable) {
		this.soundEnable = soundEnable;
	}
	
}
