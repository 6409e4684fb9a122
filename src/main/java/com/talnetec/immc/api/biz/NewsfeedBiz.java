/*
 * Holds URL building and a response shape for the Article module of a separate newsfeed service.
 */
package com.talnetec.immc.api.biz;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;

import java.util.List;

public class NewsfeedBiz extends BaseBiz {

	public static final String MODULE_NAME = "Article";

	/**
	 * For example, buildUrl("list") yields AppConfig.NEWSFEED_MODULE_URL followed by
	 * index.php/Api/Article/list.
	 */
	private static final String buildUrl(String method) {
		String url = String.format("index.php/Api/%s/%s", MODULE_NAME, method);
		return AppConfig.NEWSFEED_MODULE_URL + url;
	}

	/**
	 * Maps the generals and headlines arrays of a response to two Newsfeed lists.
	 */
	private static class NewsfeedStruct {
		@SerializedName("generals")
		private List<Newsfeed> generalList;

		@SerializedName("headlines")
		private List<Newsfeed> headerListList;
	}
	
}
