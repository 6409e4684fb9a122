/*
 * Roll-call student record filled by Gson. Every field except face has a setter, so status, name,
 * id and cardId can all change after parsing. id and card_id are kept as strings, not numbers.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 点名中的学生。status：-1 未点，0 到，1 缺勤
 */
public class Student extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("face")
	private String face;

	@SerializedName("status")
	private int status;

	@SerializedName("card_id")
	private String cardId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}
