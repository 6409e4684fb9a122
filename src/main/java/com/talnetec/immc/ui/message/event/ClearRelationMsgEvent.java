/*
 * Mutable event carrying one OneStepRelation to subscribers; it has no logic beyond getting and
 * setting that relation.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.OneStepRelation;

public class ClearRelationMsgEvent {

	private OneStepRelation relation;

	public ClearRelationMsgEvent(OneStepRelation relation) {
		this.relation = relation;
	}

	public OneStepRelation getRelation() {
		return relation;
	}

	public void setRelation(OneStepRelation relation) {
		this.relation = relation;
	}
}
