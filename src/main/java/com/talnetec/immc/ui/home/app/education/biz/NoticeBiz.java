/*
 * Fetches elective-type notices. The list is a single POST page asking for up to 10000 items, and
 * a detail is a signed GET by id; both map the result with Gson.
 */
package com.talnetec.immc.ui.home.app.education.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.education.model.ChooseCourseNotice;

import java.util.List;

public class NoticeBiz extends EducationBiz {
	private static final String MODULE_NAME = "notice/";

	public static List<BaseModel> getNoticeList() throws BizFailure, ZYException {
		JsonElement je = post(MODULE_NAME, "list","page",1,"start",0,"limit",10000,"type","elective");
		return new GsonBuilder().create().fromJson(je,
				new TypeToken<List<ChooseCourseNotice>>() {
				}.getType());
	}
	
	public static ChooseCourseNotice getNoticeDetail(long noticeId) throws BizFailure, ZYException{
		// The long id is written in decimal into both the signature and the query; for example, id
		// 7 gives "&id=7".
		JsonElement je = get(buildGetUrl(MODULE_NAME, "get","id",noticeId));
		return new GsonBuilder().create().fromJson(je,ChooseCourseNotice.class);
	}
}
