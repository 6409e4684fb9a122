/*
 * Binds each liked post in a list to a row showing who liked it, when, the post text, an
 * attachment strip, an attachment count badge and an inline audio player. getView reuses rows
 * through a ViewHolder kept in the row's tag, then fills them from the LikedWeibo at that
 * position; a missing Weibo turns the row into a deleted-post notice with the extra parts hidden.
 * Click handlers read what they need from view tags set while binding. Audio status changes come
 * back through a listener that refreshes the whole list, so the play icons follow the player.
 */
package com.talnetec.immc.ui.my.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LikedWeibo;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.WeiboDetailActivity1;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built from the baseModelList and context held by ZYAdapter; every item must be a
 * LikedWeibo or the cast in getView fails.
 */
public class LikeAdapter extends ZYAdapter {

	/**
	 * Keys for View.setTag(int, Object), which Android only accepts as resource ids; they let one
	 * image view carry both its picture index and the picture list that attachPicListener reads
	 * back.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.convertview_viewholder_tag;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.convertview_clicklistener_tag;
	View.OnClickListener onVideoClicklist = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Weibo weibo=(Weibo)v.getTag();
			AttachVideo video = weibo.getAttachVideos().get(0);	
			Intent ii = new Intent(context, 	PlayVideoActivity.class);
			ii.putExtra("url",  video.getVideoPlayUrl());
			ii.putExtra("title",  video.getName());
			context.startActivity(ii);
		}
	};

	/**
	 * Shared by every row: each audio panel's tag holds its ZYAudio, so one listener serves all
	 * rows, and the player reports status changes to audioStatusChangeLis.
	 */
	View.OnClickListener audioClickList = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ZYAudio audio = (ZYAudio) arg0.getTag();
			ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
		}
	};

	/**
	 * Redraws all visible rows on any status change; getView then picks the start, loading or
	 * playing icon from the audio's current status.
	 */
	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {

				@Override
				public void onAudioStatusChange(ZYAudio audio) {
					notifyDataSetChanged();
				}
			};

	public LikeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	/**
	 * Rebinds every view on each call, even on a reused row, because a reused row still shows the
	 * last post it held; for the same reason each part below is set to visible or gone on both
	 * branches.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// A new row inflates the layout and looks up its children once; later calls take them from
		// the row's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_like_list, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);

			vh.rlAudio = (RelativeLayout) convertView.findViewById(R.id.rl_audio_module);
			vh.ivStartPlay = (ImageView) convertView.findViewById(R.id.iv_start_play);
			vh.ivLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
			vh.ivPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);
			vh.tvDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final LikedWeibo likedWeibo = (LikedWeibo) baseModelList.get(position);
		LoadImageUtil.loadImage( context,likedWeibo.getUface(),R.drawable.default_avatar,R.drawable.default_avatar,vh.ivAvatar);

		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(likedWeibo.getUid(), context);
			}
		});

		vh.tvName.setText(likedWeibo.getUname());

		final Weibo weibo = likedWeibo.getWeibo();
		// A null Weibo means the liked post is gone: only the like time is shown, with no source,
		// and the row click is cleared so a reused row cannot open an earlier post.
		if (weibo == null) {
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(likedWeibo.getCtime()));
			vh.tvWeiboContent.setText(R.string.weibo_has_deleted_by_author);
			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);
			vh.rlAudio.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		} else {
			// The time, two spaces, the "from" label and the organisation name are joined
			// directly, with no space added after the label.
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(likedWeibo.getCtime())
					+ "  "+context.getString(R.string.from)+ likedWeibo.getOrgName());

			WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);

			// Only posts that are not common ones get a detail button, which showDetail routes by
			// relation type.
			if (weibo.isCommonWeibo()) {
				vh.btnShowDetail.setVisibility(View.GONE);
			} else {
				vh.btnShowDetail.setVisibility(View.VISIBLE);
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(weibo);
					}
				});
			}

			// The strip is shown for pictures or videos, and it is filled with pictures and
			// videos.
			if (weibo.getAttachPics().size() > 0 || weibo.getAttachVideos().size() > 0) {
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				// The Weibo must be tagged on the strip before the call, because setAttachPicView
				// reads it back from this tag.
				vh.hsAttachPicModule.setTag(weibo);
				setAttachPicView(vh.hsAttachPicModule, weibo.getAttachPics(),
						weibo.getAttachVideos());
			} else {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}

			if (weibo.getAttacheFiles().size() > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				vh.tvAttachFileCount.setText(weibo.getAttacheFiles().size() + "");
			} else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}

			ZYAudio audio = weibo.getAudio();
			if (audio == null) {
				vh.rlAudio.setVisibility(View.GONE);
			} else {
				vh.rlAudio.setVisibility(View.VISIBLE);
				// The tag lets the shared audioClickList know which audio this row plays.
				vh.rlAudio.setTag(audio);
				vh.rlAudio.setOnClickListener(audioClickList);
				vh.tvDuration.setText(audio.getDuration() + "\"");

				// IDLE shows the start icon, PLAYING the playing animation and LOADING the
				// spinner; each branch turns the other two off.
				if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
					vh.ivStartPlay.setVisibility(View.VISIBLE);
					vh.ivPlaying.hide();
					vh.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
					vh.ivStartPlay.setVisibility(View.GONE);
					vh.ivPlaying.show();
					vh.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
					vh.ivStartPlay.setVisibility(View.GONE);
					vh.ivPlaying.hide();
					vh.ivLoading.showStartAnim();
				}
			}

			// The badge counts files and audio attachments together, e.g. 2 files and 1 audio show
			// 3, matching the combined list in the dialog opened below.
			int count = weibo.getAttacheFiles().size() + weibo.getAttachAudios().size();
			if (count > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				vh.tvAttachFileCount.setText(count + "");
			} else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}

			// The listener is attached even when the badge is hidden.
			vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAttachFileDialog(weibo.getAttacheFiles(), weibo.getAttachAudios());
				}
			});

			// Tapping anywhere else on the row opens the post detail screen, passing the Weibo
			// itself as the extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WeiboDetailActivity1.class);
					i.putExtra("weibo", weibo);
					context.startActivity(i);
				}
			});
		}

		return convertView;
	}

	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}

		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonOperation.openAttachFile(context, files.get(which));
			}
		});

		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Builds one list with file names first and audio names after, so a picked index maps back to
	 * its source by comparing it with the file count.
	 */
	private void showAttachFileDialog(final List<AttachFile> files, final List<AttachAudio> audios) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size() + audios.size()];
		int i;
		for (i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		// audio names follow the file names
		int fileNameArraySize = files.size();
		for (i = 0; i < audios.size(); i++) {
			fileNameArray[i + fileNameArraySize] = audios.get(i).getName();
		}

		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which <= files.size() - 1 is the same as which < files.size(); e.g. with 2 files
				// and 3 audios, which 3 opens audios.get(1). With no files the bound is -1, so
				// every pick is an audio.
				if (which <= files.size() - 1) {
					CommonOperation.openAttachFile(context, files.get(which));
				} else {
					CommonOperation.openAttachAudio(context, audios.get(which - files.size()));
				}
			}
		});

		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Opens the supply/demand detail screen with the post's relevancy as "id"; relType 10 passes
	 * SUPPLY and 11 passes DEMAND as "from", and any other type starts nothing.
	 */
	private void showDetail(Weibo weibo) {
		int relType = weibo.getRelType();
		int relevancy = weibo.getRevelancy();

		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);

		intent.putExtras(b);

		switch (relType) {
		case 10: {
			intent.setClass(context, SupplyDemandDetailActivity.class);
			intent.putExtra("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			context.startActivity(intent);
			break;
		}

		case 11: {
			intent.setClass(context, SupplyDemandDetailActivity.class);
			intent.putExtra("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			context.startActivity(intent);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Caches a row's children so getView avoids findViewById on reused rows.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTimeAndForm;
		TextView tvWeiboContent;
		Button btnShowDetail;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;

		RelativeLayout rlAudio;
		ImageView ivStartPlay;
		RotatableImageView ivLoading;
		AudioPlayingImageView ivPlaying;
		TextView tvDuration;
	}

	/**
	 * Refills the strip's inner container with one view per video and picture; the caller must tag
	 * the strip with its Weibo first.
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics,
			ArrayList<AttachVideo> videos) {
		Weibo weibo = (Weibo) attachPicModule.getTag();
		int weiboId = weibo.getWeiboId();

		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		// Clearing is needed because a reused strip still holds the previous post's items.
		llImageContainer.removeAllViews();

		// Every item is a square of ATTACH_PIC_MAX_SIZE; all but the first get a 10dp left gap, so
		// the strip starts flush with its edge.
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		// videos come first, then pictures
		List<BaseModel> attachList = new ArrayList<BaseModel>();
		attachList.addAll(videos);
		attachList.addAll(pics);

		for (int i = 0; i < attachList.size(); i++) {
			View item = null;
			BaseModel bm = attachList.get(i);

			if (bm instanceof AttachPic) {
				AttachPic pic = (AttachPic) bm;

				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setFocusable(false);
				// Pictures sit after the videos, so i - videos.size() is the index within pics;
				// e.g. with 2 videos and 3 pictures, i = 2 stores 0.
				imageView.setTag(ATTACH_PIC_INDEX_TAG, i - videos.size());
				imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

				LoadImageUtil.loadImage(context,pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
						R.drawable.default_attach_image, imageView);

				// Picture and video clicks are wired only when the post id is positive.
				if (weiboId > 0) {
					imageView.setOnClickListener(attachPicListener);
				} else {
					imageView.setOnClickListener(null);
				}

				item = imageView;

			} else if (bm instanceof AttachVideo) {
				AttachVideo video = (AttachVideo) bm;
				View videoItem = View.inflate(context, R.layout.item_video_in_weibo_list, null);
				ImageView imageView = (ImageView) videoItem.findViewById(R.id.iv_image);
				LoadImageUtil.loadImage(context,video.getImageUrl(), R.drawable.default_attach_image,
						R.drawable.default_attach_image, imageView);

				videoItem.setTag(video);

				if (weibo.getWeiboId() > 0) {
					videoItem.setOnClickListener(attachVideoListener);
				} else {
					videoItem.setOnClickListener(null);
				}
				item = videoItem;
			}

			if (i == 0) {
				llImageContainer.addView(item, firstImageLp);
			} else {
				llImageContainer.addView(item, imageLp);
			}
		}
	}

	/**
	 * Opens the image browser at the tapped picture with the full picture list, both read from the
	 * keyed tags; the cast requires the adapter's context to be an Activity.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageBrowserActivity.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			((Activity) context).startActivity(i);
		}
	};

	/**
	 * Plays a strip video by opening its play URL in WebActivity.
	 */
	View.OnClickListener attachVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AttachVideo video = (AttachVideo) v.getTag();
			Intent ii = new Intent(context, WebActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			context.startActivity(ii);
		}
	};
}
