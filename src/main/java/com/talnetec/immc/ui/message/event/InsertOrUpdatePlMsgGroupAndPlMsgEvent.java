/*
 * Event carrying a PLMessage, an optional PersonalLetter and an optional ExtraAction. The message
 * is passed first in both argument constructors. The one-argument constructor leaves the letter
 * null, and the empty one leaves every field null. setExtraAction returns this for chaining.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;

public class InsertOrUpdatePlMsgGroupAndPlMsgEvent {

	private PersonalLetter personalLetter;
	private PLMessage plMessage;
	private ExtraAction extraAction;

	public InsertOrUpdatePlMsgGroupAndPlMsgEvent() {
	}

	public InsertOrUpdatePlMsgGroupAndPlMsgEvent(PLMessage plMessage,
			PersonalLetter personalLetter) {
		this.plMessage = plMessage;
		this.personalLetter = personalLetter;
	}

	/**
	 * Leaves personalLetter null, so readers of getPersonalLetter must allow for that.
	 */
	public InsertOrUpdatePlMsgGroupAndPlMsgEvent(PLMessage plMessage) {
		this.plMessage = plMessage;
	}

	public PLMessage getPlMessage() {
		return plMessage;
	}

	public void setPlMessage(PLMessage plMessage) {
		this.plMessage = plMessage;
	}

	public PersonalLetter getPersonalLetter() {
		return personalLetter;
	}

	public void setPersonalLetter(PersonalLetter personalLetter) {
		this.personalLetter = personalLetter;
	}

	public InsertOrUpdatePlMsgGroupAndPlMsgEvent setExtraAction(ExtraAction extraAction) {
		this.extraAction = extraAction;
		return this;
	}

	public ExtraAction getExtraAction() {
		return extraAction;
	}
}
