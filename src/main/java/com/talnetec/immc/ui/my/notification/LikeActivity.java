/*
 * Shows the list of likes the user has received: LikeListView does the loading and a LikeAdapter
 * built over an activity-owned list draws the rows.
 */
package com.talnetec.immc.ui.my.notification;

import android.os.Bundle;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * [收到的赞]列表界面
 */
public class LikeActivity extends BaseSensorHeaderActivity {
	
	private LikeListView lvLike;
	private List<BaseModel> likedWeiboList;
	private ZYAdapter adapter;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like);
		setHeaderCenterTextRes(R.string.like);
		lvLike = (LikeListView) findViewById(R.id.lv_like);
		likedWeiboList = new ArrayList<BaseModel>();
		// The adapter is given this list, so rows the list view loads into it can be shown by the
		// adapter.
		adapter = new LikeAdapter(likedWeiboList, this);
		lvLike.setAdapter(adapter);
	}
}
