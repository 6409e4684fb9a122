/*
 * Event whose construction itself marks the local cache as logged out.
 */
package com.talnetec.immc.event;

import com.talnetec.immc.local.AppLocalCache;

public class OnPostLogoutEvent {

	public OnPostLogoutEvent() {
		AppLocalCache.setLogout();
	}
	
}
