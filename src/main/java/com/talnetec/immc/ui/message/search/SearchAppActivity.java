/*
 * Searches for apps only and shows them in a grid, optionally starting with a keyword passed in as
 * the "key_string" extra. onCreate runs init before reading the extra, because putting the keyword
 * into the field and then searching both need the views that init finds. The search label, the
 * keyboard's search action and search() behave as in SearchActivity, but a successful result only
 * refills the app grid.
 */
package com.talnetec.immc.ui.message.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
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

public class SearchAppActivity extends BaseActivity {
	private TextView tvSearch;
	private EditText edtSearch;

	private GridView gvApp;

	private List<BaseModel> appList;

	private ResultAppAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_app);
		init();

		// A missing or empty keyword leaves the field blank and runs no search. Otherwise setText
		// also fires the text watcher, which switches the label to search, before search() reads
		// the field back.
		String keyWrod = getIntent().getStringExtra("key_string");
		if (!StringUtil.isEmpty(keyWrod)) {
			edtSearch.setText(keyWrod);
			search();
		}
	}

	private void init() {
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);

		gvApp = (GridView) findViewById(R.id.gv_app);

		tvSearch.setOnClickListener(this);

		// 监听文本的变化，有内容时显示搜索，否则显示取消。
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		switch (v.getId()) {
		case R.id.tv_search:
			// Blank or space-only text finishes the screen, matching the cancel label set by the
			// watcher.
			if (edtSearch.getText().toString().trim().length() == 0) {
				finish();
			} else {
				search();
			}
			break;
		default:
			break;

		}
	}

	private void search() {
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		final String keyWord = edtSearch.getText().toString().trim();
		if (keyWord.length() == 0) {
			App.Logger.t(SearchAppActivity.this, R.string.please_input_keyword);
		} else {
			new BizDataAsyncTask<SearchResult>(getSimpleLoadingView()) {

				@Override
				protected SearchResult doExecute() throws ZYException,
						BizFailure {
					// Passes 2 as the second argument where SearchActivity passes 0; only
					// getAppList is read from the result.
					return SearchBiz.search(keyWord, 2);
				}

				@Override
				protected void onExecuteSucceeded(SearchResult result) {
					// ********************************* 应用 ********************************************
					if (appList == null) {
						// On the first result the list and its adapter are created and attached; a
						// null app list in the result is treated as empty.
						appList = new ArrayList<BaseModel>();
						if (null != result.getAppList()) {
							appList.addAll(result.getAppList());
						}
						appAdapter = new ResultAppAdapter(appList,
								SearchAppActivity.this);
						gvApp.setAdapter(appAdapter);
					} else {
						// Later results clear and refill the same list passed to the adapter and
						// then notify it. Nothing here shows an empty view, so a search with no
						// matches leaves the grid blank.
						appList.clear();
						if (null != result.getAppList()) {
							appList.addAll(result.getAppList());
						}
						appAdapter.notifyDataSetChanged();
					}

				}

			}.execute();
		}
	}

}
