/*
 * Wraps the "MessageApi" server module for private letters: fetching sessions, creating, replying,
 * sharing, mass sending, forwarding and withdrawing messages, and managing a group's members and
 * title. Each method calls BaseBiz.request with an action name and alternating key/value
 * parameters, then turns the returned JSON into a model. Most create and member calls return the
 * same response shape, which genPersonalLetterStruct splits into the session (PLMessage) and the
 * new message (PersonalLetter). The class holds no state of its own, so the calls need no fixed
 * order.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MassSendHistory;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetterBiz extends BaseBiz {
	private static final String MODULE_PERSONAL_LETTER = "MessageApi";

	/*
	 * @desc: 获取指定id的消息session(群组消息和点对点消息) 
	 * @param plGroupId
	 */
	public static PLMessage getPlMessageById(int plGroupId) throws BizFailure, ZYException {
		// The single id is sent under the plural key "list_ids", and the whole response object is
		// read as one PLMessage.
		String result = request(MODULE_PERSONAL_LETTER, "get_lists", "list_ids", plGroupId).toString();
		try {
			return new PLMessage(new JSONObject(result));
		} catch (JSONException e) {
			// Any JSON error, whether from bad text or from a field PLMessage needs, becomes a
			// ZYException carrying this message and the cause.
			throw new ZYException("构造返回结果是出错", e);
		}
	}
	
	/**
	 * Shared parser for create, member, title and share responses; the response must be an object
	 * holding both "message_group" and "message", and a missing key surfaces as a ZYException.
	 */
	private static PersonalLetterStruct genPersonalLetterStruct(String jsonResult) throws ZYException {
		PLMessage plm;
		PersonalLetter pl;
		try {
			JSONObject jo = new JSONObject(jsonResult);
			plm = new PLMessage(jo.getJSONObject("message_group"));
			// The true flag is passed to every PersonalLetter built in this class.
			pl = new PersonalLetter(jo.getJSONObject("message"), true);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		return new PersonalLetterStruct(plm, pl);
	}
	
	/**
	 * The type argument is not sent; only company, list and the uids string go to the server.
	 */
	public static PersonalLetterStruct addMembersForPush(int type, int orgId, int plGroupId, String uids) throws BizFailure, ZYException {
		String result = request(MODULE_PERSONAL_LETTER, "add_member_for_push", "company_id", orgId, "list_id", plGroupId, "uids", uids).toString();
		return genPersonalLetterStruct(result);
	}
	
	public static PersonalLetterStruct kickMemberForPush(int plGroupId, int uid)
			throws BizFailure, ZYException {
		String result = request(MODULE_PERSONAL_LETTER, "kick_member_for_push", "list_id", plGroupId, "uid", uid).toString();
		return genPersonalLetterStruct(result);
	}
	
	public static PersonalLetterStruct kickMemberForPush(int plGroupId, String uids)
			throws BizFailure, ZYException {
		// This overload sends the whole uids string under the same "uid" key that the int overload
		// uses.
		String result = request(MODULE_PERSONAL_LETTER, "kick_member_for_push", "list_id", plGroupId, "uid", uids).toString();
		return genPersonalLetterStruct(result);
	}
	
	public static PersonalLetterStruct modifyTitleForPush(int plGroupId, String title) throws BizFailure, ZYException {
		String result = request(MODULE_PERSONAL_LETTER, "modify_title_for_push", "list_id", plGroupId, "title", title).toString();
		return genPersonalLetterStruct(result);
	}
	
	
	public static void exitPLGroupForPush(int plGroupId) throws BizFailure, ZYException {
		// The response is discarded; only the exceptions from request tell the caller about
		// failure.
		request(MODULE_PERSONAL_LETTER, "exit_for_push", "list_id", plGroupId);
	}
	
	
	public static PersonalLetterStruct createForPush(String toUids, int orgId, String content, String picJson, String voiceJson, String cloudFileJson)throws BizFailure, ZYException {
		String result = request(MODULE_PERSONAL_LETTER, "create_for_push", "to_uid", toUids, "company_id", orgId, "content", content, "pic", picJson, "voice", voiceJson, "cloud_file", cloudFileJson).toString();
		return genPersonalLetterStruct(result);
	}
	
	public static PersonalLetterStruct createForTerminal(String content, String picJson, String voiceJson, String cloudFileJson) throws BizFailure, ZYException {
		String result = request(MODULE_PERSONAL_LETTER, "create_for_terminal", "content", content, "pic", picJson, "voice", voiceJson, "cloud_file", cloudFileJson).toString();
		return genPersonalLetterStruct(result);
	}
	
	/**
	 * 回复消息
	 * @param plMessageId	私信组id
	 * @param content		私信的内容
	 * @param picJson		图片json
	 * @param voiceJson		语音json
	 * @param cloudFileJson	文件json
	 * 
	 * @return				那条新私信
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static PersonalLetter replyForPush(int plMessageId, String content, String picJson, String voiceJson, String cloudFileJson) throws BizFailure, ZYException {
		// The key is "list_id", so plMessageId is the session id, as in the other group calls.
		String result = request(MODULE_PERSONAL_LETTER, "reply_for_push", "list_id", plMessageId, "content", content, "pic", picJson, "voice", voiceJson, "cloud_file", cloudFileJson).toString();
		try {
			JSONObject jo = new JSONObject(result);
			// Unlike the create calls, the response is the message itself and not a
			// message_group/message pair.
			return new PersonalLetter(jo, true);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	public static List<BaseModel> retrievePersonalLetters(int groupId,  int maxId) throws BizFailure, ZYException {
		// The page size is fixed at 20; maxId is passed through unchanged as "max_id".
		String result = request(MODULE_PERSONAL_LETTER, "show", "id", groupId, "max_id", maxId, "count", 20).toString();
		List<PersonalLetter> pls = constructPersonalLetters(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		// The letters are copied into a List<BaseModel> so callers that handle generic models can
		// take them.
		bms.addAll(pls);
		return bms;
	}
	
	/**
	 * A bad element is skipped rather than failing the page: for an array of 3 objects where the
	 * second lacks a field, the result holds the other 2. Only a response that is not a JSON array
	 * is logged and thrown.
	 */
	private static List<PersonalLetter> constructPersonalLetters(String result) throws ZYException{
		List<PersonalLetter> pls = new ArrayList<PersonalLetter>();
		PersonalLetter pl;
		try {
			JSONArray data = new JSONArray(result);
			for(int i = 0; i < data.length(); i++){
				try {
					pl = new PersonalLetter(data.getJSONObject(i), true);
				} catch (JSONException e) {
					//这条数据有问题
					continue;
				}
				pls.add(pl);
			}
		} catch (JSONException e1) {
			App.Logger.e("constructPersonalLetters", "constructPersonalLetters exception", e1);
			throw new ZYException(e1);
		}
		
		return pls;
	}
	
	
	public static AttachPic uploadPicture(File file) throws BizFailure, ZYException {
		String url = buildRequestUrl(MODULE_PERSONAL_LETTER, "upload");
		// The picture is compressed into a byte array before upload and posted under the form
		// field "pic".
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), file), file.getName(), "pic");
		JsonElement element = upload(url, formFile);
        // Gson maps the fields, and setJsonString keeps the raw response text on the same
        // AttachPic, which is what gets returned.
        return new GsonBuilder().create().fromJson(element, AttachPic.class).setJsonString(element.toString());
    }
	
	/**
	 * 分享一个app
	 * */
	public static PersonalLetterStruct shareApp(String toUids,
			String shareComment, AppBaseModel appModel) throws BizFailure,
			ZYException {
		// The summary is wrapped with two leading spaces: summary "X" with no comment gives "
		// 【X】", and comment "hi" gives "  【hi//X】".
		String content = appModel.getSummary();
		if (StringUtil.isEmpty(shareComment)) {
			content = "  " + "【" + content + "】";
		}else {
			content = "  " + "【" + shareComment + "//" + content + "】";
		}
		// Other app models keep relType 0 and relevancy 0; only a SupplyDemand sets them.
		int relType = 0;
		int relevancy = 0;
		if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand)appModel;
			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				// The supply or demand label is put in front of the bracketed text, and reltype is
				// 10 for SUPPLY and 11 for any other type.
				content = App.getAppContext().getString(R.string.share_one_supply) + content;
				relType = 10;
			}else {
				content = App.getAppContext().getString(R.string.share_one_demand) + content;
				relType = 11;
			}
			relevancy = sd.getId();
		}
		
		// Shares never carry attachments, so the pic and file fields are empty JSON arrays.
		String picJson = "[]";
		String fileJson = "[]";

		String result = request(MODULE_PERSONAL_LETTER, "share",
				"to_uids", toUids,
				"reltype", relType,
				"relevancy", relevancy, 
				"content", content, 
				"pic", picJson, 
				"file", fileJson).toString();
		
		return genPersonalLetterStruct(result);
	}

	/**
	 * 分享一个微博
	 */
	public static PersonalLetterStruct shareWeibo(String toUids,
			String shareComment, Weibo weibo) throws BizFailure, ZYException {
		String content = weibo.getContent();
		if (StringUtil.isEmpty(shareComment)) {
			// The text sent is the comment, or the string resource R.string.share when the comment
			// is empty, then "//", SHARE_URL and the weibo id, so the weibo's own content is not
			// included.
			content = App.getAppContext().getString(R.string.share) + "//";
		}else {
			content = shareComment+"//";
		}
		content = content + AppConfig.SHARE_URL + weibo.getWeiboId();
		
		String picJson = "[]";
		String fileJson = "[]";
		
		String sinaJson = weibo.getSinaWeiboJsonStr();
		String result;
		// "addon_type_data" is added only when the weibo has Sina JSON; otherwise this is the same
		// request as plain text sharing.
		if (sinaJson != null) {
			result = request(MODULE_PERSONAL_LETTER, "share",
					"to_uids", toUids,
					"reltype", 0, 
					"relevancy", -1, 
					"content", content, 
					"pic", picJson, 
					"file", fileJson,
					"addon_type_data", sinaJson).toString();
		}else {		
			result = request(MODULE_PERSONAL_LETTER, "share",
					"to_uids", toUids,
					"reltype", 0, 
					"relevancy", -1, 
					"content", content, 
					"pic", picJson, 
					"file", fileJson).toString();
		}
		
		return genPersonalLetterStruct(result);
	}

	/**
	 * 分享一段文字
	 */
	public static PersonalLetterStruct share(String toUids, String sharedContent)
			throws BizFailure, ZYException {
		String content = sharedContent;
		
		String picJson = "[]";
		String fileJson = "[]";

		// Plain text shares use reltype 0 and relevancy -1, the same values shareWeibo uses.
		String result = request(MODULE_PERSONAL_LETTER, "share",
				"to_uids", toUids,
				"reltype", 0, 
				"relevancy", -1, 
				"content", content, 
				"pic", picJson, 
				"file", fileJson).toString();
		
		return genPersonalLetterStruct(result);
	}

	/**
	 * @param structs	群内通讯录结构
	 * @param userIds	通讯录选中用户的id
	 * @param content	发送的短信内容
	 * @param picJson	图片json
	 * @param audioJson	音频json
	 */
	public static MassSendHistory massSend(String structs, String userIds, String content, String picJson, String audioJson) throws BizFailure, ZYException{

		// All values are in seconds: connect and write wait 15 s, and read waits 10 * 60 = 600 s,
		// so a long server-side mass send does not time out while the response is awaited.
		int DEFAULT_CONNECT_TIMEOUT = 15;
		int DEFAULT_WRITE_TIMEOUT = 15;
		int DEFAULT_READ_TIMEOUT = 10 * 60;


		OkHttpClient.Builder builder = getDefaultTrustOkHttpClientBuilder();
		OkHttpClient httpClient = builder
				.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
				.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.build();

		// This goes through the custom client rather than the default one used by the other calls;
		// the element is then read as the object holding message_group, message and type_data.
		JsonElement je = request(httpClient, true, MODULE_PERSONAL_LETTER, "create_for_group", null, "groups", structs, "to_uid", userIds, "content", content, "pic", picJson, "voice", audioJson);
		/*
			{
				"success":true,
				"return":{
					"message_group":{
						"id":17,
						"group_number":1,
						"title":"",
						"sender_uid":1,
						"cr_time":1445930426
					},
					"message":{
						"id":33,
						"group_id":17,
						"uid":1,
						"content":"给大家补贴一个社交按钮吧",
						"cr_time":1445930427,
						"message_type":2,
						"message":{
							"role_name":null,
							"role_id":null,
							"avatar":"5411"
						},
						"delete_stamp_user_id":null,
						"is_in_current_user_last_message":0,
						"pic":[
						],
						"voice":[],
						"cloud_file":[]
					},
					"type_data":"{\"custom_name\":null,\"custom_number\":null,\"custom_init\":0,\"is_cache\":false}"
				}
			}
		*/

		Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusion.instance).create();
		// The exclusion strategy keeps some fields out of Gson's mapping, and type_data is then
		// filled by hand below.
		MassSendHistory history = gson.fromJson(je, MassSendHistory.class);

		// type_data 在这里单独解析
		try{
			// type_data arrives as a JSON string inside the object, so it is read as text, stored,
			// and then expanded by setupTypeData.
			JSONObject data = new JSONObject(je.toString());
			String typeData = data.getString("type_data");
			history.setTypeDataJson(typeData);

			history.setupTypeData();

		} catch (JSONException e) {}

		return history;
	}

	/**
	 * 获取一个使用系统默认CA证书验证的OkHttpClient.Builder实例
	 *
	 * 注意：证书和主机名均按系统默认规则验证。
	 */
	public static OkHttpClient.Builder getDefaultTrustOkHttpClientBuilder() {
		// massSend sets its own timeouts on the builder this returns.
		return HttpUtil.getDefaultOkHttpClientBuilder();
	}

	/**
	 * 转发消息
	 * @param messageId
	 * @param userIds
	 * @param type
	 */
	public static void forwardMessage(int messageId, String userIds, String type) throws BizFailure, ZYException{
		// The keys here are camelCase ("messageId", "toUids"), unlike the snake_case keys in the
		// other actions.
		request(MODULE_PERSONAL_LETTER, "forward", "messageId", messageId, "toUids", userIds, "type", type);
	}

	/**
	 * 撤回消息
	 * */
	public static void withdrawMessage(int messageId) throws BizFailure, ZYException{
		request(MODULE_PERSONAL_LETTER, "withdrawMessage", "message_id", messageId);
	}
}
