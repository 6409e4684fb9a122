/*
 * Shows the user's favourite weibo posts under a titled header, binding a UserWeiboAdapter over an
 * initially empty list to the FavoriteWeiboListView, which supplies the fetch calls.
 */
package com.talnetec.immc.ui.my;

import android.os.Bundle;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWeiboActivity extends BaseHeaderActivity {

	private FavoriteWeiboListView lvFavoriteWeibo;
	private List<BaseModel> weiboList;
	private ZYAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_weibo);
		setHeaderCenterTextRes(R.string.my_favorite_weibo);
		init();
	}
	
	private void init() {
		// The layout must declare this id as a FavoriteWeiboListView, or the cast fails.
		lvFavoriteWeibo = (FavoriteWeiboListView) findViewById(R.id.lv_favorite_weibo);
		weiboList = new ArrayList<BaseModel>();
		adapter = new UserWeiboAdapter(weiboList,this);
		lvFavoriteWeibo.setAdapter(adapter);
	}
}
