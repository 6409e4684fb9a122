/*
 * Loads assets page by page from AssetsManageBiz.search, using the filters of an AssetSearchOption
 * that setSearchOption must supply before any load. doRefreshNew fetches page 1 and posts the
 * total match count on the EventBus, and doRefreshFooter fetches the page after pageNum. Each
 * response is read twice: Gson maps it to Result, then the raw JSON is parsed again so each asset
 * can handle its own type_data string. onRefreshSucceed resets or advances pageNum after a load
 * completes.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.jobs.event.UpdateAssetTotalCount;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.immc.ui.listview.BaseListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetListView extends BaseListView {
	
	private AssetSearchOption so;
	/**
	 * Number of the last page loaded, counted from 1.
	 */
	private int pageNum = 1;
	
	public AssetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		
		// operate type 1: refreshed from the first page
		if (operateType == 1) {
			// Example: after a first-page refresh pageNum is 1, so the footer requests page 2;
			// after that succeeds pageNum becomes 2 and the next footer request asks for page 3.
			pageNum = 1;
		} else {
			pageNum++;
		}
	}
	
	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		JsonElement je = AssetsManageBiz.search(
				so.getDept(), 
				so.getIntegrator(), 
				so.getModel(), 
				so.getSn(), 
				so.getAliasRemark(),
				so.getArea(), 
				so.getBuilding(), 
				so.getRoom(),
				so.getLocation(),  
				so.getHaveImageMark(), 
				so.getInServiceMark(),
				getPageCount(), 
				1);
		
		Gson gson = new GsonBuilder().create();
		Result result = gson.fromJson(je, Result.class);
		
		// Only first-page loads post the count; footer loads leave the shown total as it was.
		EventBus.getDefault().post(new UpdateAssetTotalCount(result.totalCount));
		
		try {
			// type_data is read again as a raw string, and the i-th JSON element is paired with
			// the i-th asset Gson parsed.
			JSONObject jo = new JSONObject(je.toString());
			JSONArray ja = jo.getJSONArray("assets_list");
			
			for (int i=0; i<ja.length(); i++) {
				result.assetList.get(i).handleTypeData(ja.getJSONObject(i).getString("type_data"));
			}
		} catch (JSONException e) {
			// A JSON error is only logged and the list is still returned, so assets from the
			// failing element onward keep no type data.
			App.Logger.e("AssetsManageApi", "", e);
		}
		
		return result.assetList;
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		// Asks for the page after the last one loaded, with the same filters and page size as the
		// first load.
		JsonElement je = AssetsManageBiz.search(
				so.getDept(), 
				so.getIntegrator(), 
				so.getModel(), 
				so.getSn(), 
				so.getAliasRemark(),
				so.getArea(), 
				so.getBuilding(), 
				so.getRoom(),
				so.getLocation(),
				so.getHaveImageMark(), 
				so.getInServiceMark(),
				getPageCount(), 
				pageNum + 1);
		
		Gson gson = new GsonBuilder().create();
		Result result = gson.fromJson(je, Result.class);
		
		try {
			JSONObject jo = new JSONObject(je.toString());
			JSONArray ja = jo.getJSONArray("assets_list");
			
			for (int i=0; i<ja.length(); i++) {
				result.assetList.get(i).handleTypeData(ja.getJSONObject(i).getString("type_data"));
			}
		} catch (JSONException e) {
			App.Logger.e("AssetsManageApi", "", e);
		}
		
		return result.assetList;
	}
	
	public void setSearchOption(AssetSearchOption searchOption) {
		this.so = searchOption;
	}

	@Override
	public int getPageCount() {
		// Page size sent with every search request.
		return 30;
	}
	
	/**
	 * Gson fills these fields through the SerializedName keys, so renaming the fields does not
	 * change the mapping.
	 */
	private class Result {
		@SerializedName("total_count")
		int totalCount;
		@SerializedName("assets_list")
		List<Asset> assetList;
	}
}
