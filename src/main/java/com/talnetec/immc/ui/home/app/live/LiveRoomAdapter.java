/*
 * Lays out live rooms two per row, so row i shows items 2i and 2i+1 of the model list. Each cell
 * shows the cover, name, watch count with the creator's name, and a status icon and label. Each
 * cell carries its LiveRoom as a tag, which the shared click listeners read. A tap opens the
 * recording screen for the room's creator and the player for anyone else; a long press offers edit
 * or delete to the creator and a direct delete to an admin. Deletion asks for confirmation, calls
 * the server, then removes the room from the list and redraws.
 */
package com.talnetec.immc.ui.home.app.live;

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
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.ui.fragment.BaseFragment;

import java.util.List;

public class LiveRoomAdapter extends ZYAdapter {
	/**
	 * Side length in pixels of each square cover, computed in init.
	 */
	private int size;
	/**
	 * One params object, shared by both covers of every row.
	 */
	private RelativeLayout.LayoutParams rlp;
	private View.OnClickListener clickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LiveRoom lr = (LiveRoom) v.getTag();
			Intent i;
			// Compares the creator's id with the signed-in user's id to choose between the
			// recording and playback screens.
			if (lr.getCreator().getId() == App.getCurrentUser().getId()) {
				i = new Intent(context, LiveVideoRecordActivity1.class);
			} else {
				i = new Intent(context, LiveVideoPlayActivity2.class);
			}
			i.putExtra("live_room", lr);
			context.startActivity(i);
		}

	};

	private View.OnLongClickListener longClickLis = new View.OnLongClickListener() {
		@Override
        public boolean onLongClick(View v) {
			final LiveRoom info = ( LiveRoom) v.getTag();
			// The creator gets a two-item dialog: index 0 opens the create screen with the room
			// for editing, and index 1 starts the delete prompt.
			if (info.getCreator().getId() == App.getCurrentUser().getId()) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				String[] itemArray = { "编辑", "删除" };
				b.setItems(itemArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent i = new Intent(context,
									LiveCreateActivity.class);
							i.putExtra("live_video_info", info);
							context.startActivity(i);
							break;
						case 1:
							deleteLive(info);
							break;

						default:
							break;
						}
					}
				});
				b.create().show();
				return true;
			} else if (App.getCurrentUser().isAdmin()) {
				deleteLive(info);
				return true;
			}

	        // Returning false leaves the long press unconsumed when the user is neither the
	        // creator nor an admin.
	        return false;
        }


	};


	public LiveRoomAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	public LiveRoomAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	protected void init() {
		super.init();
		// Two covers side by side, minus a 7 dp margin on each side and a 5 dp gap. For example,
		// on a 1080 px screen where 7 dp and 5 dp come to 21 and 15 px, each cover is (1080 - 42 -
		// 15) / 2 = 511 px, rounded down.
		size = (App.getScreenWidth() - DensityUtil.dip2px(context, 7) * 2 - DensityUtil
				.dip2px(context, 5)) / 2;
		rlp = new RelativeLayout.LayoutParams(size, size);
	}

	@Override
	public int getCount() {
		// The row count is the item count halved and rounded up: 5 rooms give 2 + 1 = 3 rows, 4
		// give 2, and 0 give 0.
		return baseModelList.size() / 2 + baseModelList.size() % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_live_video_list,
					null);
			vh = new ViewHolder();
			vh.llItem1 = (LinearLayout) convertView.findViewById(R.id.ll_item_1);
			vh.llItem2 = (LinearLayout) convertView.findViewById(R.id.ll_item_2);

			vh.ivIcon1 = (ImageView) convertView.findViewById(R.id.iv_icon_1);
			vh.ivIcon2 = (ImageView) convertView.findViewById(R.id.iv_icon_2);

			// Makes the covers square at the size computed in init.
			vh.ivIcon1.setLayoutParams(rlp);
			vh.ivIcon2.setLayoutParams(rlp);

			vh.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title_1);
			vh.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title_2);

			vh.tvWatchCount1 = (TextView) convertView
					.findViewById(R.id.tv_watch_count_1);
			vh.tvWatchCount2 = (TextView) convertView
					.findViewById(R.id.tv_watch_count_2);


			vh.ivIndicator1 = (ImageView) convertView.findViewById(R.id.iv_live_status_indicator_1);
			vh.ivIndicator2 = (ImageView) convertView.findViewById(R.id.iv_live_status_indicator_2);

			vh.tvStatusName1 = (TextView) convertView.findViewById(R.id.tv_status_1);
			vh.tvStatusName2 = (TextView) convertView.findViewById(R.id.tv_status_2);

			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The left cell always has a room, since getCount never produces a row past the last item.
		LiveRoom lr = (LiveRoom) baseModelList.get(position * 2);

		LoadImageUtil.loadImage(context, lr.getCover(),
				R.drawable.default_live_video_icon,
				R.drawable.default_live_video_icon, vh.ivIcon1);

		vh.tvTitle1.setText(lr.getName());
		// Shows the formatted watch count, four spaces, then the creator's user name.
		vh.tvWatchCount1.setText(new StringBuilder(context.getString(
				R.string.live_watch_count_format, lr.getMemberCount()))
				.append("    ").append(lr.getCreator().getUserName())
				.toString());

		// The tag tells the shared listeners which room was touched.
		vh.llItem1.setTag(lr);
		vh.llItem1.setOnClickListener(clickLis);
		vh.llItem1.setOnLongClickListener(longClickLis);
		
		vh.ivIndicator1.setImageResource(lr.getStatusIndicatorIconRes());
		vh.tvStatusName1.setText(lr.getStatusNameRes());


		// The right cell is filled only if index 2i+1 is in range; with 5 rooms, row 2 holds only
		// item 4.
		if (position * 2 + 1 < baseModelList.size()) {
			LiveRoom lr1 = (LiveRoom) baseModelList.get(position * 2 + 1);
			vh.llItem2.setVisibility(View.VISIBLE);
			LoadImageUtil.loadImage(context, lr1.getCover(),
					R.drawable.default_live_video_icon,
					R.drawable.default_live_video_icon, vh.ivIcon2);
			vh.tvTitle2.setText(lr1.getName());
			vh.tvWatchCount2.setText(new StringBuilder(context.getString(
					R.string.live_watch_count_format, lr1.getMemberCount()))
					.append("    ").append(lr1.getCreator().getUserName())
					.toString());

			vh.ivIndicator2.setImageResource(lr1.getStatusIndicatorIconRes());
			vh.tvStatusName2.setText(lr1.getStatusNameRes());

			vh.llItem2.setTag(lr1);
			vh.llItem2.setOnClickListener(clickLis);
			vh.llItem2.setOnLongClickListener(longClickLis);
		} else {
			// INVISIBLE rather than GONE keeps the empty half's space in the row layout.
			vh.llItem2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		LinearLayout llItem1,llItem2;
		ImageView ivIcon1, ivIcon2;
		TextView tvTitle1, tvTitle2;
		TextView tvWatchCount1, tvWatchCount2;
		TextView tvStatusName1, tvStatusName2;
		ImageView ivIndicator1, ivIndicator2;
	}


	/**
	 * Nothing is deleted unless OK is chosen in this prompt.
	 */
	private void deleteLive(final LiveRoom info) {
		new PromptOkCancel(context) {

			@Override
			protected void onOk() {
				doDeleteLive(info);
			}
		}.show(R.string.prompt, R.string.confirm_delete_live);
	}

	private void doDeleteLive(final LiveRoom info) {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Deletes the room on the server by its id.
				LiveBiz.deleteLive(info.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The local list changes only in the success callback, after the server call.
				// remove matches the room object, and notifyDataSetChanged then recounts the rows.
				baseModelList.remove(info);
				notifyDataSetChanged();
				App.Logger.t(context, R.string.delete_success);
			}
		}.execute();
	}
}
