/*
 * Shows live video entries two per list row, each with its thumbnail, title, watch count with user
 * name, and status, and routes taps and long presses by status and ownership. init sizes the
 * square thumbnails once, and getCount and getView map each row to a pair of list indexes. The tap
 * listener opens recording, playback or a prompt depending on status and on whether the current
 * user owns the entry. A long press offers edit or delete to the owner and delete to admins,
 * through deleteLive and then doDeleteLive, which removes the entry and redraws the rows on
 * success.
 */
package com.talnetec.immc.ui.home.app.live.temp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.LiveBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.app.live.LiveCreateActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity1;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;

import java.util.List;

public class TempLiveVideoAdapter extends ZYAdapter {
	private LinearLayout.LayoutParams lp;
	private RelativeLayout.LayoutParams rlp;
	private int size;
	
	/**
	 * Shared by every cell, it reads the LiveVideoInfo that getView stored as the cell's tag, so a
	 * cell must be tagged before it can be clicked; a status outside 0 to 3 does nothing.
	 */
	private View.OnClickListener clickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final LiveVideoInfo info = (LiveVideoInfo) v.getTag();
			int status = info.getLiveStatus();
			//已结束
			if (status == 0) {
				new PromptOk(context).show(R.string.prompt, R.string.live_finished_can_not_recap);
			//未开始
			} else if (status == 1) {
				// The owner, whose uid equals the current user's id, goes to the recording screen
				// for a live that has not started; anyone else only gets a prompt.
				if (info.getUid() == App.getCurrentUser().getId()) {
					Intent intent = new Intent(context, LiveVideoRecordActivity.class);
					intent.putExtra("live_video_info", info);
					context.startActivity(intent);
				} else {
					new PromptOk(context).show(R.string.prompt, R.string.live_unstart_can_not_watch);
				}
			//回顾
			} else if (status == 2) {
				// The owner still opens the recording screen, while other users get
				// PlayVideoActivity with the recap URL and title.
				if (info.getUid() == App.getCurrentUser().getId()) {
					Intent intent = new Intent(context, LiveVideoRecordActivity.class);
					intent.putExtra("live_video_info", info);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, PlayVideoActivity.class);
					intent.putExtra("url", info.getRecapUrl());
					intent.putExtra("title", info.getTitle());
					context.startActivity(intent);
				}
			//进行中
			} else if (status == 3) {
				// The owner of an ongoing live only gets a toast message; other users open the
				// live player with the full info.
				if (info.getUid() == App.getCurrentUser().getId()) {
					App.Logger.t(context, R.string.is_living_not_support_multiple_device);
				} else {
				  //播放
					Intent intent = new Intent(context, LiveVideoPlayActivity1.class);
					intent.putExtra("live_video_info", info);
					context.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * 长按
	 */
	private View.OnLongClickListener longClickLis = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final LiveVideoInfo info = (LiveVideoInfo) v.getTag();
			// The owner gets a two-item menu where index 0 opens LiveCreateActivity to edit and
			// index 1 goes to deleteLive; an admin who is not the owner goes straight to the
			// delete confirmation.
			if (info.getUid() == App.getCurrentUser().getId()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String[] itemArray = {"编辑", "删除"};
				builder.setItems(itemArray, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							Intent intent = new Intent(context, LiveCreateActivity.class);
							intent.putExtra("live_video_info", info);
							context.startActivity(intent);
							break;
						case 1:
							deleteLive(info);
							break;
						default:
							break;
						}
					}
				});
				builder.create().show();
			} else if (App.getCurrentUser().isAdmin()) {
				deleteLive(info);
			} else {
				// Returning false leaves the long press unconsumed, so the release is still
				// handled as a normal tap by clickLis.
				return false;
			}
			
			return true;
		}
	};
	
	public TempLiveVideoAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	public TempLiveVideoAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	@Override
	protected void init() {
		super.init();
		// Half of the screen width left after two 7dp margins and a 5dp gap; e.g. a 1080px screen
		// where dip2px gives 21 and 15 yields (1080 - 42 - 15) / 2 = 511px.
		size = (App.getScreenWidth() - DensityUtil.dip2px(context, 7) * 2 - DensityUtil.dip2px(context, 5)) / 2;
		rlp = new RelativeLayout.LayoutParams(size, size);
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows of two, e.g. 5 items give 2 + 1 = 3 rows and 4 items give 2
		// rows.
		return baseModelList.size() / 2 + baseModelList.size() % 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_live_video_list, null);
			vh = new ViewHolder();
			vh.llItem1 = (LinearLayout) convertView.findViewById(R.id.ll_item_1);
			vh.llItem2 = (LinearLayout) convertView.findViewById(R.id.ll_item_2);
			vh.ivIcon1 = (ImageView) convertView.findViewById(R.id.iv_icon_1);
			vh.ivIcon2 = (ImageView) convertView.findViewById(R.id.iv_icon_2);
			// Both icons share the same square rlp, set only when the row is inflated, because
			// recycled rows keep these params.
			vh.ivIcon1.setLayoutParams(rlp);
			vh.ivIcon2.setLayoutParams(rlp);
			vh.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title_1);
			vh.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title_2);
			vh.tvWatchCount1 = (TextView) convertView.findViewById(R.id.tv_watch_count_1);
			vh.tvWatchCount2 = (TextView) convertView.findViewById(R.id.tv_watch_count_2);
			vh.ivIndicator1 = (ImageView) convertView.findViewById(R.id.iv_live_status_indicator_1);
			vh.ivIndicator2 = (ImageView) convertView.findViewById(R.id.iv_live_status_indicator_2);
			vh.tvStatusName1 = (TextView) convertView.findViewById(R.id.tv_status_1);
			vh.tvStatusName2 = (TextView) convertView.findViewById(R.id.tv_status_2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Row p shows items 2p and 2p+1; the first always exists because getCount never yields a
		// row beyond the last item.
		LiveVideoInfo info = (LiveVideoInfo) baseModelList.get(position * 2);
		LoadImageUtil.loadImage(context, 
				info.getThumbImageUrl(), 
				R.drawable.default_live_video_icon, 
				R.drawable.default_live_video_icon, 
				vh.ivIcon1);
		vh.tvTitle1.setText(info.getTitle());
		// The formatted watch count is followed by four spaces and the owner's user name.
		vh.tvWatchCount1.setText(context.getString(R.string.live_watch_count_format, info.getWatchCount()) + "    " + info.getUser().getUserName());
		vh.llItem1.setTag(info);
		vh.llItem1.setOnClickListener(clickLis);
		vh.llItem1.setOnLongClickListener(longClickLis);
		vh.ivIndicator1.setImageResource(info.getStatusIndicatorIconRes());
		vh.tvStatusName1.setText(info.getStatusNameRes());
		
		// With 5 items, row 2 shows index 4 and fails 5 < 5, so the second cell is hidden;
		// INVISIBLE keeps its space, so the lone first cell stays at half width.
		if (position * 2 + 1 < baseModelList.size()) {
			LiveVideoInfo info2 = (LiveVideoInfo) baseModelList.get(position * 2 + 1);
			vh.llItem2.setVisibility(View.VISIBLE);
			LoadImageUtil.loadImage(context, 
					info2.getThumbImageUrl(), 
					R.drawable.default_live_video_icon, 
					R.drawable.default_live_video_icon, 
					vh.ivIcon2);
			vh.tvTitle2.setText(info2.getTitle());
			vh.tvWatchCount2.setText(context.getString(R.string.live_watch_count_format, info2.getWatchCount()) + "    " + info2.getUser().getUserName());
			vh.ivIndicator2.setImageResource(info2.getStatusIndicatorIconRes());
			vh.tvStatusName2.setText(info2.getStatusNameRes());
			vh.llItem2.setTag(info2);
			vh.llItem2.setOnClickListener(clickLis);
			vh.llItem2.setOnLongClickListener(longClickLis);
		} else {
			vh.llItem2.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	private void deleteLive(final LiveVideoInfo info) {
		// Only OK in the confirmation leads on to the server delete.
		new PromptOkCancel(context) {
			
			@Override
			protected void onOk() {
				doDeleteLive(info);
			}
		}.show(R.string.prompt, R.string.confirm_delete_live);
	}
	
	private void doDeleteLive(final LiveVideoInfo info) {
		// The list is changed only in onExecuteSucceeded, after LiveBiz.deleteLive has returned in
		// doExecute.
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				LiveBiz.deleteLive(info.getId());
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				// Removal shifts later items back one slot, so notifyDataSetChanged re-pairs every
				// row and getCount may drop the last row.
				baseModelList.remove(info);
				notifyDataSetChanged();
				App.Logger.t(context, R.string.delete_success);
			}
		}.execute();
	}

	/**
	 * Caches both cells' views of a row on the convertView tag, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		LinearLayout llItem1;
		LinearLayout llItem2;
		ImageView ivIcon1;
		ImageView ivIcon2;
		TextView tvTitle1;
		TextView tvTitle2;
		TextView tvWatchCount1;
		TextView tvWatchCount2;
		ImageView ivIndicator1;
		ImageView ivIndicator2;
		TextView tvStatusName1;
		TextView tvStatusName2;
	}

}
