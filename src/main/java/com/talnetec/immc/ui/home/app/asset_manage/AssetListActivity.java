/*
 * Lists assets matching the AssetSearchOption passed under "asset_search_option". AssetListView
 * does the paged loading, while this activity owns the backing list and adapter and keeps them in
 * step with events. A total count posted by the list view updates the count text, an
 * UpdateAssetEvent replaces the matching entry, and a DeleteAssetEvent removes it. The header's
 * right action opens ScannerAssetActivity.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.jobs.event.DeleteAssetEvent;
import com.talnetec.immc.jobs.event.UpdateAssetEvent;
import com.talnetec.immc.jobs.event.UpdateAssetTotalCount;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetSearchOption;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AssetListActivity extends BaseHeaderActivity {
	
	private TextView tvTotalCount;
	private AssetListView lv;
	private List<BaseModel> assetList;
	private AssetAdapter adapter;
	
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_list);
		
		setHeaderCenterTextRes(R.string.asset_list);
		
		init();
	}
	
	private void init() {
		AssetSearchOption so = (AssetSearchOption) getIntent().getSerializableExtra("asset_search_option");
		
		tvTotalCount = (TextView) findViewById(R.id.tv_total_count);
		lv = (AssetListView) findViewById(R.id.lv);
		// The list view reads this option on every page request, so it must be set before any
		// load.
		lv.setSearchOption(so);
		
		assetList = new ArrayList<BaseModel>();
		// The event handlers change this list and then refresh the adapter, so the adapter must
		// read this same list object.
		adapter = new AssetAdapter(assetList, this);
		lv.setAdapter(adapter);
	}
	
	@Override
	protected void onClickHeaderRight() {
		startActivity(new Intent(AssetListActivity.this, ScannerAssetActivity.class));
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUpdateAssetTotalCountEvent(UpdateAssetTotalCount event) {
		tvTotalCount.setText(
				getString(R.string.how_many_record_format, event.getTotalCount()));
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUpdateAssetEvent(UpdateAssetEvent event) {
		// indexOf matches by Asset.equals; if nothing matches (-1), the event is ignored.
		int index = assetList.indexOf(event.getAsset());
		
		if (index != -1) {
			assetList.set(index, event.getAsset());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDeleteAssetEvent(DeleteAssetEvent event) {
		// Removal also matches by equals; if the asset is absent nothing is removed, but the
		// adapter is still refreshed.
		assetList.remove(event.getAsset());
		adapter.notifyDataSetChanged();
	}
}
