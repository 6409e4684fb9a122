/*
 * Static wrappers for the meeting/service API module: listing and reading services, following and
 * unfollowing them, publishing and reading service messages, uploading pictures, joining or
 * leaving activities and managing sign-in. Every call passes through the inherited request.
 * Message lists from publish, publishByKeyword and retrieveMessages all go through
 * constructServingMessage, so they are parsed with the same TypeData-aware Gson.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;
import com.talnetec.immc.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingBiz extends BaseBiz {

	public static final String MODULE_SERVING = "MeetingApi";

	/**
	 * 获取服务列表
	 * 
	 * @param userId
	 * @param all
	 * @param maxId
	 * @param key
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<BaseModel> retrieveServings(int userId, boolean all,
			int maxId, String key, int count, int type, String appId)
			throws BizFailure, ZYException {
		// The app-id header comes before the pairs; all becomes 1 or 0, key filters by
		// service_name, and count and type come from the caller instead of the fixed 20 used
		// elsewhere in this class.
		JsonElement element = request(MODULE_SERVING, "ReadServiceList",
				buildeHeader("app-id", appId), "user_id", userId, "all"
						, all ? 1 : 0, "max_id", maxId, "service_name", key, "count"
						, count, "type", type);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Meeting> servings = gson.fromJson(element,
				new TypeToken<List<Meeting>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		models.addAll(servings);
		return models;
	}

	/**
	 * 获取某个服务的信息
	 * 
	 * @param servingId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static Meeting retrieveServingById(int servingId) throws BizFailure,
			ZYException {
		JsonElement element = request(MODULE_SERVING, "GetServiceInfo",
				"service_id", servingId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, Meeting.class);
	}

	/**
	 * 关注一个服务号
	 * 
	 * @param servingId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static MeetingMessage subscribe(int servingId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_SERVING, "DoFollow", "service_id",
				servingId, "user_id", userId);
		// The response is turned into text and read with org.json so the service_message field can
		// be pulled out and given to Gson as its own JSON text; a missing field raises
		// JSONException, reported as BizFailure rather than ZYException.
		String json = element.toString();
		try {
			JSONObject jo = new JSONObject(json);
			MeetingMessage sm = new Gson().fromJson(
					jo.getString("service_message"), MeetingMessage.class);
			return sm;
		} catch (JSONException e) {
			throw new BizFailure();
		}
	}

	/**
	 * 取消关注一个服务号
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static boolean unSubscribe(int servingId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_SERVING, "CancelFollow",
				"service_id", servingId, "user_id", userId);
		// getAsBoolean needs the response to be a single boolean value.
		return element.getAsBoolean();
	}

	/**
	 * 发布信息
	 * 
	 * @param content
	 * @param pic
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<MeetingMessage> publish(int servingId, int servingOrgId,
			String content, String pic) throws BizFailure, ZYException {
		// Publishing returns the resulting messages as a list, parsed the same way as the message
		// history.
		JsonElement result = request(MODULE_SERVING, "PublishInfo",
				"service_id", servingId, "service_company_id", servingOrgId,
				"content", content, "pic", pic);
		return constructServingMessage(result);
	}

	/**
	 * 发布信息（针对关键词）
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<MeetingMessage> publishByKeyword(int servingId,
			int servingOrgId, String keyword) throws BizFailure, ZYException {
		// The keyword travels in the content field, the same key free-text publish uses.
		JsonElement result = request(MODULE_SERVING, "PublishKeyword",
				"service_id", servingId, "service_company_id", servingOrgId,
				"content", keyword);
		return constructServingMessage(result);
	}

	/**
	 * 获取该服务消息历史列表
	 * 
	 * @param servingId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<MeetingMessage> retrieveMessages(int servingId, int maxId)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_SERVING, "GetServiceMessage",
				"service_id", servingId, "max_id", maxId, "count", 20);
		return constructServingMessage(element);
	}

	/**
	 * Registers TypeDataDeserializer so TypeData fields inside each MeetingMessage use the custom
	 * reader, the same setup as GsonFactory.genTypeDataGson.
	 */
	private static List<MeetingMessage> constructServingMessage(
			JsonElement element) throws ZYException {
		Gson gson = new GsonBuilder().registerTypeAdapter(TypeData.class,
				new TypeDataDeserializer()).serializeNulls().create();
		return gson.fromJson(element, new TypeToken<List<MeetingMessage>>() {
		}.getType());
	}

	/**
	 * Returns the raw response JSON text together with the original File in an AddedAttachment;
	 * unlike LiveBiz.uploadPic, no company_id is sent.
	 */
	public static AddedAttachment uploadPic(File file) throws BizFailure,
			ZYException {
		String url = buildRequestUrl(MODULE_SERVING, "upload");

		FormFile formFile = new FormFile(Compress
				.compressPictureToByteArray(App.getAppContext(), file),
				file.getName(), "pic");
		JsonElement element = upload(url, formFile);
		return new AddedAttachment(element.toString(), file);
	}

	/**
	 * Same upload as uploadPic but returns only the response text; toString keeps JSON form, so a
	 * string response keeps its quotes.
	 */
	public static String uploadPicture(File file) throws BizFailure,
			ZYException {
		String url = buildRequestUrl(MODULE_SERVING, "upload");

		FormFile formFile = new FormFile(Compress
				.compressPictureToByteArray(App.getAppContext(), file),
				file.getName(), "pic");
		JsonElement element = upload(url, formFile);
		return element.toString();
	}

	/**
	 * Takes the service ID as a String, while join and unJoin take an int.
	 */
	public static void signIn(String servingId) throws BizFailure, ZYException {
		request(MODULE_SERVING, "SignIn", "service_id", servingId);
	}
	

	/**
	 * 参加会议or活动or培训
	 * @param serviceId
	 */
	public static void join(int serviceId)  throws BizFailure,ZYException{
		request(MODULE_SERVING, "join_activity", "service_id", serviceId);
	}
	
	/**
	 * 退出会议or活动or培训
	 * @param serviceId
	 * @param reason 退出原因
	 */
	public static void unJoin(int serviceId,String reason) throws BizFailure,ZYException{
		// The reason for leaving is sent along with the service ID.
		request(MODULE_SERVING, "exit_activity", "service_id", serviceId,"reason",reason);
	}
	
	/**
	 * 获取列表及签到状态
	 * @param servingId
	 * @return
	 */
	public static List<Employee> getServingMembersWithStatus(int servingId)  throws BizFailure,
	ZYException {
		// The response list is mapped to Employee objects.
		JsonElement je = request(MODULE_SERVING, "GetPersons", "service_id", servingId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(je, new TypeToken<List<Employee>>() {
		}.getType());
	}
	
	public static boolean modifySignStatus(int servingId,int uid,int type)
			throws BizFailure, ZYException {
		// type selects the sign-in change for user uid, and the result is read as a single
		// boolean.
		return request(MODULE_SERVING, "ManageSignIn", "service_id", servingId, "user_id", uid, "type", type).getAsBoolean();
	}

}
