/*
 * Calls the elective endpoints. The outline, add and delete calls use signed GET URLs, while the
 * course list is a POST whose result object's "classes" array is read. Each reply is mapped with
 * Gson. The list methods declare List<BaseModel> but are filled with ElectiveOutLine or
 * ElectiveCourse items through the type token.
 */
package com.talnetec.immc.ui.home.app.education.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourse;
import com.talnetec.immc.ui.home.app.education.model.ElectiveOutLine;

import java.util.List;

public class ElectiveBiz extends EducationBiz {
	private static final String MODULE_NAME = "elective/";

	public static List<BaseModel> getOutLine() throws BizFailure, ZYException {

		JsonElement je = get(buildGetUrl(MODULE_NAME, "outline-list"));
		return new GsonBuilder().create().fromJson(je,
				new TypeToken<List<ElectiveOutLine>>() {
				}.getType());
	}
	
	public static List<BaseModel> getCourseList(String courseCategoryCode,String periodId)throws BizFailure, ZYException{
		// If the result is not a JSON object, getAsJsonObject throws an unchecked
		// IllegalStateException that escapes this method.
		JsonElement je = post(MODULE_NAME, "available-list", "courseCategoryCode",
				courseCategoryCode,"periodId",periodId).getAsJsonObject().get("classes");
		return new GsonBuilder().create().fromJson(je,
				new TypeToken<List<ElectiveCourse>>() {
				}.getType());
	}
	
	public static ElectiveCourse add(String classeId) throws BizFailure, ZYException{
		JsonElement je = get(buildGetUrl(MODULE_NAME, "add","classeId",classeId));
		return new GsonBuilder().create().fromJson(je, ElectiveCourse.class);
	}
	
	public static ElectiveCourse delete(String electiveId) throws BizFailure, ZYException{
		// The id travels under the query key "id", both in the URL and in its signature.
		JsonElement je = get(buildGetUrl(MODULE_NAME, "delete","id",electiveId));
		return new GsonBuilder().create().fromJson(je, ElectiveCourse.class);
	}
}
