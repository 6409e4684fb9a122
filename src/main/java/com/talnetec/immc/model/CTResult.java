/*
 * Result returned after a comment or repost is published. It holds an optional Weibo and an
 * optional Comment, each built from nested JSON.
 */
package com.talnetec.immc.model;

import com.talnetec.immc.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此model用于评论和转发的发布成功后服务器返回的实体（含两字段）
 */
public class CTResult extends BaseModel {

	private Weibo weibo;
	private Comment comment;

	/**
	 * 无参constructor
	 */
	public CTResult() {

	}

	/**
	 * 含参constructor
	 * 
	 * @param jo
	 * @throws JSONException
	 */
	public CTResult(JSONObject jo) throws JSONException {
		
		try {

			
			// Both keys must exist, or getString throws. A JSON null reads as the text "null" and
			// leaves the matching field null.
			String weiboString = jo.getString("weibo");
			String commentString = jo.getString("comment");
			
			// 如果有转发的数据，则获取之
			if(weiboString != null && !weiboString.equals("null")) {
				weibo = new Weibo(new JSONObject(weiboString));
			}

			// 如果有评论的数据，则获取之
			if(commentString != null && !commentString.equals("null")) {
				comment = new Comment(new JSONObject(commentString));
			}
			


		} catch (JSONException e) {

			// Failures, including parse failures of the nested objects, are logged together with
			// the source object and then rethrown to the caller.
			BuildModelDebugUtil.Debug(this.getClass(), jo, e);

			throw e;
		}
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public Comment getComment() {
		return comment;
	}

}
