/*
 * Search page for the cloud file browser. It gives a search list view the inherited node id and
 * token, plus the teacher id when the host is MyCloudFileActivity. The list is filled only when
 * the user taps search with a word that is not blank.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;

import java.util.ArrayList;

public class CloudNodeSearchFragment extends CloudNodeFragment implements
		View.OnClickListener {
	private EditText edtSearch;
	private CloudNodeSearchListView lv;

	@Override
	protected void init() {
		lv = (CloudNodeSearchListView) findViewById(R.id.lv);
		lv.setNodeId(nodeId);
		lv.setToken(token);
		if(getActivity() instanceof MyCloudFileActivity) {
			lv.setTeacherId(((MyCloudFileActivity) getActivity()).getTeacherId());
		}
		edtSearch = (EditText) findViewById(R.id.edt_search);
		findViewById(R.id.tv_search).setOnClickListener(this);

		// The adapter starts with an empty list, so the page stays empty until the first search
		// returns rows.
		adapter = new CloudNodeAdapter(new ArrayList<BaseModel>(), getActivity());
		adapter.setSelectedCloudNodeList(curSelectedCloudNodeList);
		adapter.setToken(token);
		lv.setAdapter(adapter, false);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_cloud_node_search;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			SoftInputUtil.hideSoftKeyboard(edtSearch);
			// Blank or whitespace-only input is rejected: a prompt is shown, focus goes back to
			// the field, and no request is made.
			String searchWord = edtSearch.getText().toString().trim();
			if (StringUtil.isEmpty(searchWord)) {
				App.Logger.t(getActivity(), R.string.please_input_content);
				edtSearch.requestFocus();
				return;
			}
			// The word is stored on the list view before refreshNew, so the refresh searches for
			// this word.
			lv.setSearchWord(searchWord);
			lv.refreshNew();
			break;
		}
	}

}
