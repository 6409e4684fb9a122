/*
 * Shows one asset passed under the "asset_obj" extra, and offers edit, delete and video playback
 * according to the permissions in AssetSearchActivity.authority. onCreate picks the header's right
 * control from those permissions; initView must run before setOrUpdateAssetView, which writes into
 * the views it finds. Editing opens AssetCreateActivity with the same asset, and this screen
 * closes itself when an UpdateAssetEvent arrives. Deleting asks for confirmation, runs the server
 * call through BizDataAsyncTask, then closes and posts a DeleteAssetEvent that AssetListActivity
 * uses to drop the asset from its list.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.AssetsManageBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.DeleteAssetEvent;
import com.talnetec.immc.jobs.event.UpdateAssetEvent;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.asset_manage.model.Asset;
import com.talnetec.immc.ui.home.app.asset_manage.model.AssetAuthority;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AssetDetailActivity extends BaseHeaderActivity {

	private TextView tvSn, tvModel, tvDept, tvIntegrator, tvRemark, tvAliasRemark, tvLocation, tvServiceStartTime, tvServiceEndTime;
	private ImageView ivVideo;
	private GridView gvImage;
	private LinearLayout llImageContainer, llVideoContainer;
	private RelativeLayout.LayoutParams lp;
	private AssetAttachPicAdapter adapter;
	private Asset asset;
	
	/**
	 * Registration is needed to receive UpdateAssetEvent posted while an edit is in progress.
	 */
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_detail);
		
		asset = (Asset) getIntent().getSerializableExtra("asset_obj");
		
		setHeaderCenterTextRes(R.string.asset_detail);
		// Read from a static field rather than the intent, so it reflects whatever
		// AssetSearchActivity last stored there.
		AssetAuthority authority = AssetSearchActivity.authority;
		
		// With both rights the header gets an icon that opens a chooser; with one right it gets a
		// label naming that action; with neither, no right control is set here.
		if (authority.canEdit() && authority.canDelete()) {
			setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
		} else if (authority.canEdit()) {
			setHeaderRightTextRes(R.string.edit);
		} else if (authority.canDelete()) {
			setHeaderRightTextRes(R.string.delete);
		}
		
		initView();
		setOrUpdateAssetView();
	}
	
	private void initView() {
		tvSn = (TextView) findViewById(R.id.tv_sn);
		tvModel = (TextView) findViewById(R.id.tv_model);
		tvDept = (TextView) findViewById(R.id.tv_ssbm);
		tvIntegrator = (TextView) findViewById(R.id.tv_integrator);
		tvRemark = (TextView) findViewById(R.id.tv_remark);
		tvAliasRemark = (TextView) findViewById(R.id.tv_alias_remark);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvServiceStartTime = (TextView) findViewById(R.id.tv_service_start_time);
		tvServiceEndTime = (TextView) findViewById(R.id.tv_service_end_time);
		llImageContainer = (LinearLayout) findViewById(R.id.ll_image_container);
		gvImage = (GridView) findViewById(R.id.gv_image);
		llVideoContainer = (LinearLayout) findViewById(R.id.ll_video_container);
		ivVideo = (ImageView) findViewById(R.id.iv_video);
		
		// Same sizing formula as the picture grid cells, so the video thumbnail matches their
		// size.
		int size = (App.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.common_margin) * 4) / 3;
		lp = new RelativeLayout.LayoutParams(size, size);
		ivVideo.setLayoutParams(lp);
		// The activity itself is the listener; onClick picks the action by view id.
		ivVideo.setOnClickListener(this);
	}
	
	private void setOrUpdateAssetView() {
		tvSn.setText(asset.getSn());
		tvModel.setText(asset.getModel());
		tvDept.setText(asset.getDept());
		tvIntegrator.setText(asset.getIntegrator());
		tvRemark.setText(asset.getRemark());
		tvAliasRemark.setText(asset.getAliasRemark());
		
		// Each location line always shows its bracketed label; an empty value leaves just the
		// label with nothing after it.
		String area = "(" + getString(R.string.asset_area) + ")" + (StringUtil.isEmpty(asset.getArea()) ? "" : asset.getArea());
		String building = "(" + getString(R.string.asset_building) + ")" + (StringUtil.isEmpty(asset.getBuilding()) ? "" : asset.getBuilding());
		String detailLocation = "(" + getString(R.string.asset_detail_location) + ")" + (StringUtil.isEmpty(asset.getLocation()) ? "" : asset.getLocation());
		tvLocation.setText(new StringBuilder(area).append("\n")
				.append(building).append("\n")
				.append(detailLocation));
		
		// Both service dates are shown to day precision only.
		tvServiceStartTime.setText(DatetimeUtil.toTimeString(asset.getServiceBeginTime(), "yyyy-MM-dd"));
		tvServiceEndTime.setText(DatetimeUtil.toTimeString(asset.getServiceEndTime(), "yyyy-MM-dd"));
		
		// A read-only adapter, so no add cell and no delete buttons appear.
		if (asset.getAttachPicList().size() > 0) {
			llImageContainer.setVisibility(View.VISIBLE);
			adapter = new AssetAttachPicAdapter(asset.getAttachPicList(), this);
			adapter.setEditable(false);
			gvImage.setAdapter(adapter);
		} else {
			llImageContainer.setVisibility(View.GONE);
		}
		
		// Only the first attached video is shown, even when several are attached.
		if (asset.getAttachVideos().size() > 0) {
			AttachVideo video = asset.getAttachVideos().get(0);
			llVideoContainer.setVisibility(View.VISIBLE);
			LoadImageUtil.loadImage(
					this, 
					video.getImageUrl(), 
					R.drawable.default_video_icon, 
					R.drawable.default_video_icon, 
					ivVideo);
		} else {
			llVideoContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own header clicks first.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.iv_video:
			// Plays the same first video whose thumbnail is shown.
			AttachVideo video = asset.getAttachVideos().get(0);
			Intent ii = new Intent(this, PlayVideoActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			ii.putExtra("title", video.getName());
			startActivity(ii);
			break;
		}
	}
	
	@Override
	protected void onClickHeaderRight() {
		AssetAuthority authority = AssetSearchActivity.authority;
		
		// Mirrors the choice made in onCreate; the dialog item order fixes which: 0 is edit and 1
		// is delete.
		if (authority.canEdit() && authority.canDelete()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			String[] itemArray = {
					getString(R.string.edit), 
					getString(R.string.delete)
			};
			b.setItems(itemArray, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent i = new Intent(AssetDetailActivity.this, AssetCreateActivity.class);
						i.putExtra("asset_obj", asset);
						startActivity(i);
						break;
					case 1:
						delete();
						break;
					}
				}
			});
			b.create().show();
		} else if (authority.canEdit()) {
			Intent i = new Intent(AssetDetailActivity.this, AssetCreateActivity.class);
			i.putExtra("asset_obj", asset);
			startActivity(i);
		} else if (authority.canDelete()) {
			delete();
		}
	}
	
	private void delete() {
		// Deletion starts only from onOk, after the user confirms.
		new PromptOkCancel(this) {
			
			@Override
			protected void onOk() {
				doDelete();
			}
		}.show(R.string.prompt, R.string.confirm_delete_asset);
	}
	
	private void doDelete() {
		// Closing the screen and posting the event are placed in onExecuteSucceeded rather than
		// after execute, so they depend on the request's success callback.
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				AssetsManageBiz.delAssets(asset.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				finish();
				// The event carries this activity's asset object; the list removes its entry by
				// equals, so the two must match.
				EventBus.getDefault().post(new DeleteAssetEvent(asset));
			}
			
		}.execute();
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUpdateAssetEvent(UpdateAssetEvent event) {
		// Any UpdateAssetEvent closes this screen, whichever asset it carries; the new asset is
		// stored but never redrawn.
		asset = event.getAsset();
		finish(); // 暂时不做比较麻烦的更新显示，只做简单的结束自身
	}
}
