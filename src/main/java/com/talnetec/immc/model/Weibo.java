/*
 * Holds one post parsed from a server JSON object, including its counters, author data,
 * attachments, vote, praise text, notice card and an optional nested forwarded post. The JSON
 * constructor reads required keys with getInt/getString, which throw on a missing key, and reads
 * optional keys only after has checks. It recurses for the forwarded post, then walks the
 * type_data array and sorts each entry by its "type" into attachment lists or single-valued
 * fields. Two lazy getters merge those lists into display lists that are cached on first call.
 * equals and hashCode identify posts by weiboId, and update copies counters from a fresher copy of
 * the same post.
 */
package com.talnetec.immc.model;

import android.annotation.SuppressLint;

import cn.ixvaren.android.utils.gson.BooleanSerializer;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.util.BuildModelDebugUtil;
import com.talnetec.immc.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BaseModel} 微博类
 * from 0=web；1=手机；2=Android；3=iPhone
 */

@SuppressLint("UseSparseArrays")
public class Weibo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final int REL_TYPE_DEFAULT = 0;
	public static final int REL_TYPE_GROUP = 8;

	public static final int REL_TYPE_RECRUITMENT = 9;// 招聘。
	public static final int REL_TYPE_SUPPLY = 10; // 供应。
	public static final int REL_TYPE_DEMAND = 11;// 需求。
	public static final int REL_TYPE_ACTIVITY = 12; 
	public static final int REL_TYPE_POLICY = 13;
	

	/**
	 * Maps only the five rel types 9 to 13 to string resources, so a lookup for REL_TYPE_DEFAULT
	 * or REL_TYPE_GROUP returns null.
	 */
	public static final Map<Integer, Integer> TYPE_STRING_RES_MAP = new HashMap<Integer, Integer>();

	static {
		TYPE_STRING_RES_MAP.put(REL_TYPE_RECRUITMENT, R.string.recruitment);
		TYPE_STRING_RES_MAP.put(REL_TYPE_SUPPLY, R.string.supply);
		TYPE_STRING_RES_MAP.put(REL_TYPE_DEMAND, R.string.demand);
		TYPE_STRING_RES_MAP.put(REL_TYPE_ACTIVITY, R.string.activity);
		TYPE_STRING_RES_MAP.put(REL_TYPE_POLICY, R.string.policy);
	}

	public enum From {
		WEB, IPHONE, ANDROID, PHONE
	}

	// 来自手机还是web, 这里从字符 0=web；1=手机；2=Android；3=iPhone 转换
	private From from;

	/**
	 * A negative cacheId makes equals treat two posts with different weiboIds as the same post.
	 */
	private int cacheId;

	// 微博通知可能会是新浪微博之类的，所以会有一个网页的地址
	private String sinaWeiboUrl;
	private String sinaWeiboJsonStr;

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	public String getSinaWeiboJsonStr() {
		return sinaWeiboJsonStr;
	}

	public void setSinaWeiboJsonStr(String sinaWeiboJsonStr) {
		this.sinaWeiboJsonStr = sinaWeiboJsonStr;
	}

	public String getSinaWeiboUrl() {
		return sinaWeiboUrl;
	}

	public void setSinaWeiboUrl(String sinaWeiboUrl) {
		this.sinaWeiboUrl = sinaWeiboUrl;
	}

	private String orgName;

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	// 微博的id
	private int weiboId;
	// 微博的用户的id，也就是发微博的id
	private int uid;
	// 内容
	private String content;
	// 创建时间
	private String cTime;
	/**
	 * Comment count, kept at zero or above by setComment.
	 */
	private int comment;
	private boolean isDel;

	public int getComment() {
		return comment;
	}

	/**
	 * A negative count is stored as 0, e.g. -3 becomes 0; update relies on this as well.
	 */
	public void setComment(int comment) {
		this.comment = comment;
		// 评论不能小于0
		if (this.comment < 0) {
			this.comment = 0;
		}
	}

	private String type;

	private boolean favorited;

	private String userface;
	private String username;
	private long timestamp;

	private ArrayList<Comment> commentList;

	private boolean isVote;
	private String voteUrl;
	private int voteId;

	private ZYAudio audio;

	/**
	 * Built once by getVideoAndPicList and then reused.
	 */
	private List<Object> videoAndPicList;

	private List<TypeData> typeDataListOfDisplayTypeFile;

	// 图片列表
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();

	// 附件们
	private ArrayList<AttachFile> attacheFiles = new ArrayList<AttachFile>();

	private ArrayList<AttachAudio> attachAudios = new ArrayList<AttachAudio>();

	private ArrayList<AttachVideo> attachVideos = new ArrayList<AttachVideo>();

	private ArrayList<CloudNode> attachCloudFiles = new ArrayList<CloudNode>();

	private boolean read;

	private boolean isTop;

	private int likes;

	private boolean hasLike;

	private int transpondCount;

	private int transpondId;
	private Weibo transpond;
	/**
	 * Starts empty, and isBelongToThisCategory searches it by substring.
	 */
	private String allCategoryStr = "";
	private int relevancy;
	private int relType;

	private int companyId;

	private SharedSource sharedSource;
	// 卡片通知（用于提醒类型的微博）
	private CardWeibo cardWeibo;
	// 含转发微博时的原始json串
	private String tempJsonString;
	// 原始json串
	private String jsonString;

	private boolean transWbHasDel;

	public Weibo() {

	}

	/**
	 * On any JSONException the raw object is passed to BuildModelDebugUtil and the exception is
	 * rethrown, so the caller gets no half-built post.
	 */
	public Weibo(JSONObject weiboData) throws JSONException {
		try {

			// These keys are required; getInt or getString throws on a missing key and ends
			// construction.
			setComment(weiboData.getInt("comment"));
			setContent(weiboData.getString("content"));

			setCompanyId(weiboData.getInt("company_id"));
			setCtime(weiboData.getString("ctime"));
			setWeiboId(weiboData.getInt("weibo_id"));
			setUid(weiboData.getInt("uid"));
			// Only codes 0 to 3 set a source; any other code leaves from null.
			setFrom(weiboData.getInt("from"));

			if (weiboData.has("is_readed")) {
				setRead(weiboData.getBoolean("is_readed"));
			}

			// Only an is_top value of 1 pins the post; any other number reads as not pinned.
			setTop(weiboData.getInt("is_top") == 1 ? true : false);
			setRelType(weiboData.getInt("reltype"));
			setRelevancy(weiboData.getInt("relevancy"));
			if (weiboData.has("type"))
				setType(weiboData.getString("type"));
			setTranspondCount(weiboData.getInt("transpond"));
			setTranspondId(weiboData.getInt("transpond_id"));

			if (weiboData.has("haslike"))
				hasLike = weiboData.getInt("haslike") == 1 ? true : false;

			// like holds a JSON array as a string, and likes is its length, e.g. "[3,7]" gives 2;
			// the literal "null" leaves likes at 0.
			if (weiboData.has("like")
					&& weiboData.getString("like") != null
					&& !weiboData.getString("like").equals("null"))
				likes = new JSONArray(weiboData.getString("like")).length();

			// favorited arrives either as a boolean or as a number: a string longer than one
			// character, such as "true", is read with getBoolean, while a single character such as
			// "1" is read as an int where nonzero means true.
			if (weiboData.has("favorited")
					&& !weiboData.getString("favorited").equals("null")) {
				if (weiboData.getString("favorited").length() > 1) {
					setFavorited(weiboData.getBoolean("favorited"));
				} else {
					if (weiboData.getInt("favorited") != 0)
						setFavorited(true);
					else
						setFavorited(false);
				}
			}

			if (weiboData.has("face"))
				setUserface(weiboData.getString("face"));
			if (weiboData.has("uname"))
				setUsername(weiboData.getString("uname"));
			if (weiboData.has("timestamp"))
				setTimestamp(weiboData.getLong("timestamp"));
			if (weiboData.has("org_name"))
				setOrgName(weiboData.getString("org_name"));

			// A forwarded post is read only when transpond_id is nonzero and transpond_data is
			// present. The value "false" marks the original as deleted; anything else is parsed
			// recursively, so a parse failure there also aborts this post.
			if (transpondId != 0) {
				if (weiboData.has("transpond_data")) {
					if (weiboData.getString("transpond_data").equals("false")) {
						transWbHasDel = true;
					} else {
						transpond = new Weibo(
								weiboData.getJSONObject("transpond_data"));
					}

					// tempJsonString is set only when the post carries forwarded data.
					tempJsonString = weiboData.toString();

				}
			}

			// type_data is required; the strings "null" and "false" both mean there are no
			// entries.
			String typeData = weiboData.getString("type_data");
			if (typeData != null && !typeData.equals("null")
					&& !typeData.equals("false")) {
				JSONArray ja = new JSONArray(typeData);

				// Entries of an unknown type are skipped. The image, file, cloud_file, audio and
				// video entries add to lists, while share, voice, vote, sina and notice each
				// overwrite a single field, so the last such entry wins.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String type = jo.getString("type");

					if (type.equals("share")) {
						JSONObject value = jo.getJSONObject("value");
						sharedSource = new SharedSource(
								value.getInt("relevancy"),
								value.getInt("reltype"));
					} else if (type.equals("image")) {
						attachPics.add(new AttachPic(jo));
					} else if (type.equals("file")) {
						attacheFiles.add(new AttachFile(jo));
					} else if (type.equals("cloud_file")) {
						// Cloud files are decoded by Gson from the entry's "data" string, with
						// BooleanSerializer registered for both Boolean and boolean fields.
						BooleanSerializer bs = new BooleanSerializer();
						Gson gson = new GsonBuilder()
								.registerTypeAdapter(Boolean.class, bs)
								.registerTypeAdapter(boolean.class, bs)
								.create();
						CloudNode cloudFile = gson.fromJson(
								jo.getString("data"), CloudNode.class);
						attachCloudFiles.add(cloudFile);
					} else if (type.equals("audio")) {
						attachAudios.add(new AttachAudio(jo));
					} else if (type.equals("video")) {
						attachVideos.add(new AttachVideo(jo));
					}
					// 语音
					else if (type.equals("voice")) {
						audio = new ZYAudio(jo.getJSONObject("value"));
					}
					// 投票
					else if (type.equals("vote")) {
						isVote = true;
						JSONObject joVoteData = new JSONObject(
								jo.getString("value"));
						voteUrl = joVoteData.getString("url");
						voteId = joVoteData.getInt("id");
					}
					// 点赞
					else if (type.equals("praise")) {
						// The praise text is appended to content after " : ", e.g. content "Nice"
						// with praise "good" becomes "Nice : good".
						JSONObject joPraise = new JSONObject(
								jo.getString("value"));
						String praiseContent = joPraise.getString("content");
						content += " : " + praiseContent;
					}
					// 新浪微博
					else if (type.equals("sina")) {
						JSONObject joSina = jo.getJSONObject("value");
						String weiboId = joSina.getString("idstr");
						JSONObject joUser = joSina.getJSONObject("user");
						String userId = joUser.getString("idstr");
						// The web address is built from the author's idstr followed by the post's
						// idstr, and the whole entry is kept as JSON text.
						sinaWeiboUrl = "http://m.weibo.cn/" + userId + "/"
								+ weiboId;
						sinaWeiboJsonStr = jo.toString();
					}
					// 微博通知的weibo应该会有一个提醒标签
					else if (type.equals("notice")) {
						JSONObject joCard = jo.getJSONObject("value");
						cardWeibo = new CardWeibo(joCard);
					}
				}
			}

			// Saved only after a parse with no errors; toJsonString returns it.
			jsonString = weiboData.toString();

		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), weiboData, e);
			throw e;
		}

	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getTempJsonString() {
		return tempJsonString;
	}

	public void setTempJsonString(String tempJsonString) {
		this.tempJsonString = tempJsonString;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return cTime;
	}

	public void setCtime(String cTime) {
		this.cTime = cTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public Weibo getTranspond() {
		return transpond;
	}

	public void setTranspond(Weibo transpond) {
		this.transpond = transpond;
	}

	public int getTranspondCount() {
		return transpondCount;
	}

	public void setTranspondCount(int transpondCount) {
		this.transpondCount = transpondCount;
	}

	public From getFrom() {
		return from;
	}

	/**
	 * Codes outside 0 to 3 leave the previous source unchanged.
	 */
	public void setFrom(int from) {
		switch (from) {
		case 0:
			this.from = From.WEB;
			break;
		case 1:
			this.from = From.PHONE;
			break;
		case 2:
			this.from = From.ANDROID;
			break;
		case 3:
			this.from = From.IPHONE;
			break;
		}
	}

	/**
	 * Only WEB, ANDROID and IPHONE get their own labels; PHONE and an unset source both fall
	 * through to the last label.
	 */
	public String getFromString() {
		return from == From.WEB ? "来自网站" : from == From.ANDROID ? "来自Android"
				: from == From.IPHONE ? "来自iPhone" : "未知来源";
	}

	// 普通微博：默认或小组类型，且不是新浪微博
	public boolean isCommonWeibo() {
		// Example: relType 8 with no web address gives true; relType 9, or any post from the
		// "sina" entry, gives false.
		return (relType == REL_TYPE_DEFAULT || relType == REL_TYPE_GROUP)
				&& sinaWeiboUrl == null;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The first call puts videos before pictures and caches the result, so setAttachPics or
	 * setAttachVideos after that call does not change what this returns.
	 */
	public List<Object> getVideoAndPicList() {
		if (videoAndPicList == null) {
			videoAndPicList = new ArrayList<Object>();
			videoAndPicList.addAll(attachVideos);
			videoAndPicList.addAll(attachPics);
		}
		return videoAndPicList;
	}

	/**
	 * Caches files, then audios, then cloud files on the first call, in the same way as
	 * getVideoAndPicList; addAll only compiles because all three element types are TypeData.
	 */
	public List<TypeData> getTypeDataListOfDisplayTypeFile() {
		if (typeDataListOfDisplayTypeFile == null) {
			typeDataListOfDisplayTypeFile = new ArrayList<TypeData>();
			typeDataListOfDisplayTypeFile.addAll(attacheFiles);
			typeDataListOfDisplayTypeFile.addAll(attachAudios);
			typeDataListOfDisplayTypeFile.addAll(attachCloudFiles);
		}
		return typeDataListOfDisplayTypeFile;
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public boolean isVote() {
		return isVote;
	}

	public void setVote(boolean isVote) {
		this.isVote = isVote;
	}

	public String getVoteUrl() {
		return voteUrl;
	}

	public void setVoteUrl(String voteUrl) {
		this.voteUrl = voteUrl;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public boolean hasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}

	/**
	 * Any substring match counts, so an empty categoryStr always matches because indexOf("")
	 * returns 0.
	 */
	public boolean isBelongToThisCategory(String categoryStr) {
		return allCategoryStr.indexOf(categoryStr) == -1 ? false : true;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof Weibo) {
			Weibo wb = (Weibo) object;
			// Posts are equal by weiboId. Two posts with different ids are still equal when both
			// share the same negative cacheId. hashCode is based on weiboId only.
			if (weiboId == wb.weiboId) {
				return true;
			} else {
				if (wb.cacheId < 0 && cacheId == wb.cacheId) {
					return true;
				}
				return false;
			}

		}

		return false;
	}

	@Override
	public int hashCode() {
		return weiboId;
	}

	public ArrayList<AttachFile> getAttacheFiles() {
		return attacheFiles;
	}

	public void setAttacheFiles(ArrayList<AttachFile> attacheFiles) {
		this.attacheFiles = attacheFiles;
	}

	public ArrayList<AttachAudio> getAttachAudios() {
		return attachAudios;
	}

	public void setAttachAudios(ArrayList<AttachAudio> attachAudios) {
		this.attachAudios = attachAudios;
	}

	public ArrayList<AttachVideo> getAttachVideos() {
		return attachVideos;
	}

	public void setAttachVideos(ArrayList<AttachVideo> attachVideos) {
		this.attachVideos = attachVideos;
	}

	public ArrayList<CloudNode> getAttachCloudFiles() {
		return attachCloudFiles;
	}

	public void setAttachCloudFiles(ArrayList<CloudNode> attachCloudFiles) {
		this.attachCloudFiles = attachCloudFiles;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	/**
	 * Copies only the comment, forward and like counts and the favourite and like flags; ids,
	 * content and attachments stay as they are.
	 */
	public void update(Weibo weibo) {
		setComment(weibo.getComment());
		setTranspondCount(weibo.getTranspondCount());
		setFavorited(weibo.isFavorited());
		setLikes(weibo.getLikes());
		setHasLike((weibo.hasLike()));
	}

	public int getRelType() {
		return relType;
	}

	public void setRelType(int relType) {
		this.relType = relType;
	}

	public int getRevelancy() {
		return relevancy;
	}

	public void setRelevancy(int relevancy) {
		this.relevancy = relevancy;
	}

	public int getTranspondId() {
		return transpondId;
	}

	public void setTranspondId(int transpondId) {
		this.transpondId = transpondId;
	}

	public SharedSource getSharedSource() {
		return sharedSource;
	}

	public void setSharedSource(SharedSource sharedSource) {
		this.sharedSource = sharedSource;
	}

	public CardWeibo getCardWeibo() {
		return cardWeibo;
	}

	public void setCardWeibo(CardWeibo cardWeibo) {
		this.cardWeibo = cardWeibo;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		// The value is stored after processTimeToPhpTime, so getTimestamp can differ from the
		// argument.
		this.timestamp = DatetimeUtil.processTimeToPhpTime(timestamp);
	}

	public boolean isTransWbHasDel() {
		return transWbHasDel;
	}

	public void setTransWbHasDel(boolean transWbHasDel) {
		this.transWbHasDel = transWbHasDel;
	}

	public String toJsonString() {
		return jsonString;
	}

	public int getVoteId() {
		return voteId;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

}
