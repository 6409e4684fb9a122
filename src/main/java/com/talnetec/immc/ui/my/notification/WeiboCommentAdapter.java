/*
 * Shows the current user's received weibo comments, one MyWeiboComment per row. Each row shows the
 * commenter's avatar, name and comment text, plus the commented weibo's content, attachment
 * thumbnails, an attachment-count badge and two audio modules: one for the comment and one for the
 * weibo. getView caches a row's widgets in a ViewHolder and passes row data to shared listener
 * fields through view tags. Audio taps go to the ZYAudioPlayer singleton, whose status callback
 * calls notifyDataSetChanged, so getView redraws the icons from each audio's status. Other clicks
 * open the reply editor, weibo detail, supply or demand detail, the image browser, the video
 * player or a list of attachments.
 */
package com.talnetec.immc.ui.my.notification;

import android.annotation.SuppressLint;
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
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.MyWeiboComment;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.WeiboDetailActivity1;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;

import java.util.ArrayList;
import java.util.List;

public class WeiboCommentAdapter extends ZYAdapter {
	/**
	 * Tag keys for attachment thumbnails. They reuse string resource ids because View.setTag(int,
	 * Object) only accepts application resource ids as keys. The INDEX key holds the picture's
	 * position within pics, and the LISTENER key holds the pics list itself. The same two ids also
	 * key the ViewHolder and the row model on convertView.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.convertview_viewholder_tag;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.convertview_clicklistener_tag;
	/**
	 * Expects a Weibo as the plain tag and plays its first attached video, so get(0) needs at
	 * least one video in the list.
	 */
	View.OnClickListener onVideoClicklist = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag();
			AttachVideo video = weibo.getAttachVideos().get(0);
			Intent ii = new Intent(context, PlayVideoActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			ii.putExtra("title", video.getName());
			context.startActivity(ii);
		}
	};

	public WeiboCommentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_commented_list, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			vh.ivReplyComment = (ImageView) convertView.findViewById(R.id.iv_reply_comment);
			vh.tvPromptContent = (TextView) convertView.findViewById(R.id.tv_prompt_content);
			vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
			vh.rlCommentAudio = (RelativeLayout) convertView.findViewById(R.id.rl_comment_audio_module);
			vh.ivCommentStartPlay = (ImageView) convertView.findViewById(R.id.iv_comment_start_play);
			vh.ivCommentLoading = (RotatableImageView) convertView.findViewById(R.id.iv_comment_loading);
			vh.ivCommentPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_comment_audio_playing);
			vh.tvCommentDuration = (TextView) convertView.findViewById(R.id.tv_comment_audio_durantion);
			vh.rlAudio = (RelativeLayout) convertView.findViewById(R.id.rl_audio_module);
			vh.ivStartPlay = (ImageView) convertView.findViewById(R.id.iv_start_play);
			vh.ivLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
			vh.ivPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);
			vh.tvDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		// The cast has no check, so every element of baseModelList must be a MyWeiboComment.
		final MyWeiboComment weiboComment = (MyWeiboComment) baseModelList.get(position);
		LoadImageUtil.loadImage(context, weiboComment.getComment().getUserface(), R.drawable.default_avatar, R.drawable.default_avatar,
				vh.ivAvatar);
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(weiboComment.getComment().getUid(), context);
			}
		});
		vh.tvName.setText(weiboComment.getComment().getUname());
		final Weibo weibo = weiboComment.getComment().getWeibo();
		WeiboContentUtil.setCommentContet(context, weiboComment.getComment(), weibo, vh.tvPromptContent);
		// The reply listener is one shared field, so the row's model travels in the clicklistener
		// tag. This is set in both branches, so the listener may see a comment whose weibo is
		// null.
		vh.ivReplyComment.setTag(R.string.convertview_clicklistener_tag, weiboComment);
		vh.ivReplyComment.setOnClickListener(ivReplayCommentListener);
		// When the weibo is gone, only the time is shown and the row click is cleared. Both audio
		// modules are hidden in this branch.
		if (weibo == null) {
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(weiboComment.getComment().getTimestamp()));
			vh.tvWeiboContent.setText(R.string.weibo_has_deleted_by_author);
			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);
			vh.rlCommentAudio.setVisibility(View.GONE);
			vh.rlAudio.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		} else {
			// Produces the time, two spaces, the localized "from" text and the weibo's org name.
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(weiboComment.getComment().getTimestamp()) + "  "
					+ context.getString(R.string.from) + weibo.getOrgName());
			WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);
			// The comment's own audio. Its status decides which one of the start icon, the playing
			// animation or the loading spinner is shown. A status outside these three leaves the
			// icons as they were.
			ZYAudio audio = weiboComment.getComment().getAudio();
			if (audio == null) {
				vh.rlCommentAudio.setVisibility(View.GONE);
			} else {
				vh.rlCommentAudio.setVisibility(View.VISIBLE);
				vh.rlCommentAudio.setTag(audio);
				vh.rlCommentAudio.setOnClickListener(audioClickList);
				vh.tvCommentDuration.setText(audio.getDuration() + "\"");
				if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
					vh.ivCommentStartPlay.setVisibility(View.VISIBLE);
					vh.ivCommentPlaying.hide();
					vh.ivCommentLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
					vh.ivCommentStartPlay.setVisibility(View.GONE);
					vh.ivCommentPlaying.show();
					vh.ivCommentLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
					vh.ivCommentStartPlay.setVisibility(View.GONE);
					vh.ivCommentPlaying.hide();
					vh.ivCommentLoading.showStartAnim();
				}
			}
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
			// Hidden when there are neither pictures nor videos. The weibo is stored in the
			// module's tag before setAttachPicView, which reads it back from there.
			if (!(weibo.getAttachPics().size() > 0 || weibo.getAttachVideos().size() > 0)) {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			} else {
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				vh.hsAttachPicModule.setTag(weibo);
				setAttachPicView(vh.hsAttachPicModule, weibo.getAttachPics(), weibo.getAttachVideos());
			}
			// Reuses the audio variable for the weibo's own audio. Its module mirrors the
			// comment-audio one but uses a separate set of widgets.
			audio = weibo.getAudio();
			if (audio == null) {
				vh.rlAudio.setVisibility(View.GONE);
			} else {
				vh.rlAudio.setVisibility(View.VISIBLE);
				vh.rlAudio.setTag(audio);
				vh.rlAudio.setOnClickListener(audioClickList);
				vh.tvDuration.setText(audio.getDuration() + "\"");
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
			// The badge counts files plus audios; for example, 2 files and 1 audio shows "3". The
			// click listener is set even when the badge is hidden.
			int count = weibo.getAttacheFiles().size() + weibo.getAttachAudios().size();
			if (count > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				vh.tvAttachFileCount.setText(count + "");
			} else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}
			vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAttachFileDialog(weibo.getAttacheFiles(), weibo.getAttachAudios());
				}
			});
			// Only rows with a weibo open the detail view. The model goes into the clicklistener
			// tag for the shared convertViewListener.
			convertView.setTag(R.string.convertview_clicklistener_tag, weiboComment);
			convertView.setOnClickListener(convertViewListener);
		}
		return convertView;
	}

	/**
	 * Opens CreateWeiboActivity with action code 52 to write a reply. It passes the weibo, the
	 * comment id and an @ prefix built as uname(uid): , for example "name(42): ". It starts with
	 * request code 11, and the cast needs context to be an Activity.
	 */
	private View.OnClickListener ivReplayCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyWeiboComment weiboComment = (MyWeiboComment) v.getTag(R.string.convertview_clicklistener_tag);
			Comment comment = weiboComment.getComment();
			Weibo weibo = comment.getWeibo();
			Intent i = new Intent(context, CreateWeiboActivity.class);
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			i.putExtra("data", weibo);
			i.putExtra("commentId", comment.getCommentId());
			// 回复评论时添加@用户
			i.putExtra("username", comment.getUname() + "(" + comment.getUid() + ")" + ": ");
			((Activity) context).startActivityForResult(i, 11);
		}
	};

	/**
	 * Opens WeiboDetailActivity1 for the comment's weibo. getView attaches this listener only to
	 * rows whose weibo is non-null.
	 */
	private View.OnClickListener convertViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyWeiboComment weiboComment = (MyWeiboComment) v.getTag(R.string.convertview_clicklistener_tag);
			Comment comment = weiboComment.getComment();
			Weibo weibo = comment.getWeibo();
			Intent i = new Intent(context, WeiboDetailActivity1.class);
			i.putExtra("weibo", weibo);
			context.startActivity(i);
		}
	};

	/**
	 * Puts file names first and audio names after them in one array. A tapped index below
	 * files.size() therefore opens a file, and a higher one opens audios.get(which -
	 * files.size()). For example, with 2 files and 3 audios, which = 3 opens audios.get(1).
	 */
	private void showAttachFileDialog(final List<AttachFile> files, final List<AttachAudio> audios) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		int fileNameArraySize = files.size() + audios.size();
		String[] fileNameArray = new String[fileNameArraySize];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		for (int i = 0; i < audios.size(); i++) {
			fileNameArray[files.size() + i] = audios.get(i).getName();
		}
		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which <= files.size() - 1) {
					CommonOperation.openAttachFile(context, files.get(which));
				} else {
					CommonOperation.openAttachAudio(context, audios.get(which - files.size()));
				}
			}
		});
		// 设置此对话框的标题。
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Deletes the comment on the server in the background and shows the host's loading view around
	 * the call, so context must be a BaseActivity. The view hides in onPostExecute whatever the
	 * outcome. Only on success is the model removed from the list and the list redrawn.
	 */
	private void deleteComment(final MyWeiboComment weiboComment) {
		final Comment comment = weiboComment.getComment();
		final SimpleLoadingView waitingView = ((BaseActivity) context).getSimpleLoadingView();
		new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			};

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteComment(comment.getCommentId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				baseModelList.remove(weiboComment);
				notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Widget cache for one row, stored under the viewholder tag. The comment-audio and weibo-audio
	 * groups have the same shape, so getView binds them the same way.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTimeAndForm;
		ImageView ivReplyComment;
		TextView tvPromptContent;
		TextView tvWeiboContent;
		Button btnShowDetail;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;

		RelativeLayout rlCommentAudio;
		ImageView ivCommentStartPlay;
		RotatableImageView ivCommentLoading;
		AudioPlayingImageView ivCommentPlaying;
		TextView tvCommentDuration;

		RelativeLayout rlAudio;
		ImageView ivStartPlay;
		RotatableImageView ivLoading;
		AudioPlayingImageView ivPlaying;
		TextView tvDuration;
	}

	/**
	 * Chooses the screen by relType: 10 opens supply detail and 11 opens demand detail, both with
	 * the relevancy value as "id". Any other relType does nothing. The cast needs context to be an
	 * Activity.
	 */
	private void showDetail(Weibo weibo) {
		int relType = weibo.getRelType();
		int relevancy = weibo.getRevelancy();

		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);

		switch (relType) {
			case 10 :// 供应
				intent.setClass(context, SupplyDemandDetailActivity.class);
				b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
				intent.putExtras(b);
				((Activity) context).startActivity(intent);
				break;
			case 11:// 需求
				intent.setClass(context, SupplyDemandDetailActivity.class);
				b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
				intent.putExtras(b);
				((Activity) context).startActivity(intent);
				break;
		}
	}

	/**
	 * 显示带有附件的微博的图片
	 * 
	 * @param attachPicModule
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics, ArrayList<AttachVideo> videos) {
		// Rebuilds the thumbnail strip on every bind because the container is recycled. Videos
		// come first and pictures after them, each as a square of ATTACH_PIC_MAX_SIZE. The first
		// item has no margin, and each later one gets a 10dp left margin.
		Weibo weibo = (Weibo) attachPicModule.getTag();
		int weiboId = weibo.getWeiboId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		// 合并videos和pics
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
				// This index counts within pics, not within the merged list. For example, with 2
				// videos, merged position 3 becomes picture index 1, which the image browser
				// receives.
				imageView.setTag(ATTACH_PIC_INDEX_TAG, i - videos.size());
				imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
				LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
						R.drawable.default_attach_image, imageView);

				// A thumbnail is clickable only when the weibo id is positive; otherwise any
				// earlier listener is cleared.
				if (weiboId > 0) {
					imageView.setOnClickListener(attachPicListener);
				} else {
					imageView.setOnClickListener(null);
				}
				item = imageView;
			}
			// 附件为视频
			else if (bm instanceof AttachVideo) {
				AttachVideo video = (AttachVideo) bm;
				View videoItem = View.inflate(context, R.layout.item_video_in_weibo_list, null);
				ImageView imageView = (ImageView) videoItem.findViewById(R.id.iv_image);
				LoadImageUtil.loadImage(context, video.getImageUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image,
						imageView);
				// The video itself is stored as the item's plain tag, which attachVideoListener
				// reads.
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
	 * Any status change of a played audio redraws the whole list, and getView then picks each
	 * module's icons from its ZYAudio status.
	 */
	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {
		@Override
		public void onAudioStatusChange(ZYAudio audio) {
			notifyDataSetChanged();
		}
	};

	/**
	 * 语音
	 */
	View.OnClickListener audioClickList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 切换状态
			ZYAudio audio = (ZYAudio) v.getTag();
			// The audio comes from the module's tag set in getView. The redraw listener is handed
			// over with it, so the row icons follow the player's status changes.
			ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
		}
	};

	/**
	 * 附件为图片的点击事件
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageBrowserActivity.class);
			// The index and the list come from the two keyed tags set in setAttachPicView, and the
			// cast needs context to be an Activity.
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			((Activity) context).startActivity(i);
		}
	};

	/**
	 * 附件为视频的点击事件
	 */
	View.OnClickListener attachVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the AttachVideo stored as the plain tag in setAttachPicView and plays it with
			// its name as the title.
			AttachVideo video = (AttachVideo) v.getTag();
			Intent ii = new Intent(context, PlayVideoActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			ii.putExtra("title", video.getName());
			context.startActivity(ii);
		}
	};

}
