/*
 * Calls the CourseApi service-account actions: it lists or searches accounts, loads one account,
 * follows and unfollows, publishes text or a keyword, pages through messages and uploads
 * compressed pictures. Each method makes one call to the inherited request or upload helper,
 * passing a module name, an action name and alternating key/value parameters, and then maps the
 * returned JsonElement to models with Gson. The three message calls share one Gson setup in
 * constructServingMessage. The methods are static, and the only shared state is the module
 * constant, so they can be called in any order.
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
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;
import com.talnetec.immc.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassroomBiz extends BaseBiz {
	/**
	 * Module name given as the first argument to every request in this class, and to
	 * buildRequestUrl for the upload URL.
	 */
	public static final String MODULE_SERVING = "CourseApi";

	public static List<BaseModel> retrieveServings(int userId, boolean all, int maxId,
			String key, int count, String appId) throws BizFailure, ZYException {// 获取服务号列表

		// Unlike the other calls, this one sends an app-id header and passes the parameters as an
		// Object array of alternating keys and values. The all flag is sent as 1 or 0, key is sent
		// as service_name, and is_cloud is fixed at 0.
		JsonElement je = request(MODULE_SERVING, "ReadServiceList", buildeHeader("app-id", appId), new Object[] { "user_id",
				userId, "all", all == true ? 1 : 0, "max_id", maxId, "service_name", key, "count",
				count, "is_cloud", 0 });

		// serializeNulls only changes how Gson writes JSON, so parsing here behaves as it would
		// with a default Gson.
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Classroom> servings = gson.fromJson(je, new TypeToken<List<Classroom>>() {
		}.getType());

		// 调用接口作用于不同类型的List
		List<BaseModel> models = new ArrayList<BaseModel>();
		models.addAll(servings);

		return models;
	}

	public static Classroom retrieveServingById(int servingId) throws BizFailure,// 根据Id获取服务号信息
			ZYException {
		JsonElement je = request(MODULE_SERVING, "GetServiceInfo", "service_id", servingId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		Classroom serving = gson.fromJson(je, Classroom.class);
		return serving;
	}

	public static ClassroomMessage subscribe(int servingId, int userId)// 根据服务号Id和用户Id接入服务号，返回ClassroomMessage信息
			throws BizFailure, ZYException {
		JsonElement je = request(MODULE_SERVING, "DoFollow", "service_id", servingId, "user_id",
				userId);
		String json = je.toString();
		try {
			// The response is turned back into text so org.json can read it. If the
			// service_message field is missing, getString throws, and the JSONException comes out
			// as BizFailure. Gson then parses that field's text into the message.
			JSONObject jo = new JSONObject(json);
			ClassroomMessage sm = new Gson().fromJson(jo.getString("service_message"),
					ClassroomMessage.class);
			return sm;
		} catch (JSONException e) {
			throw new BizFailure();
		}
	}

	public static boolean unSubscribe(int servingId, int userId)// 根据服务号Id和用户Id断开服务号
			throws BizFailure, ZYException {
		JsonElement je = request(MODULE_SERVING, "CancelFollow", "service_id", servingId, "user_id",
				userId);
		return je.getAsBoolean();
	}

	public static List<ClassroomMessage> publish(int servingId, int servingOrgId, String content,// 自定义菜单发布信息
			String pic) throws BizFailure, ZYException {
		JsonElement result = request(MODULE_SERVING, "PublishInfo", "service_id", servingId,
				"service_company_id", servingOrgId, "content", content, "pic", pic);
		return constructServingMessage(result);
	}

	public static List<ClassroomMessage> publishByKeyword(int servingId, int servingOrgId,// 根据用户发送的内容服务端返回信息
			String keyword) throws BizFailure, ZYException {
		JsonElement result = request(MODULE_SERVING, "PublishKeyword", "service_id", servingId,
				"service_company_id", servingOrgId, "content", keyword);
		return constructServingMessage(result);
	}

	public static List<ClassroomMessage> retrieveMessages(int servingId, int maxId)// 获取服务号消息，maxId为-1时从最新开始
			throws BizFailure, ZYException {
		JsonElement je;
		// Any value other than -1, including 0, is sent as max_id. Both branches ask for pages of
		// 20.
		if (maxId == -1) {
			je = request(MODULE_SERVING, "GetServiceMessage", "service_id", servingId, "count", 20);
		} else {
			je = request(MODULE_SERVING, "GetServiceMessage", "service_id", servingId, "max_id",
					maxId, "count", 20);
		}
		return constructServingMessage(je);
	}

	/**
	 * Used by publish, publishByKeyword and retrieveMessages. The registered TypeDataDeserializer
	 * builds every TypeData field inside each message, in place of Gson's default reflection.
	 */
	private static List<ClassroomMessage> constructServingMessage(JsonElement element)
			throws ZYException {
		Gson gson = new GsonBuilder().registerTypeAdapter(TypeData.class, new TypeDataDeserializer())
				.serializeNulls().create();
		return gson.fromJson(element, new TypeToken<List<ClassroomMessage>>() {
		}.getType());
	}

	// 服务号-传图片到服务号
	public static AddedAttachment uploadPic(File file) throws BizFailure, ZYException {
		String url = buildRequestUrl(MODULE_SERVING, "upload");
		// 压缩文件
		FormFile formFile = new FormFile(
				Compress
						.compressPictureToByteArray(
								App.getAppContext(), file),
				file.getName(), "pic");
		// The picture is compressed into a byte array before upload and sent as the form field pic
		// under the original file name.
		JsonElement element = upload(url, formFile);
		// Pairs the raw JSON text of the response with the local file.
		return new AddedAttachment(element.toString(), file);
	}

	/**
	 * Does the same compressed upload to the upload action as uploadPic, but returns only the
	 * response's JSON text.
	 */
	public static String uploadPicture(File file) throws BizFailure, ZYException {
		String url = buildRequestUrl(MODULE_SERVING, "upload");

		// 压缩后上传文件
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(
				App.getAppContext(), file), file.getName(), "pic");

		JsonElement element = upload(url, formFile);
		return element.toString();
	}

}
