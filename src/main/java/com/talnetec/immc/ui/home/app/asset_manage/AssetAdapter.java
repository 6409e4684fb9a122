/*
 * Binds each Asset in the shared model list to a row of item_asset_list, and opens
 * AssetDetailActivity when a row is tapped. getView reuses a recycled row through a ViewHolder
 * stored under one tag key. It fills the text fields and a photo-status icon, then stores the
 * row's Asset under a second tag key. That lets the one shared click listener find which asset was
 * tapped and send it under the "asset_obj" extra, which AssetDetailActivity reads back.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;

import java.util.List;

public class AssetAdapter extends ZYAdapter {

	/**
	 * Caches the row's child views so findViewById runs only when a new row is inflated.
	 */
	private class ViewHolder {
		TextView tvModel, tvRemark, tvDept, tvIntegrator;
		ImageView ivImageStatus, ivServiceStatus;
	}
	
	public AssetAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_asset_list, null);
			
			vh = new ViewHolder();
			vh.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
			vh.tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
			vh.tvDept = (TextView) convertView.findViewById(R.id.tv_ssbm);
			vh.tvIntegrator = (TextView) convertView.findViewById(R.id.tv_integrator);
			vh.ivImageStatus = (ImageView) convertView.findViewById(R.id.iv_image_status);
			vh.ivServiceStatus = (ImageView) convertView.findViewById(R.id.iv_service_status);
			
			// The holder is kept under a resource-id tag key, so the same view can also carry the
			// asset under a separate key without the two clashing.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		// The list holds BaseModel, so every element must be an Asset or this cast throws
		// ClassCastException.
		Asset asset = (Asset) baseModelList.get(position);
		
		vh.tvModel.setText(asset.getModel());
		vh.tvRemark.setText(asset.getRemark());
		vh.tvDept.setText(asset.getDept());
		vh.tvIntegrator.setText(asset.getIntegrator());
		
		// No pictures gives the no-photos drawable; one or more gives the has-photos drawable.
		if (asset.getAttachPicList().size() > 0) {
			vh.ivImageStatus.setImageResource(R.drawable.asset_has_photos);
		} else {
			vh.ivImageStatus.setImageResource(R.drawable.asset_no_photos);
		}
		
		// Set again on every call because a recycled row may have shown a different asset before.
		convertView.setTag(R.string.convertview_clicklistener_tag, asset);
		convertView.setOnClickListener(click);
		
		return convertView;
	}

	/**
	 * One listener serves all rows; it finds the asset from the tapped view's tag, not from a
	 * position.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Asset asset = (Asset) v.getTag(R.string.convertview_clicklistener_tag);
			Intent i = new Intent(context, AssetDetailActivity.class);
			i.putExtra("asset_obj", asset);
			context.startActivity(i);
		}
	};
}
