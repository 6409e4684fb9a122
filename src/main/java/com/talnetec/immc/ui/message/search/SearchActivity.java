/*
 * Runs one keyword search across users, servings and apps and shows each non-empty group in its
 * own section, with links that open a search screen for one category. The search label and the
 * keyboard's search action both lead to search(), which checks the trimmed keyword and runs the
 * request through a BizDataAsyncTask. On success it either shows the empty view or lets
 * initOrUpdateSearchResultView refill the three lists. Lists and adapters are created on the first
 * non-empty result and reused after that. Category clicks carry the current trimmed text as the
 * "key_string" extra.
 */
package com.talnetec.immc.ui.message.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SearchBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.message.search.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private TextView tvSearch;
	private EditText edtSearch;

	private LinearLayout llEmptyView;

	private LinearLayout llUserContainer;
	private LinearLayout llServingContainer;
	private LinearLayout llAppContainer;

	private ListView lvUser;
	private ListView lvServing;
	private GridView gvApp;

	/**
	 * These stay null until the first non-empty result; initOrUpdateSearchResultView uses null to
	 * tell a first display from a later refresh.
	 */
	private List<BaseModel> userList;
	private List<BaseModel> servingList;
	private List<BaseModel> appList;

	private ResultUserAdapter userAdapter;
	private ResultServingAdapter servingAdapter;
	private ResultAppAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();
	}

	private void init() {
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);

		llEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);

		llUserContainer = (LinearLayout) findViewById(R.id.ll_user_container);
		llServingContainer = (LinearLayout) findViewById(R.id.ll_serving_container);
		llAppContainer = (LinearLayout) findViewById(R.id.ll_app_container);

		lvUser = (ListView) findViewById(R.id.lv_user);
		lvServing = (ListView) findViewById(R.id.lv_serving);
		gvApp = (GridView) findViewById(R.id.gv_app);

		tvSearch.setOnClickListener(this);
		findViewById(R.id.ll_user).setOnClickListener(this);
		findViewById(R.id.ll_serving).setOnClickListener(this);
		findViewById(R.id.ll_app).setOnClickListener(this);

		findViewById(R.id.tv_search_more_user).setOnClickListener(this);
		findViewById(R.id.tv_search_more_serving).setOnClickListener(this);
		findViewById(R.id.tv_search_more_app).setOnClickListener(this);

		// 监听文本的变化，有内容时显示搜索，否则显示取消。
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimming makes space-only input count as empty, the same test onClick uses, so a
				// label switched to cancel here means pressing it finishes the screen.
				if (s.toString().trim().length() > 0) {
					tvSearch.setText(R.string.search);
				} else {
					tvSearch.setText(R.string.cancel);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 设置键盘上搜索按钮的功能
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					// Returning true consumes the search action; other actions return false so the
					// editor handles them as usual.
					return true;
				} else {
					return false;
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i = null;
		// This is read before the switch, so every branch that builds an intent passes the same
		// trimmed text, even when it is empty. SearchAppActivity, for one, then skips its
		// automatic search.
		String searchKey = edtSearch.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_search:
			if (edtSearch.getText().toString().trim().length() == 0) {
				finish();
			} else {
				search();
			}
			break;
		case R.id.tv_search_more_user:
		// The "more" link and the section header open the same screen.
		case R.id.ll_user:
			i = new Intent(SearchActivity.this, SearchUserActivity.class);
			break;
		case R.id.tv_search_more_serving:
		case R.id.ll_serving:
			i = new Intent(SearchActivity.this, SearchServingActivity.class);
			break;
		case R.id.tv_search_more_app:
		case R.id.ll_app:
			i = new Intent(SearchActivity.this, SearchAppActivity.class);
			break;
		default:
			break;

		}
		// i stays null for the search label and for unknown ids, so only the category branches
		// start an activity.
		if (i != null) {
			i.putExtra("key_string", searchKey);
			startActivity(i);
		}
	}

	/**
	 * 初始化并且更新数据
	 * 
	 * @param result
	 */
	private void initOrUpdateSearchResultView(SearchResult result) {
		// ******************************* 用户 *************************************
		if (userList == null) {
			// First result: the list is created, filled and handed to a new adapter that is
			// attached to the list view.
			userList = new ArrayList<BaseModel>();
			// A null group in the result is treated as empty.
			if (null != result.getUserList()) {
				userList.addAll(result.getUserList());
			}
			userAdapter = new ResultUserAdapter(userList, SearchActivity.this);
			lvUser.setAdapter(userAdapter);
		} else {
			// Later results clear and refill the same list object that was given to the adapter's
			// constructor and then notify the adapter, instead of building a new one.
			userList.clear();
			if (null != result.getUserList()) {
				userList.addAll(result.getUserList());
			}
			userAdapter.notifyDataSetChanged();
		}
		// Each section is hidden when its group is empty; a result with users only shows just the
		// user section.
		llUserContainer.setVisibility(userList.size() == 0 ? View.GONE
				: View.VISIBLE);

		// ******************************* 服务号 *************************************
		if (servingList == null) {
			servingList = new ArrayList<BaseModel>();
			if (null != result.getServingList()) {
				servingList.addAll(result.getServingList());
			}
			servingAdapter = new ResultServingAdapter(servingList,
					SearchActivity.this);
			lvServing.setAdapter(servingAdapter);
		} else {
			servingList.clear();
			if (null != result.getServingList()) {
				servingList.addAll(result.getServingList());
			}
			servingAdapter.notifyDataSetChanged();
		}
		llServingContainer.setVisibility(servingList.size() == 0 ? View.GONE
				: View.VISIBLE);
		// ********************************* 应用 ********************************************
		if (appList == null) {
			appList = new ArrayList<BaseModel>();
			if (null != result.getAppList()) {
				appList.addAll(result.getAppList());
			}
			appAdapter = new ResultAppAdapter(appList, SearchActivity.this);
			gvApp.setAdapter(appAdapter);
		} else {
			appList.clear();
			if (null != result.getAppList()) {
				appList.addAll(result.getAppList());
			}
			appAdapter.notifyDataSetChanged();
		}
		llAppContainer.setVisibility(appList.size() == 0 ? View.GONE
				: View.VISIBLE);

	}

	private void search() {
		// The keyboard is hidden before validation, so it also closes when the keyword turns out
		// to be empty.
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		// Captured as a final local so doExecute works on the keyword as it was when the search
		// began.
		final String keyWord = edtSearch.getText().toString().trim();
		if (keyWord.length() == 0) {
			App.Logger.t(SearchActivity.this, R.string.please_input_keyword);
		} else {
			new BizDataAsyncTask<SearchResult>(getSimpleLoadingView()) {

				@Override
				protected SearchResult doExecute() throws ZYException,
						BizFailure {
					// The second argument is 0 here and 2 in SearchAppActivity, which reads only
					// the app list from its result.
					return SearchBiz.search(keyWord, 0);
				}

				@Override
				protected void onExecuteSucceeded(SearchResult result) {
					// An all-empty result shows the empty view and hides the previous sections.
					if (result.isEmptey()) {
						llEmptyView.setVisibility(View.VISIBLE);
						llUserContainer.setVisibility(View.GONE);
						llServingContainer.setVisibility(View.GONE);
						llAppContainer.setVisibility(View.GONE);
					} else {
						llEmptyView.setVisibility(View.GONE);
						initOrUpdateSearchResultView(result);
					}
				}

			}.execute();

		}
	}
}
