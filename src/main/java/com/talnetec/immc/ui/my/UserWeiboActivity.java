/*
 * Lists the posts of the User passed under the "user" extra. The header reads as the current
 * user's own list, or as the other user's name followed by a suffix. The list view receives the
 * user's id and a UserWeiboAdapter over a list that starts empty; nothing in this class adds items
 * to it.
 */
package com.talnetec.immc.ui.my;

import android.os.Bundle;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class UserWeiboActivity extends BaseHeaderActivity {
	private UserWeiboListView lvUserWeibo;
	private ZYAdapter adapter;
	private List<BaseModel> weiboList;
	
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_weibo);
		
		init();
	}
	
	private void init(){
		user = (User) getIntent().getSerializableExtra("user");
		
		// Compares ids with the app's current user; both the extra and App.getCurrentUser() must
		// be non-null here.
		if(user.getId() == App.getCurrentUser().getId()){
			tvHeaderCenter.setText(getString(R.string.my_publish_weibo));
		}else{
			tvHeaderCenter.setText(user.getUserName() + getString(R.string.user_publish_weibo));
		}
		
		lvUserWeibo = (UserWeiboListView) findViewById(R.id.lv_user_weibo);
		lvUserWeibo.setUid(user.getId());
		
		// The adapter is built over this list, so items added to it later are what the list view
		// displays.
		weiboList = new ArrayList<BaseModel>();
		adapter = new UserWeiboAdapter(weiboList, this);
		lvUserWeibo.setAdapter(adapter);
	}
}
