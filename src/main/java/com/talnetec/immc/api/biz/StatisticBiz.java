/*
 * Records an access for an app by calling the "StatisticApi" module's "logAccess" action with the
 * app id sent as an "app-id" header.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

public class StatisticBiz extends BaseBiz {
	private static final String MODULE_NAME = "StatisticApi";
	
	public static void logAccess(String appId) throws BizFailure, ZYException {
		// No body parameters are sent, and the reply is discarded.
		request(MODULE_NAME, "logAccess", buildeHeader("app-id", appId));
	}

}
