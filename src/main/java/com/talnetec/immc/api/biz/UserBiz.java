/*
 * Wraps the user endpoints of the "UserApi" module as static calls. Each method passes its
 * parameters as alternating name/value arguments to the inherited request, doRequest or upload
 * helpers, then turns the returned JsonElement into a model with Gson. getUserInfo alone sends
 * access_token explicitly, and it moves the official organization to the front of the user's list.
 * The detail overloads all funnel into detail(int, String), where 0 and null mean "not given".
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
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Headline;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.UserDetail;
import com.talnetec.immc.model.ZyApp;

import java.io.File;
import java.util.List;

public class UserBiz extends BaseBiz {
	public static final String MODULE_USER = "UserApi";

	public static User getUserInfo(String accessToken) throws BizFailure,
			ZYException {
		JsonElement jo = doRequest(null, false,
				buildRequestUrl(MODULE_USER, "user_info"), null, "access_token",
				accessToken);
		Gson gson = new GsonBuilder().serializeNulls().create();
		User user = gson.fromJson(jo, User.class);
		// Organizations may be missing from the response; a null list skips the reordering, and an
		// empty list simply finds no match.
		List<Organization> orgs=user.getOrganizations();
		
		if(orgs!=null){
			Organization officalOrg=new Organization();
			officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);
			// indexOf compares with Organization.equals, so this probe, which carries only the
			// official id, finds the entry only through how that equals treats the id.
			int index=orgs.indexOf(officalOrg);
			
			//如果列表中存在官方组织，则将其排在第一
			if(index!=-1){
				// Example: [A, B, Official] gives index 2; removing at 2 and inserting at 0 yields
				// [Official, A, B]. remove(int) is the positional overload, and the list must be
				// mutable, which Gson's default ArrayList is.
				Organization matchedOrg=orgs.get(index);
				orgs.remove(index);
				orgs.add(0, matchedOrg);
			}
		}
		
		return user;
	}
	
	public static void bindClientForPush(String clientId) throws BizFailure, ZYException{
		request(MODULE_USER, "bindClient", "client_id", clientId);
	}
	
	public static UserDetail detail() throws BizFailure, ZYException {
		return detail(0, null);
	}
	
	public static UserDetail detail(int userId) throws BizFailure, ZYException {
		return detail(userId, null);
	}
	
	public static UserDetail detail(String code) throws BizFailure, ZYException{
		return detail(0, code);
	}
	
	/**
	 * userId takes priority over code: detail(5, "x") sends only user_id=5, detail(0, "x") sends
	 * code=x, and detail(0, null), which detail() uses, sends no parameters at all.
	 */
	public static UserDetail detail(int userId, String code)
			throws BizFailure, ZYException {
		JsonElement jo=null;
		
		if (userId == 0 && code == null) {
			jo = request(MODULE_USER, "detail");
		} else {
			if (userId != 0) {
				jo = request(MODULE_USER, "detail", "user_id", userId);
			}else{
				jo = request(MODULE_USER, "detail", "code", code);
			}
		}
		Gson gson = new GsonBuilder().serializeNulls().create();
		UserDetail user = gson.fromJson(jo,
				UserDetail.class);
		return user;
	}
	
	public static NewMessageCount countNew(int orgId, int sinceId) throws BizFailure, ZYException {
		JsonElement jo = request(MODULE_USER, "countNew",
				"company_id", orgId, "since_id", sinceId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		NewMessageCount newMsgcount = gson.fromJson(jo, NewMessageCount.class);
		return newMsgcount;
	}
	
	/**
	 * Calls the same countNew endpoint with company_id and since_id pinned to 0; only
	 * all_weibo_since_id carries a caller value.
	 */
	public static NewMessageCount countNew(String allWeiboSinceId) throws BizFailure, ZYException {
		JsonElement jo = request(MODULE_USER, "countNew",
				"company_id", 0, "since_id", 0, "all_weibo_since_id", allWeiboSinceId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		NewMessageCount newMsgcount = gson.fromJson(jo, NewMessageCount.class);
		return newMsgcount;
	}
	
	/**
	 * Sends the whole profile in one call; a null user name, email or mood becomes an empty
	 * string, while the other fields go through as they are.
	 */
	public static void update(User user) throws BizFailure, ZYException {
		request(MODULE_USER, "update", "user_name",
				user.getUserName() == null ? "" : user.getUserName(), 
				"email",
				user.getEmail() == null ? "" : user.getEmail(),
				"sex", user.getSex(), "province",
				user.getProvince(), "city", user.getCity(), "mood",
				user.getMood() == null ? "" : user.getMood(), "birthday",
				user.getBirthday(), "zdybh", user.getInstructorCode(),
				"zdy", user.getInstructorName(), 
				"bzrbh", user.getHeadTeacherCode(),
				"bzr", user.getHeadTeacherName());
	}
	
	/**
	 * The picture is compressed to a byte array first and sent under the form field Filedata; the
	 * response element is returned as a string.
	 */
	public static String updateFace(File file) throws BizFailure, ZYException {
		String url = buildRequestUrl(MODULE_USER, "updateFace");
		FormFile formFile = new FormFile(Compress.compressPictureToByteArray(
				App.getAppContext(), file), file.getName(), "Filedata");
		JsonElement jo = upload(url, formFile);
		return jo.getAsString();
	}
	
	public static List<ZyApp> getAllUserApps() throws BizFailure, ZYException{
		// The current user's code is the only parameter, so App.getCurrentUser() must return a
		// user before this is called.
		JsonElement jo=request(MODULE_USER, "getUserApps", "code", App.getCurrentUser().getCode());
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<ZyApp> apps=gson.fromJson(jo, new TypeToken<List<ZyApp>>(){}.getType());
		return apps;
	}

	public static List<BaseModel> searchUser(String key) throws BizFailure,
			ZYException {
		JsonElement je = request(MODULE_USER, "Fuzzy", "content", key);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Deserialized as a list of User and returned under the wider List<BaseModel> type, which
		// generic inference allows.
		return gson.fromJson(je, new TypeToken<List<User>>() {}.getType());
	}
	
	public static List<Headline> getHeadlineInHome(int sinceId) throws BizFailure, ZYException {
		JsonElement je = request(MODULE_USER, "get_news",
				"since_id", sinceId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Headline> news = gson.fromJson(je,
				new TypeToken<List<Headline>>() {}.getType());
		return news;
	}
	
	public static void bindMobile(String mobile, String verifyCode) throws BizFailure, ZYException {
		request(MODULE_USER, "bind_mobile", "identity", mobile, "verify", verifyCode);
	}
	
	public static void setMac(String mac, String code) throws BizFailure, ZYException {
		request(MODULE_USER, "set_mac", "mac", mac, "code", code);
	}
	
	public static void qrLoginConfirm(String clientId, String timestamp) throws BizFailure, ZYException {
		request(MODULE_USER, "qrLoginConfirm", "clientId", clientId, "timestamp", timestamp);
	}
	
	public static boolean updatePassword(String newPwd) throws BizFailure, ZYException {
		Gson gson = new Gson();
		// The endpoint's result is parsed into a Boolean and unboxed as the return value.
		return gson.fromJson(request(MODULE_USER, "modifyPassword", "user_secret", newPwd), Boolean.class);
	}
}
