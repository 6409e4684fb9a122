/*
 * Shows a paged list of classrooms from ClassroomBiz.retrieveServings, filtered by user id, app
 * id, a search key and an all-servings flag. Each page asks for twenty rows; a fresh load starts
 * at id 0 and a footer load continues after the last loaded classroom.
 */
package com.talnetec.immc.ui.message.classroom;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.OnSearchSuccessListener;

import java.util.List;

public class ClassroomListView extends BaseListView {

	private String key = "", curKey = "";
	private String appId;

	private OnSearchSuccessListener lis;
	private boolean isGetAllServing = false;

	/**
	 * Read once when the view is built, so a later change of current user is not seen.
	 */
	private int userId = App.getCurrentUser().getId();

	public ClassroomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// The key is trimmed only here; the stored key keeps its spaces.
		return ClassroomBiz.retrieveServings(userId, isGetAllServing, 0,
				key.trim(), 20, appId);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		if (operateType == 1) {
			if (lis != null) {
				lis.onSearchSuccess();
			}
		}
		// Records which key the shown list was loaded with, so getCurKey can differ from getKey
		// until a refresh succeeds.
		curKey = key;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// listData must be non-empty and end with a Classroom, or this throws.
		return ClassroomBiz.retrieveServings(userId, isGetAllServing,
				((Classroom) listData.get(listData.size() - 1)).getId(),
				key.trim(), 20, appId);
	}

	public void setGetAllServing(boolean flag) {
		this.isGetAllServing = flag;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getCurKey() {
		return curKey;
	}

	public void setOnSearchCanceledListener(OnSearchSuccessListener lis) {
		this.lis = lis;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
