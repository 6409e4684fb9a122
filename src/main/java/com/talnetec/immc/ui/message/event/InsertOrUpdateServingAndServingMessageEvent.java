/*
 * Event carrying a Serving, its messages and a params-changed flag, with no ExtraAction. The flag
 * is false unless setServingParamsHasChanged is called, and that setter returns this so it can
 * follow the two-argument constructor. The no-argument constructor leaves the serving and the list
 * null.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;

import java.util.List;

public class InsertOrUpdateServingAndServingMessageEvent {

	private boolean servingParamsHasChanged;

	private Serving serving;
	private List<ServingMessage> servingMessageList;

	public InsertOrUpdateServingAndServingMessageEvent() {

	}

	public InsertOrUpdateServingAndServingMessageEvent(Serving serving,
			List<ServingMessage> servingMessageList) {
		this.serving = serving;
		this.servingMessageList = servingMessageList;
	}

	public Serving getServing() {
		return serving;
	}

	public void setServing(Serving serving) {
		this.serving = serving;
	}

	public List<ServingMessage> getServingMessageList() {
		return servingMessageList;
	}

	public void setServingMessageList(List<ServingMessage> servingMessageList) {
		this.servingMessageList = servingMessageList;
	}

	public boolean isServingParamsHasChanged() {
		return servingParamsHasChanged;
	}

	public InsertOrUpdateServingAndServingMessageEvent setServingParamsHasChanged(
			boolean servingParamsHasChanged) {
		this.servingParamsHasChanged = servingParamsHasChanged;
		return this;
	}
}
