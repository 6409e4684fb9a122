/*
 * Hosts the cloud file browser. On create it reads an optional teacher id from the intent, then
 * logs in to the cloud disk with the current user's code and cached password. The returned token
 * goes to the root list view, its adapter and each fragment pushed later. Search and other
 * fragments are stacked in fragmentCache over the root list. The header left button and system
 * back pop that stack, and close the activity once it is empty.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.UserBiz;

import java.util.ArrayList;
import java.util.List;

public class MyCloudFileActivity extends BaseHeaderActivity {
	private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;

	private CloudNodeListView lv;
	/**
	 * Fragments added over the root list, in push order; the last element is the one on top and
	 * the only one back removes.
	 */
	private List<CloudNodeFragment> fragmentCache = new ArrayList<CloudNodeFragment>();

	private String token;
	private BizDataAsyncTask<String> loginTask;

	private LoadingView loadingView;
	/**
	 * Zero when the intent has no "key_int" extra; a non-zero value changes the title and is
	 * passed to the list views.
	 */
	private int teacherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cloud_file);

		setHeaderRightTextRes(R.string.close);

		teacherId = getIntent().getIntExtra("key_int", 0);
		if(teacherId != 0) {
			setHeaderCenterTextRes(R.string.ta_file);
		}else {
			setHeaderCenterTextRes(R.string.my_file);
		}
		
		// init must run first, because login's task uses the loading view in onPreExecute.
		init();
		login();
	}
	
	private void init() {
		findViewById(R.id.ll_search).setOnClickListener(this);
		lv = (CloudNodeListView) findViewById(R.id.lv);
		loadingView = (LoadingView) findViewById(R.id.prompt_view);
		loadingView.setOnReloadListener(new OnReloadListener() {
			
			@Override
			public void onReload() {
				// Reload repeats the whole login, so a failed login can be retried from the error
				// view.
				login();
			}
		});
	}
	
	private void login() {
		loginTask = new BizDataAsyncTask<String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result)
					loadingView.hide();
				else
					loadingView.showForError();
			}
			
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return UserBiz.login(App.getCurrentUser().getCode(), AppLocalCache.getPassword());
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// Kept so that showNextFragment and the search click can hand the token to
				// fragments.
				token = result;
				lv.setToken(token);
				if(teacherId != 0){
					lv.setTeacherId(teacherId);
				}
				
				List<BaseModel> nodeList = new ArrayList<BaseModel>();
				CloudNodeAdapter adapter = new CloudNodeAdapter(nodeList, MyCloudFileActivity.this);
				adapter.setToken(token);
				lv.setAdapter(adapter);
			}

		};
		loginTask.execute();
	}

	/**
	 * The fragment gets the current token and is added over the container with slide animations.
	 * The first push turns the header left button into a back button with text and an arrow.
	 */
	public void showNextFragment(CloudNodeFragment fragment) {
		fragment.setToken(token);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
				R.anim.right_to_left, R.anim.left_to_right);
		t.add(FRAGMENT_CONTAINER_ID, fragment);

		if (fragmentCache.size() == 0) {
			tvHeaderLeft.setText(R.string.back);
			Drawable d = getResources().getDrawable(
					R.drawable.btn_return_white_selector);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tvHeaderLeft.setCompoundDrawables(d, null, null, null);
			tvHeaderLeft.setBackgroundDrawable(null);
		}

		// The cache, not the fragment manager, decides which fragment doBack removes next.
		fragmentCache.add(fragment);
		t.commit();
	}

	@Override
	protected void onClickHeaderLeft() {
		doBack();
	}

	@Override
	protected int getHeaderViewRes() {
		return R.layout.create_message_header;
	}

	@Override
	protected void onClickHeaderRight() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_search:
			CloudNodeSearchFragment fragment = new CloudNodeSearchFragment();
			fragment.setToken(token);
			showNextFragment(fragment);
			break;
		}
	}

	/**
	 * With an empty stack, back closes the activity. Otherwise the top fragment is removed from
	 * both the screen and the cache, and if the stack is now empty the header left button gets its
	 * icon-only look back.
	 */
	private void doBack() {
		if (fragmentCache.size() == 0) {
			finish();
		} else {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
					R.anim.right_to_left, R.anim.left_to_right);

			t.remove(fragmentCache.get(fragmentCache.size() - 1));
			fragmentCache.remove(fragmentCache.size() - 1);

			if (fragmentCache.size() == 0) {
				tvHeaderLeft.setText("");
				tvHeaderLeft.setCompoundDrawables(null, null, null, null);
				tvHeaderLeft
						.setBackgroundResource(R.drawable.btn_return_white_1_selector);
			}

			t.commit();
		}
	}
	
	public int getTeacherId() {
		return teacherId;
	}

	@Override
	public void onBackPressed() {
		doBack();
	}
}
