/*
 * Holds whether one kind of IM-related screen is open and in the foreground, together with the
 * group id it currently shows. The id is kept as a string whichever overload sets it.
 */
package com.talnetec.immc.im.model;

public class IMRelatedActivityStatus {
	protected IMRelatedActivity imRelatedActivity;
	protected boolean isOpen;
	protected boolean isInForeground;
	protected String curGroupId; 


	/**
	 * Starts closed, in the background, with an empty group id.
	 */
	public IMRelatedActivityStatus(IMRelatedActivity imRelatedActivity) {
		this.imRelatedActivity = imRelatedActivity;
		this.isOpen = false;
		this.isInForeground = false;
		this.curGroupId = "";
	}
	
	/**
	 * A long id is stored as its decimal text, so 42 becomes "42".
	 */
	public IMRelatedActivityStatus(IMRelatedActivity imRelatedActivity, boolean isOpen, boolean isInForeground, long curGroupId) {
		this.imRelatedActivity = imRelatedActivity;
		this.isOpen = isOpen;
		this.isInForeground = isInForeground;
		this.curGroupId = String.valueOf(curGroupId);
	}

	public IMRelatedActivityStatus(IMRelatedActivity imRelatedActivity,
			boolean isOpen, boolean isInForeground, String curGroupId) {
		this.imRelatedActivity = imRelatedActivity;
		this.isOpen = isOpen;
		this.isInForeground = isInForeground;
		this.curGroupId = curGroupId;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public boolean isInForeground() {
		return isInForeground;
	}

	public void setInForeground(boolean isInForeground) {
		this.isInForeground = isInForeground;
	}

	public String getCurGroupId() {
		return curGroupId;
	}

	public void setCurGroupId(long curGroupId) {
		this.curGroupId = String.valueOf(curGroupId);
	}
	
	public void setCurGroupId(String curGroupId){
		this.curGroupId = curGroupId;
	}

	public IMRelatedActivity getImRelatedActivity() {
		return imRelatedActivity;
	}
	
	/**
	 * Copies the three state fields from another status but keeps this object's activity kind,
	 * without checking that the two kinds match.
	 */
	public void update(IMRelatedActivityStatus irStatus){
		this.isOpen = irStatus.isOpen;
		this.isInForeground = irStatus.isInForeground;
		this.curGroupId = irStatus.curGroupId;
	}

	/**
	 * The kinds of screen a status can describe. The kind is fixed when the status is constructed.
	 */
	public static enum IMRelatedActivity {
		T_COURSE, PL, SERVING, MEETING, CLASSROOM, ONE_STEP_RELATION;
	}
	
}
