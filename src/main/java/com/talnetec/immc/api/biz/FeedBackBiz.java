/*
 * Sends the user's feedback text to the IdeaApi addIdea action and ignores what comes back.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

public class FeedBackBiz extends BaseBiz {
	public final static String MODULE_FEEDBACK = "IdeaApi";

	public static void addIdea(String content) throws BizFailure, ZYException {
		request(MODULE_FEEDBACK, "addIdea", "content", content);
	}
}
