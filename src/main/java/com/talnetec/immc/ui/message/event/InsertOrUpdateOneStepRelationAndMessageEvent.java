/*
 * Event pairing a OneStepRelation with one OneStepRelationMessage. The only constructor takes
 * both, and extraAction stays null until setExtraAction is called. setExtraAction returns this so
 * it can be chained onto the constructor.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;

public class InsertOrUpdateOneStepRelationAndMessageEvent {

	private OneStepRelation relation;
	private OneStepRelationMessage message;
	private ExtraAction extraAction;

	public InsertOrUpdateOneStepRelationAndMessageEvent(
			OneStepRelation relation, OneStepRelationMessage message) {
		this.relation = relation;
		this.message = message;
	}

	public OneStepRelation getRelation() {
		return relation;
	}

	public void setRelation(OneStepRelation relation) {
		this.relation = relation;
	}

	public OneStepRelationMessage getMessage() {
		return message;
	}

	public void setMessage(OneStepRelationMessage message) {
		this.message = message;
	}

	public InsertOrUpdateOneStepRelationAndMessageEvent setExtraAction(ExtraAction extraAction) {
		this.extraAction = extraAction;
		return this;
	}

	public ExtraAction getExtraAction() {
		return extraAction;
	}
}
