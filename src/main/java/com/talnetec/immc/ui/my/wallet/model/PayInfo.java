/*
 * Serializable payment record whose fields Gson maps to snake_case JSON keys, all held as strings,
 * including the amount. Instances come either from Gson, which fills fields directly, or from the
 * four-argument constructor, with the remaining fields filled through setters.
 */
package com.talnetec.immc.ui.my.wallet.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayInfo implements Serializable {

	 private static final long serialVersionUID = 1L;
	 
	 @SerializedName("consumption_code")
	 private String consumptionCode;
	 
	 @SerializedName("consumption_name")
	 private String consumptionName;
	 
	 /**
	  * The JSON key is consumption_money even though the field is named transactionMoney, so
	  * renaming the field changes nothing on the wire but changing the annotation does.
	  */
	 @SerializedName("consumption_money")
	 private String transactionMoney;
	 
	 /**
	  * Without SerializedName, Gson reads and writes this field under its own name, recUserCode.
	  */
	 private String recUserCode;
	 
	 @SerializedName("way_name")
	 private String wayName;
	 
	 @SerializedName("way_code")
	 private String wayCode;
	 
	 @SerializedName("terminal_code")
	 private String terminalCode;
	 
	 @SerializedName("terminal_name")
	 private String terminalName;

	public String getConsumptionCode() {
		return consumptionCode;
	}

	public void setConsumptionCode(String consumptionCode) {
		this.consumptionCode = consumptionCode;
	}

	public PayInfo() {
	}

	/**
	 * Parameter order puts recUserCode before transactionMoney, the reverse of the field order;
	 * both are strings, so a swapped call still compiles.
	 */
	public PayInfo(String consumptionCode, String consumptionName, String recUserCode,
				   String transactionMoney) {
		this.consumptionCode = consumptionCode;
		this.consumptionName = consumptionName;
		this.recUserCode = recUserCode;
		this.transactionMoney = transactionMoney;
	}

	public String getConsumptionName() {
		return consumptionName;
	}

	public void setConsumptionName(String consumptionName) {
		this.consumptionName = consumptionName;
	}

	public String getTransactionMoney() {
		return transactionMoney;
	}

	public void setTransactionMoney(String transactionMoney) {
		this.transactionMoney = transactionMoney;
	}

	public String getWayName() {
		return wayName;
	}

	public void setWayName(String wayName) {
		this.wayName = wayName;
	}

	public String getWayCode() {
		return wayCode;
	}

	public void setWayCode(String wayCode) {
		this.wayCode = wayCode;
	}

	public String getTerminalCode() {
		return terminalCode;
	}

	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public String getRecUserCode() {
		return recUserCode;
	}

	public void setRecUserCode(String recUserCode) {
		this.recUserCode = recUserCode;
	}
}
