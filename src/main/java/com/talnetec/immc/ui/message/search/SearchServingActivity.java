/*
 * Searches servings by keyword and lists the hits. onCreate builds the views in init. If the
 * launching intent carries a non-empty key_string extra, it also fills the box and searches at
 * once. The button, the keyboard search action and that start-up path all end in search. search
 * runs SearchBiz in a BizDataAsyncTask and refills servingList, which is created along with its
 * adapter on the first result.
 */
package com.talnetec.immc.ui.message.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SearchBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.message.search.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchServingActivity extends BaseActivity {
	private TextView tvSearch;
	private EditText edtSearch;
	private ListView lvServing;
	/**
	 * Null until the first search succeeds; after that the same list object is cleared and
	 * refilled, never replaced.
	 */
	private List<BaseModel> servingList;
	private ResultServingAdapter servingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_serving);
		init();
		// Runs after init because edtSearch must already exist. setText also fires the text
		// watcher, so the label reads search before the query starts.
		String keyWrod = getIntent().getStringExtra("key_string");
		if (!StringUtil.isEmpty(keyWrod)) {
			edtSearch.setText(keyWrod);
			search();
		}
	}

	private void init() {
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		lvServing = (ListView) findViewById(R.id.lv_serving);

		tvSearch.setOnClickListener(this);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A blank or whitespace-only box labels the button cancel. onClick applies the
				// same trimmed-length test, closing the screen instead of searching when the box
				// is blank.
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

		edtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the keyboard search action is consumed; any other action returns
						// false and gets default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search();
							handled = true;
						}
						return handled;
					}
				});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_search:
			if (edtSearch.getText().toString().trim().length()==0) {
				finish();
			}else{
				search();
			}
			break;
		}

	}
	
	private void search(){
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		// Trimmed and final so the task below can capture it. An empty keyword only passes
		// please_input_keyword to App.Logger.t and starts no task.
		final String keyWord = edtSearch.getText().toString().trim();
		if (keyWord.length() == 0) {
			App.Logger.t(this, R.string.please_input_keyword);
		} else {
			// 开始搜索
			new BizDataAsyncTask<SearchResult>(getSimpleLoadingView()) {

				@Override
				protected SearchResult doExecute() throws ZYException,
						BizFailure {
					SearchResult sr = SearchBiz.search(keyWord, 3);
					return sr;
				}

				@Override
				protected void onExecuteSucceeded(SearchResult result) {
					// The first result attaches a new adapter to the ListView, while later ones
					// clear and refill the same list and notify that adapter. A null services list
					// leaves the list empty.
					if (null == servingList) {
						servingList = new ArrayList<BaseModel>();
						if (null != result.getServingList()) {
							servingList.addAll(result.getServingList());
						}
						servingAdapter = new ResultServingAdapter(servingList,
								SearchServingActivity.this);
						lvServing.setAdapter(servingAdapter);
					}else {
						servingList.clear();
						if (null != result.getServingList()) {
							servingList.addAll(result.getServingList());
						}
						servingAdapter.notifyDataSetChanged();
					}
					if (servingList.size()>0) {
						
					}else {
						
					}
				}
			}.execute();
		}
	}

}
