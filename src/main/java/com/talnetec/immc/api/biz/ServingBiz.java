/*
 * Wraps the "ServiceApi" module for service accounts: listing and fetching services, following and
 * unfollowing them, publishing messages, reading message pages, listing service types and
 * uploading pictures. Each method calls BaseBiz.request with an action and key/value pairs and
 * maps the JSON with Gson. Every list of service messages goes through constructServingMessage so
 * that TypeData fields are always read by TypeDataDeserializer. The class keeps no state between
 * calls.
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
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.model.ServingType;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;
import com.talnetec.immc.ui.model.AddedAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServingBiz extends BaseBiz {
	public final static String MODULE_SERVING = "ServiceApi";
	
	public static List<BaseModel> retrieveServings(int userId, boolean all, int maxId, String key, int count, String appId, String forType) throws BizFailure, ZYException {
		// The app id goes as a request header, the boolean becomes "all" 1 or 0, "is_cloud" is
		// always 0, and a null forType is sent as an empty string.
		JsonElement element = request(MODULE_SERVING, "ReadServiceList", buildeHeader("app-id", appId), "user_id", userId, "all" , all ? 1 : 0, "max_id", maxId, "service_name", key, "count", count, "is_cloud", 0, "for_type", forType == null ? "" : forType);
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<Serving> servings = (List<Serving>) gson.fromJson(element, new TypeToken<List<Serving>>() {
        }.getType());

        List<BaseModel> models = new ArrayList<BaseModel>();
        // The services are copied into a List<BaseModel> for callers that handle generic models.
        models.addAll(servings);

        return models;
	}
	
	public static Serving retrieveServingById(int servingId)throws BizFailure, ZYException {
        JsonElement element = request(MODULE_SERVING, "GetServiceInfo", "service_id", servingId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(element, Serving.class);
    }
	
	public static ServingMessage subscribe(int servingId, int userId)throws BizFailure, ZYException {
		JsonElement element = request(MODULE_SERVING, "DoFollow", "service_id", servingId, "user_id", userId);
        String json = element.toString();
        try {
			JSONObject jo = new JSONObject(json);
			// "service_message" is read as a string and parsed a second time by Gson, so the
			// server sends it as text.
			ServingMessage sm = new Gson().fromJson(jo.getString("service_message"), ServingMessage.class);
			return sm;
		} catch(JSONException e) {
			// A missing key here becomes BizFailure, not ZYException as in the other parsers.
			throw new BizFailure();
		}
	}
	
	public static boolean unSubscribe(int servingId, int userId)throws BizFailure, ZYException {
		JsonElement element = request(MODULE_SERVING, "CancelFollow", "service_id", servingId, "user_id", userId);
		// The reply must be a primitive Gson can turn into a boolean; any other shape makes
		// getAsBoolean throw.
		return element.getAsBoolean();
	}
	
	public static List<ServingMessage> publish(int servingId, int servingOrgId, String content, String pic)
			throws BizFailure, ZYException {
		// pic is passed through as given; uploadPicture returns the raw JSON text of an upload.
		JsonElement result = request(MODULE_SERVING, "PublishInfo", "service_id", servingId, "service_company_id", servingOrgId, "content", content, "pic", pic);
		return constructServingMessage(result);
	}
	
	public static List<ServingMessage> publishByKeyword(int servingId, int servingOrgId, String keyword)
			throws BizFailure, ZYException {
		// The keyword is sent under "content", the same key that publish uses for message text.
		JsonElement result = request(MODULE_SERVING, "PublishKeyword", "service_id", servingId, "service_company_id", servingOrgId, "content", keyword);
		return constructServingMessage(result);
	}
	
	public static List<ServingMessage> retrieveMessages(int servingId, int maxId) throws BizFailure, ZYException {
		JsonElement element;
		
		// A maxId of -1 leaves out "max_id" entirely, which requests the first page; any other
		// value is sent as given, and both requests ask for 20 messages.
		if(maxId == -1) {
			element = request(MODULE_SERVING, "GetServiceMessage", "service_id", servingId, "count", 20);
		} else {
			element = request(MODULE_SERVING, "GetServiceMessage", "service_id", servingId, "max_id", maxId, "count", 20);

		}
		
		return constructServingMessage(element);
	}
	
	public static List<ServingType> getAllServingType() throws BizFailure, ZYException {

		JsonElement je = request(MODULE_SERVING, "readServiceTypeList");
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(je, new TypeToken<List<ServingType>>() {
		}.getType());
	}

	private static List<ServingMessage> constructServingMessage(JsonElement element) throws ZYException {
		// TypeData cannot be mapped field by field, so its own deserializer is registered before
		// the list is parsed.
		Gson gson = new GsonBuilder().registerTypeAdapter(TypeData.class, new TypeDataDeserializer()).serializeNulls().create();
		return gson.fromJson(element, new TypeToken<List<ServingMessage>>() {
		}.getType());
	}

    public static AddedAttachment uploadPic(File file) throws BizFailure, ZYException {
        String url = buildRequestUrl(MODULE_SERVING, "upload");
        FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), file), file.getName(), "pic");
        JsonElement element = upload(url, formFile);
        // Both upload methods post the same compressed "pic" form; this one pairs the raw JSON
        // reply with the local file, and uploadPicture returns only the JSON text.
        return new AddedAttachment(element.toString(), file);
    }
    
    public static String uploadPicture(File file) throws BizFailure, ZYException {
        String url = buildRequestUrl(MODULE_SERVING, "upload");
        FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), file), file.getName(), "pic");
        JsonElement element = upload(url, formFile);
        return element.toString();
    }
}
