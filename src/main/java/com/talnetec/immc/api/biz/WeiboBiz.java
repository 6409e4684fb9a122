/*
 * Client calls for the "StatusesApi" module of the remote service: publishing and syncing posts,
 * timelines, search, topics, contacts, uploads, comments, forwards, likes and notices. Private
 * helpers send a publish or timeline call through the inherited request method and return the
 * response as JSON text. Public methods turn responses into Weibo, Comment, Topic and other
 * models, either through org.json objects or through Gson. Paging uses max_id, where zero or less
 * asks for the first page, or an explicit page number. Many calls take the organisation from the
 * current user's default org id held by App.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.CTResult;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Department;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.FreshmanNotice;
import com.talnetec.immc.model.LikedWeibo;
import com.talnetec.immc.model.MyAppComment;
import com.talnetec.immc.model.MyWeiboComment;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.SysNotice;
import com.talnetec.immc.model.Topic;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboLikedUser;
import com.talnetec.immc.ui.model.AddedAttachment;
import com.talnetec.immc.ui.model.NoticeItem;
import com.talnetec.immc.util.audio.ZYAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static methods; every call builds its own request from its arguments, so
 * methods can be called in any order.
 */
public class WeiboBiz extends BaseBiz {

	/**
	 * Module name passed first to every request and to buildRequestUrl for uploads.
	 */
	private static final String MODULE_WEIBO = "StatusesApi";
	
