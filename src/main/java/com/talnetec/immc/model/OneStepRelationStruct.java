/*
 * Pairs the follow state of the person who forwarded something with that person's message data.
 * The state is read from the JSON key "one_step_relation", and the message has no explicit JSON
 * name.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 别人转发另外一人的关注结构体，用来得到信息的角色。。。
 * 
 * 
 */
public class OneStepRelationStruct {

	// 转发人关注状态
	@SerializedName("one_step_relation")
	private OneStepRelation realtion;

	// 转发人信息
	private OneStepRelationMessage message;

	public OneStepRelation getRealtion() {
		return realtion;
	}

	public void setRealtion(OneStepRelation realtion) {
		this.realtion = realtion;
	}

	public OneStepRelationMessage getMessage() {
		return message;
	}

	public void setMessage(OneStepRelationMessage message) {
		this.message = message;
	}

}
