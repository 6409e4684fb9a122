/*
 * Event carrying one PersonalLetter, given at construction and replaceable through the setter.
 */
package com.talnetec.immc.service.event;

import com.talnetec.immc.model.PersonalLetter;

/**
 * 推送来了一个提示消息，需要显示PLCard
 *
 */
public class OnPushedPLCardTipMessageEvent {

	private PersonalLetter pl;

	public OnPushedPLCardTipMessageEvent(PersonalLetter pl) {
		super();
		this.pl = pl;
	}

	public PersonalLetter getPl() {
		return pl;
	}

	public void setPl(PersonalLetter pl) {
		this.pl = pl;
	}

}