	/**
	 * Sends a publish call with every attachment kind as alternating name/value arguments and
	 * returns the raw response text; any exception while turning the element into text, such as a
	 * null element, becomes a plain ZYException.
	 */
	private static String pw(String orgId, String content, String imgList, String attachments, String voiceAttachments, 
			String audioAttachments, String videoAttachments, String cloudAttachments, int relType) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id", orgId,
				"content", content, "reltype", relType, "pic", imgList,
				"file", attachments, "voice", voiceAttachments,
				"audio", audioAttachments, "video", videoAttachments, "cloud_file", cloudAttachments);
		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Group publish variant: adds relevancy set to the group id and a fixed relprivacy of 1, and
	 * sends only pic and file attachments.
	 */
	private static String pw(String orgId, String content, String imgList, String attachments, int relType,
			String group) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id", orgId,
				"content", content, "reltype", relType, "relevancy", group, "relprivacy", 1,
				"pic", imgList, "file", attachments);
		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Publish variant that forwards third-party addon data as addon_type_data alongside pic and
	 * file.
	 */
	private static String pwWithSina(String orgId, String content, String imgList, String attachments, int relType,
			String thirdAddon) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id", orgId,
				"content", content, "reltype", relType,
				"pic", imgList, "file", attachments,
				"addon_type_data",thirdAddon);
		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Calls publish_sync, where orgIds may name several organisations; a relevancy of -1 means the
	 * relevancy key is left out entirely, so the 4-argument publishSync passes -1 and sends no
	 * relevancy.
	 */
	private static String pSync(String orgIds, String content, String imgList, String attachments, int relType, int relevancy) throws BizFailure, ZYException {
		JsonElement element;
		if (relevancy != -1) {
			element =  request(MODULE_WEIBO, "publish_sync", "company_id", orgIds,
					"content", content, "reltype", relType,
					"pic", imgList, "file", attachments, "relevancy", relevancy);
		}else {
			element =  request(MODULE_WEIBO, "publish_sync", "company_id", orgIds,
					"content", content, "reltype", relType,
					"pic", imgList, "file", attachments);
		}
		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Combines the group variant (relevancy plus relprivacy 1) with addon_type_data.
	 */
	private static String pgwWithSina(String orgId, String content, String imgList, String attachments, int relType,
			String group, String thirdAddon) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id", orgId,
				"content", content, "reltype", relType, "relevancy", group, "relprivacy", 1,
				"pic", imgList, "file", attachments,
				"addon_type_data", thirdAddon);
		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * When maxId is zero or less the first page is asked for with count; otherwise max_id is sent
	 * without count, so page size is left to the server. The app id travels as an "app-id" header
	 * built by buildeHeader.
	 */
	private static String retrieveFriendsWeibos(int orgId, int maxId, int count, int includeTop, String playId) throws BizFailure, ZYException {
		HashMap<String, Object> header = buildeHeader("app-id", playId);
		JsonElement element;
		if (maxId <= 0) {
			element = request(MODULE_WEIBO,  "friends_timeline", header,
					"company_id", orgId, "count", count, "include_top", includeTop);
		} else {
			element = request(MODULE_WEIBO,  "friends_timeline", header,
					"company_id", orgId, "max_id", maxId, "include_top", includeTop);
		}	
		return element.toString();
	}
	
	/**
	 * Same paging rule as the friends timeline but against public_timeline: maxId 0 sends count,
	 * maxId 57 sends max_id 57 instead.
	 */
	private static String retrieveWeibos(int orgId, int maxId, int count, int include_top, String playId) throws BizFailure, ZYException {
		HashMap<String, Object> header = buildeHeader("app-id", playId);
		JsonElement element;
		if (maxId <= 0) {
			element = request(MODULE_WEIBO,  "public_timeline", header,
					"company_id", orgId, "count", count, "include_top", include_top);
		} else {
			element = request(MODULE_WEIBO,  "public_timeline", header,
					"company_id", orgId, "max_id", maxId, "include_top", include_top);
		}
		return element.toString();
	}
	
	/**
	 * Publishes with reltype 0 and parses the reply into a Weibo; if the reply is not a JSON
	 * object or the Weibo constructor throws JSONException, null is returned, while BizFailure and
	 * ZYException from the request still propagate.
	 */
	public static Weibo publishWeibo(int orgId, String content,
			String imgList, String attachments, String voiceAttachments, 
			String audioAttachments, String videoAttachments, 
			String cloudAttachments) throws BizFailure, ZYException {
		Weibo w = null;
		try {
			w = new Weibo(new JSONObject(pw(String.valueOf(orgId), content, imgList,
					attachments, voiceAttachments, audioAttachments, videoAttachments, cloudAttachments, 0)));	
		} catch (JSONException e) {
		}
		return w;
	}
	/**
	 * Publishes under org "1" with reltype 8 and an empty file list "[]", passing the resume id as
	 * the relevancy group; for resumeId 42 the call sends relevancy "42" and relprivacy 1. Returns
	 * null on a reply that does not parse.
	 */
	public static Weibo publishWeibo(String content,
			String imgList, int resumeId) throws BizFailure, ZYException {
		String orgId = "1";
		String resume = String.valueOf(resumeId);
		Weibo w = null;
		try {
			w = new Weibo(new JSONObject(pw(orgId, content, imgList,
					"[]", 8,resume)));	
		} catch (JSONException e) {
		}
		return w;
	}
	
	/**
	 * Same publish call as publishWeibo, but orgIds is sent unchanged as company_id and the reply
	 * is discarded.
	 */
	public static void shareWeiboToOrgs(String orgIds, String content,
			String imgList, String attachments, String voiceAttachments, 
			String audioAttachments, String videoAttachments, 
			String cloudAttachments) throws BizFailure, ZYException {
		pw(orgIds, content, imgList,
				attachments, voiceAttachments, audioAttachments, 
				videoAttachments, cloudAttachments, 0);
	}
	
	/**
	 * Shares with third-party addon data through pwWithSina using reltype 0; the reply is
	 * discarded.
	 */
	public static void shareWeiboToOrgs(String orgId, String content,
			String imgList, String attachments, String thirdAddon) throws BizFailure, ZYException {
		pwWithSina(orgId, content, imgList, attachments, 0, thirdAddon);
	}
	
	/**
	 * Synced publish with reltype 8, an empty file list "[]" and the caller's relevancy; returns
	 * null when the reply cannot be parsed into a Weibo.
	 */
	public static Weibo publishSync(String orgIds, String content,
			String imgList, String attachments,int relevancy) throws BizFailure, ZYException {
		Weibo w = null;
		try {
			w = new Weibo(new JSONObject(pSync(orgIds, content, imgList,
					"[]", 8,relevancy)));	
		} catch (JSONException e) {
		}
		return w;
	}
	
	/**
	 * Synced publish with reltype 0 and relevancy -1, so no relevancy key is sent; null is
	 * returned on a reply that does not parse.
	 */
	public static Weibo publishSync(String orgIds, String content,
			String imgList, String attachments) throws BizFailure, ZYException {
		Weibo w = null;
		try {
			w = new Weibo(new JSONObject(pSync(orgIds, content, imgList,
					"[]", 0,-1)));	
		} catch (JSONException e) {
		}
		return w;
	}
	
	
	/**
	 * Publishes under org "1" with reltype 8 through the group variant, so relprivacy 1 is also
	 * sent; nothing is returned.
	 */
	public static void shareWeiboToGroups(String content,
			String imgList, String attachments, String cloudAttachments) throws BizFailure, ZYException {
		pw("1", content, imgList,
				attachments, 8, cloudAttachments);
	}
	
	/**
	 * Group publish under org "1" with reltype 8 that also carries third-party addon data.
	 */
	public static void shareWeiboToGroups(String content,
			String imgList, String attachments, String cloudAttachments, 
			String thirdAddon) throws BizFailure, ZYException {
		pgwWithSina("1", content, imgList,
				attachments, 8, cloudAttachments, thirdAddon);
	}

	
	/**
	 * First page of the public timeline: delegates with maxId 0, so count 20 is sent.
	 */
	public static List<BaseModel> retrieveWeibos(int include_top,String appid) throws BizFailure,
			ZYException {
		return retrieveWeibos(0, include_top,appid);
	}
	
	/**
	 * Fetches one post by id; unlike the publish methods, a reply that does not parse raises
	 * ZYException instead of yielding null.
	 */
	public static Weibo getWeiboDetail(int id) throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "show", "id", id).toString();
		try {
			JSONObject jo = new JSONObject(result);
			Weibo w = new Weibo(jo);
			return w;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Friends timeline for the current user's default org with a page size of 20, which is only
	 * sent on the first page.
	 */
	public static List<BaseModel> retrieveFriendsWeibos(int maxId, int include_top, String appid) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		String result = retrieveFriendsWeibos(orgId, maxId, 20, include_top, appid);
		return constructWeiboList(result);
	}
	
	/**
	 * Public timeline for the current user's default org; the 20 only reaches the server when
	 * maxId is zero or less.
	 */
	public static List<BaseModel> retrieveWeibos(int maxId, int include_top,String appid) throws BizFailure,
			ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		String result = retrieveWeibos(orgId, maxId, 20, include_top,appid);
		return constructWeiboList(result);
	}
	
	
	/**
	 * Marks a card post read by sending its id as weibo_id.
	 */
	public static void setCardWeiboRead(int weiboId) throws BizFailure, ZYException {
		request(MODULE_WEIBO, "set_readed", "weibo_id", weiboId);
	}
	
	public static void deleteWeibo(int weiboId) throws BizFailure, ZYException {
		request(MODULE_WEIBO, "destroy", "id", weiboId);
	}
	
	
	
	/**
	 * Shared parser for post arrays: the top level must be a JSON array or ZYException is thrown.
	 * An object that the Weibo constructor rejects is dropped, so [valid, bad, valid] gives two
	 * posts. Reading an element as an object sits outside the inner try, so a non-object element
	 * such as [{...}, 5] fails the whole call.
	 */
	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray)
			throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(strWeiboJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					Weibo w = new Weibo(jo);
					weibos.add(w);
				} catch (JSONException je) {
				}			
			}
			return weibos;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	/**
	 * First page of a user's posts: delegates with maxId 0.
	 */
	public static List<BaseModel> retrieveWeibosOfUser(int userId)
			throws BizFailure, ZYException {
		return retrieveWeibosOfUser(userId, 0);
	}

	/**
	 * Posts by one user in the current user's default org; count 20 is sent on every page and
	 * max_id is added only when maxId is positive.
	 */
	public static List<BaseModel> retrieveWeibosOfUser(int userId, int maxId)
			throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element;
		if (maxId > 0) {
			element = request(MODULE_WEIBO, "user_timeline", "company_id", orgId, "user_id",
					userId, "max_id", maxId, "count", 20);
		} else {
			element = request(MODULE_WEIBO, "user_timeline", "company_id", orgId, "user_id",
					userId, "count", 20);
		}
		return constructWeiboList(element.toString());
	}

	/**
	 * First page of a topic search: delegates with maxId 0.
	 */
	public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic)
			throws BizFailure, ZYException {
		return retrieveWeibosOfTopic(orgId, topic, 0);
	}

	/**
	 * Searches posts by key within the given org; unlike the timelines, count 20 is sent on every
	 * page and max_id only when positive.
	 */
	public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic, int maxId)
			throws BizFailure, ZYException {
		JsonElement element;
		if (maxId > 0) {
			element = request(MODULE_WEIBO, "search", "company_id", orgId, "key", topic,
					"max_id", maxId, "count", 20);
		} else {
			element = request(MODULE_WEIBO, "search", "company_id", orgId, "key", topic, "count", 20);
		}
		return constructWeiboList(element.toString());
	}

	/**
	 * Builds one flat list for display: a header Topic made with the "new_topic" label precedes
	 * the "my" entries, and a "hot_topic" header precedes the "hot" entries. For
	 * {"my":[a],"hot":[b,c]} the result is [recent header, a, hot header, b, c]; a missing key
	 * adds neither header nor entries.
	 */
	public static List<Topic> retrieveTopics() throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = request(MODULE_WEIBO, "topics", "company_id", orgId,
				"count", 20);
		String result = element.toString();
		List<Topic> topics = new ArrayList<Topic>();
		String hot = App.getAppContext().getString(R.string.hot_topic);
		String recently = App.getAppContext().getString(R.string.new_topic);
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("my")) {
				topics.add(new Topic(recently, true));
				JSONArray ja = jo.getJSONArray("my");
				for (int i = 0; i < ja.length(); i++) {
					try {
						topics.add(new Topic(ja.getJSONObject(i)));
					} catch (JSONException e) {
						// A bad "my" entry is logged and skipped; bad "hot" entries are skipped
						// silently.
						App.Logger.e("---", "-----", e);	
					}
				}
			}
			if (jo.has("hot")) {
				topics.add(new Topic(hot, true));
				JSONArray ja = jo.getJSONArray("hot");
				for (int i = 0; i < ja.length(); i++) {
					try {
						topics.add(new Topic(ja.getJSONObject(i)));
					} catch (JSONException e) {
						// do nothing.
					}
				}
			}
		} catch (JSONException e) {
			// Only a reply that is not a JSON object, or a "my" or "hot" value that is not an
			// array, ends the call.
			throw new ZYException(e);
		}

		return topics;
	}
	

	/**
	 * Returns departments first, marked with true, then employees, marked with false, so callers
	 * can tell node kinds apart by that flag. Both "depts" and "emps" must be present arrays,
	 * otherwise the whole call fails with ZYException.
	 */
	public static List<OrgStructNode> retrieveContacts(int orgId)
			throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "getContacts", "company_id", orgId)
				.toString();
		List<OrgStructNode> orgNodes = new ArrayList<OrgStructNode>();
		try {
			JSONObject contactsData = new JSONObject(result);
			JSONArray jaDepts = contactsData.getJSONArray("depts");
			for (int i = 0; i < jaDepts.length(); i++) {
				// Element reads sit inside the inner try here, so a malformed department is
				// skipped without failing the list.
				try {
					JSONObject jo = jaDepts.getJSONObject(i);
					OrgStructNode node = new OrgStructNode(true, new Department(
							jo));
					orgNodes.add(node);
				} catch (JSONException e) {
					// do nothing.
				}
			}

			JSONArray jaEmps = contactsData.getJSONArray("emps");
			for (int i = 0; i < jaEmps.length(); i++) {
				try {
					JSONObject jo = jaEmps.getJSONObject(i);
					OrgStructNode node = new OrgStructNode(false, new Employee(
							jo));
					orgNodes.add(node);
				} catch (JSONException e) {
					// Employees that fail to parse are logged and skipped.
					App.Logger.e("SSSSSSSSSSSS", "sss", e);	
				}
			}

		} catch (JSONException e) {
			throw new ZYException();
		}

		return orgNodes;
	}

	
	/**
	 * Compresses the image into bytes before upload, keeps the original file name and tags the
	 * form file "pic"; the response text and the source file together form the AddedAttachment.
	 */
	public static AddedAttachment uploadPic(File srcImg) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_WEIBO, "upload");
		FormFile file = new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), srcImg), srcImg.getName(), "pic");
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element =  upload(url, file, "company_id", orgId);
		return new AddedAttachment(element.toString(), srcImg);
	}
	
	
	/**
	 * Uploads the video file as is, tagged "video", to the same upload endpoint; Gson maps the
	 * reply onto AttachVideo and setJsonString, which returns the object, keeps the raw reply text
	 * as well.
	 */
	public static AttachVideo uploadVideo(File video) throws ZYException {
		String url = buildRequestUrl(MODULE_WEIBO, "upload");
		FormFile file = new FormFile(video, "video");
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element =  upload(url, file, "company_id", orgId);
		return new GsonBuilder().create().fromJson(element, AttachVideo.class)
				.setJsonString(element.toString());
	}
	
	/**
	 * First page of comments: delegates with maxId 0.
	 */
	public static List<BaseModel> retrieveComments(int weiboId) throws BizFailure, ZYException {
		return retrieveComments(weiboId, 0);
	}
	
	public static List<BaseModel> retrieveComments(int weiboId, int maxId) throws BizFailure, ZYException {
		// max_id is sent even when it is 0, unlike the timeline methods that switch keys.
		JsonElement element = request(MODULE_WEIBO, "comments", "id", weiboId, "max_id", maxId);
		String result = element.toString();
		// Parsed like constructWeiboList: a non-array reply or a non-object element throws
		// ZYException, while a comment the constructor rejects is skipped.
		try {
			List<BaseModel> comments = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					Comment comment = new Comment(jo);
					comments.add(comment);
				} catch (JSONException e) {
					// do nothing.
				}
			}
			return comments;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Deletes a comment in the current user's default org and returns the reply read as an int; a
	 * reply that is not a single number makes getAsInt throw an unchecked Gson or number exception
	 * instead of ZYException.
	 */
	public static int deleteComment(int commentId) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = request(MODULE_WEIBO, "commentDestroy", "company_id", orgId, "id", commentId);
		return element.getAsInt();
	}
	
	
	
	
	/**
	 * The transpond value is the ordinal of the comment's type, so reordering that enum changes
	 * what the server receives. Voice is the audio's JSON text, or an empty string when there is
	 * no audio; the reply becomes a CTResult.
	 */
	public static BaseModel comment(int orgId, Comment comment)throws BizFailure, ZYException {
		ZYAudio audio = comment.getAudio();
		JsonElement element = request(MODULE_WEIBO, "comment_new", "weibo_id",
				comment.getWeibo().getWeiboId(), "transpond",
				comment.getType().ordinal(), "comment_content",
				comment.getContent(), "reply_comment_id",
				comment.getReplyCommentId(), "company_id", orgId,
				"voice", audio == null ? "" : audio.toJsonString());
		String result = element.toString();
		try {
			return new CTResult(new JSONObject(result));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	/**
	 * current_id is the post the user forwards from, while transpond_id comes from the transpond
	 * of the new-content Weibo, which therefore must be non-null or a NullPointerException
	 * follows. reply_data is 1 when the forward should also post a comment, else 0.
	 */
	public static BaseModel forward(int orgId, int transpondWeiboId, Weibo weiboWithNewContent, boolean commentAlso) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "repost_new",
				"content", weiboWithNewContent.getContent(),
				"company_id", orgId,
				"current_id", transpondWeiboId,
				"transpond_id", weiboWithNewContent.getTranspond().getWeiboId(),
				"reply_data", ((commentAlso == true) ? 1 : 0)
		);
		
		try {
			return new CTResult(new JSONObject(element.toString()));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	
	/**
	 * Likes a post in the current user's default org; the int read from the reply is unused, and
	 * its only effect is that a non-numeric reply throws.
	 */
	public static void likeWeibo(int weiboId) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = request(MODULE_WEIBO, "weibo_like",
				"company_id", orgId,
				"id", weiboId);
		element.getAsInt();
	}

	/**
	 * Unlike sends only the post id, with no company_id, and likewise throws when the reply is not
	 * numeric.
	 */
	public static void unlikeWeibo(int weiboId) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "weibo_unlike", "id", weiboId);
		element.getAsInt();
	}
	
	
	
	/**
	 * Posts mentioning the current user, 20 per page from maxId, parsed by constructWeiboList.
	 */
	public static List<BaseModel> retrieveMentions(int maxId) throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "mentions", "max_id", maxId, "count", 20).toString();
		return constructWeiboList(result);
	}
	
	
	/**
	 * Comments received across the app, mapped with the Gson from GsonFactory.getSupplyDemandGson;
	 * the copy into a new list turns the List<MyAppComment> into the List<BaseModel> callers
	 * expect.
	 */
	public static List<BaseModel> retrieveMyAppComments(int maxId) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "comments_receive_global", "max_id", maxId, "count", 20);
		Gson gson = GsonFactory.getSupplyDemandGson();
		
		List<MyAppComment> macs = gson.fromJson(element, new TypeToken<List<MyAppComment>>() {}.getType());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(macs);
		return bms;
	}
	
	/**
	 * Comments received on the user's posts; an entry rejected by MyWeiboComment is logged with
	 * its JSON and skipped.
	 */
	public static List<BaseModel> retrieveMyWeiboComments(int maxId) throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "comments_receive_weibo", "max_id", maxId, "count", 20).toString();
		List<BaseModel> bms = new ArrayList<BaseModel>();
		try {
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				try {
					bms.add(new MyWeiboComment(ja.getJSONObject(i)));
				} catch (JSONException e) {
					// The logging call reads the element again, so an element that is not an
					// object throws here as well and ends the whole call with ZYException.
					App.Logger.e("sss", ja.getJSONObject(i).toString(), e);
				}
			}
			return bms;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	/**
	 * Like notifications, parsed element by element into LikedWeibo with rejected entries skipped,
	 * then copied into a BaseModel list.
	 */
	public static List<BaseModel> retrieveLikedWeibos(int maxId) throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "notify_like", "max_id", maxId, "count", 20).toString();
		try {
			List<LikedWeibo> lws = new ArrayList<LikedWeibo>();
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					lws.add(new LikedWeibo(jo));
				} catch (JSONException e) {
				}			
			}
			List<BaseModel> bms = new ArrayList<BaseModel>();
			bms.addAll(lws);
			return bms;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	/**
	 * Merges two notice kinds into one list with a header row per non-empty group: for no freshman
	 * notices and two system notices the result is [system header, n1, n2]. Any exception,
	 * including a missing key or a Gson mapping error, becomes ZYException.
	 */
	public static List<BaseModel> retrieveNotices() throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "notify_notice").toString();
		try {
			JSONObject jo = new JSONObject(result);
			Gson gson = new GsonBuilder().serializeNulls().create();
			List<FreshmanNotice> fns = gson.fromJson(jo.getString("freshman"), new TypeToken<List<FreshmanNotice>>() {}.getType());
			List<SysNotice> sns = new ArrayList<SysNotice>();
			JSONArray ja = jo.getJSONArray("sys_notice");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject joo = ja.getJSONObject(i);
				SysNotice sn = gson.fromJson(ja.getString(i), SysNotice.class);
				// For notices of rel type 12 the body is copied as a string from the raw JSON
				// object, replacing whatever Gson set; a missing "body" then fails the whole call.
				if (sn.getRelType() == 12) {
					sn.setBody(joo.getString("body"));
				}
				
				sns.add(sn);
			}
			List<BaseModel> nis = new ArrayList<BaseModel>();
			if (fns.size() > 0) {
				nis.add(new NoticeItem(R.string.freshman, true));
				for (FreshmanNotice fn : fns) {
					nis.add(new NoticeItem(fn));
				}
			}
			if (sns.size() > 0) {
				nis.add(new NoticeItem(R.string.sys_notice, true));
				for (SysNotice sn : sns)
					nis.add(new NoticeItem(sn));
			}
			return nis;
		} catch (Exception e) {
			throw new ZYException(e);
		}
	}
	
	/**
	 * Users who liked a post; paging and page size come from the caller, and Gson maps the reply
	 * directly.
	 */
	public static List<BaseModel> getWeiboLikedUsers( 
			int weibo_id, int max_id, int count) throws BizFailure, ZYException {
		List<BaseModel> userList = new ArrayList<BaseModel>();
		JsonElement element = request(MODULE_WEIBO, "weibo_like_person",
				"id", weibo_id,
				"max_id", max_id,
				"count", count);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<WeiboLikedUser> users = gson.fromJson(element, new TypeToken<List<WeiboLikedUser>>() {}.getType());
		userList.addAll(users);
		
		return userList;
	}
	
	/**
	 * Forwards of a post, sending both the post id and its transpond id with the caller's paging.
	 */
	public static List<BaseModel> getTranspondWeibos(
			int id, int transpond_id, int max_id, int count) throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "weibo_transpond",
				"id", id,
				"transpond_id", transpond_id,
				"max_id", max_id,
				"count", count).toString();
		return constructWeiboList(result);
	}

	
	/**
	 * Page-based topic list; Gson builds Topic objects behind a List<BaseModel> declaration, which
	 * is why the loop can cast each entry to Topic. Topics whose weibo content is empty are
	 * removed, so three topics with one empty content return two.
	 */
	public static List<BaseModel> retrieveHotTopics(int orgId, int page, int count,String appid)
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "topics_with_weibo", buildeHeader("app-id", appid),
				"company_id", orgId,
				"page", page,
				"count", count);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<BaseModel> topiclist = gson.fromJson(element, new TypeToken<List<Topic>>() {}.getType());
		Iterator<BaseModel> iterator = topiclist.iterator();
		while(iterator.hasNext()){
			Topic tt = (Topic)iterator.next();
			if(StringUtil.isEmpty(tt.getWeiboContent())){
				iterator.remove();
			}
		}
		
		return topiclist;
	}
	
	/**
	 * Hot topics without org, paging or headers, mapped by Gson and copied into a BaseModel list.
	 */
	public static List<BaseModel> retrieveSimpleHotTopics()
			throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "hot_topics");
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Topic> topics = gson.fromJson(element, new TypeToken<List<Topic>>() {}.getType());
		List<BaseModel>bms = new ArrayList<BaseModel>();
		bms.addAll(topics);
		return bms;
	}
	
	/**
	 * Posts under a hot topic using page numbers instead of max_id, with the app id sent as a
	 * header.
	 */
	public static List<BaseModel> retrieveWeibosByHotTopic(int orgId, String topic, int page, int count,String appid)
			throws BizFailure, ZYException {
		String result = request(MODULE_WEIBO, "topic_weibo_list", buildeHeader("app-id", appid),
				"company_id", orgId,
				"key", topic,
				"page", page,
				"count", count).toString();
		
		return constructWeiboList(result);
	}
	
	/**
	 * Moves a post to another organisation; here company_id carries the target org, not the
	 * current one.
	 */
	public static void transferWeibo(int weiboId, int newOrgId) throws BizFailure, ZYException {
		request(MODULE_WEIBO, "changeWeiboOrg",
				"weibo_id", weiboId,
				"company_id", newOrgId);
	}
}
