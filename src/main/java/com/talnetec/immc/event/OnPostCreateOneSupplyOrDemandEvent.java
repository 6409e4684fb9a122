/*
 * Event object carrying one SupplyDemand to subscribers, set at construction and replaceable
 * through its setter.
 */
package com.talnetec.immc.event;

import com.talnetec.immc.model.SupplyDemand;

public class OnPostCreateOneSupplyOrDemandEvent {

	private SupplyDemand sd;
	
	public OnPostCreateOneSupplyOrDemandEvent(SupplyDemand sd) {
		this.sd = sd;
	}

	public SupplyDemand getSd() {
		return sd;
	}

	public void setSd(SupplyDemand sd) {
		this.sd = sd;
	}
	
	
}
