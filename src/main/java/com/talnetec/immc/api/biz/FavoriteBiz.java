/*
 * Adds and removes favourites for a post and pages through the favourited posts of the current
 * user's default organisation. The list call sends a FavoritesApi request and builds each Weibo
 * from org.json objects one by one, so a bad entry is skipped without failing the whole page.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;
import com.talnetec.immc.App;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBiz extends BaseBiz {
	public static final String MODULE_FAVORITE = "FavoritesApi";

	public static boolean favorite(int weiboId) throws BizFailure, ZYException {// 收藏一条微博
		// 返回 true 或者 false
		JsonElement je = request(MODULE_FAVORITE, "create", "id", weiboId);

		return je.getAsBoolean();
	}

	public static boolean unFavorite(int weiboId) throws BizFailure, ZYException {// 取消收藏一条微博
		// 返回 true 或者 false
		JsonElement je = request(MODULE_FAVORITE, "destroy", "id", weiboId);

		return je.getAsBoolean();

	}

	public static List<BaseModel> retrieveFavoriteWeibos() throws BizFailure,
			ZYException {// 收藏的微博
		// Passing 0 makes the paging method fetch the first page.
		return retrieveFavoriteWeibos(0);
	}

	public static List<BaseModel> retrieveFavoriteWeibos(int maxId) throws BizFailure,
			ZYException {// 收藏的微博

		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement je;

		// A zero or negative maxId leaves out max_id and fetches the first 20. A positive maxId is
		// sent as max_id. The organisation is the current user's default one.
		if (maxId <= 0) {
			je = request(MODULE_FAVORITE, "index", "company_id", orgId, "count", 20);
		} else {
			je = request(MODULE_FAVORITE, "index", "max_id", maxId, "company_id", orgId, "count",
					20);
		}
		return constructWeiboList(je.toString());
	}

	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<BaseModel>();

			/**
			 * 转化为值对象
			 */
			JSONArray ja = new JSONArray(strWeiboJsonArray);
			// If the array text itself cannot be parsed, the whole call fails with ZYException.
			// For example, with 3 items where the Weibo constructor throws for the second, 2 items
			// are returned.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					weibos.add(new Weibo(jo));
				} catch (JSONException e) {
					// 如果某行数据转化失败，则忽略之。
				}
			}
			return weibos;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}
}
