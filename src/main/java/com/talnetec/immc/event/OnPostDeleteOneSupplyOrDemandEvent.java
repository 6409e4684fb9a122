/*
 * Event object carrying one SupplyDemand to subscribers, given at construction and replaceable
 * through the setter.
 */
package com.talnetec.immc.event;

import com.talnetec.immc.model.SupplyDemand;

public class OnPostDeleteOneSupplyOrDemandEvent {

	private SupplyDemand sd;
	
	public OnPostDeleteOneSupplyOrDemandEvent(SupplyDemand sd) {
		this.sd = sd;
	}

	public SupplyDemand getSd() {
		return sd;
	}

	public void setSd(SupplyDemand sd) {
		this.sd = sd;
	}
	
	
	
}
