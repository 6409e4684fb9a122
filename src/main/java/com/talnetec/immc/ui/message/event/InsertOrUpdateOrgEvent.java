/*
 * Wraps one Organization as an event object with an optional ExtraAction set after construction.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.Organization;

/**
 * Posted when an organization (group) is joined, changed or deleted; DELETE_ORG as the extra
 * action means it is gone.
 */
public class InsertOrUpdateOrgEvent {

	private Organization org;
	/**
	 * Stays null unless setExtraAction is called, so receivers must allow for no extra action.
	 */
	private ExtraAction extraAction;

	public InsertOrUpdateOrgEvent(Organization org) {
		this.org = org;
	}

	public Organization getOrg() {
		return org;
	}

	/**
	 * Returns this for chaining after the constructor.
	 */
	public InsertOrUpdateOrgEvent setExtraAction(ExtraAction extraAction) {
		this.extraAction = extraAction;
		return this;
	}

	public ExtraAction getExtraAction() {
		return extraAction;
	}
}
