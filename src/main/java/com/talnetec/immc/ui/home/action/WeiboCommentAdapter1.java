/*
 * Shows a weibo's comments as list rows and handles taps on them. getView binds each Comment to a
 * recycled row and stores the comment, or its audio, as view tags, so the shared listener fields
 * can tell which item was tapped. A tap either opens CreateWeiboActivity to reply, or, when the
 * tapper wrote the comment, is an admin or owns the weibo, shows a reply/delete menu. Delete runs
 * an async task that updates the server, the weibo's stored comment count and this list. Audio
 * taps go to ZYAudioPlayer, whose status callback calls notifyDataSetChanged so the row icons are
 * redrawn.
 */
package com.talnetec.immc.ui.home.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WeiboCommentAdapter1 extends WeiboActionContentAdapter {
	/**
	 * Shared by every row and its content text; it reads the Comment that getView stored under
	 * convertview_clicklistener_tag.
	 */
	@SuppressWarnings("deprecation")
	private View.OnClickListener convertViewListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Nothing happens while WeiboContentUtil.MyClickableSpan.isWordClicked is set.
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Comment comment = (Comment) v
						.getTag(R.string.convertview_clicklistener_tag);
				// Comments with a negative id ignore taps; only ids of zero or more respond.
				if(comment.getCommentId()>=0){//设为可点击模式
					// Example: a plain user tapping another user's comment on someone else's weibo
					// goes straight to reply; the author, an admin or the weibo's owner
					// (weibo.getUid()) gets the operation menu instead.
					if (comment.getUid() != App.getCurrentUser().getId()
							&&!App.getCurrentUser().isAdmin()
							&&App.getCurrentUser().getId()!=weibo.getUid()) {//评论并不是自己发的 并且不是管理员&&不是楼主
						replyComment(comment);
					} else {//评论是自己发的，或者是管理员、楼主
						showCommentOperationDialog(comment);
					}
				}
			}
		}
	};

	/**
	 * Used only by the reply icon; its Comment comes from tag key global_image_tag_two, which
	 * getView sets on that icon alone.
	 */
	private View.OnClickListener replyCommentListener = new View.OnClickListener() {

		public void onClick(View v) {
			Comment comment = (Comment) v
					.getTag(R.integer.global_image_tag_two);//tag只有这个view使用
			if(comment.getCommentId()>=0){//设为可点击模式
				replyComment(comment);
			}
		}
	};
	/**
	 * Opens the profile of the comment's author, read from the avatar's global_image_tag_one tag.
	 */
	private View.OnClickListener avatarClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Comment comment= (Comment) v.getTag(R.integer.global_image_tag_one);
			CommonOperation.showUserInfo(comment.getUid(), context);
		}
	};
	public WeiboCommentAdapter1(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@SuppressLint("ViewTag")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_comment_list1, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.ivReply = (ImageView) convertView
					.findViewById(R.id.iv_reply_comment);
			vh.voiceView = (View) convertView.findViewById(R.id.voice_view);
			vh.ivStartPlay = (ImageView) convertView
					.findViewById(R.id.iv_start_play);
			// 加载进度条
			vh.ivLoading = (RotatableImageView) convertView
					.findViewById(R.id.iv_loading);
			vh.ivPlaying = (AudioPlayingImageView) convertView
					.findViewById(R.id.iv_audio_playing);
			vh.tvDuration = (TextView) convertView
					.findViewById(R.id.tv_audio_durantion);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		// Every item in baseModelList must be a Comment, or this cast throws ClassCastException.
		final Comment comment = (Comment) baseModelList.get(position);
		LoadImageUtil.loadImage(context, comment.getUserface(),
				R.drawable.default_avatar, R.drawable.default_avatar,
				vh.ivAvatar);
		// Each view is tagged again on every bind, because a recycled row would otherwise still
		// carry the previous item's comment.
		vh.ivAvatar.setTag(R.integer.global_image_tag_one, comment);
		vh.ivAvatar.setOnClickListener(avatarClickListener);
		vh.tvName.setText(comment.getUname());
		WeiboContentUtil.setCommentContet(context, comment, weibo,
				vh.tvContent);
		vh.tvTime.setText(DatetimeUtil
				.convertDateTime(comment.getTimestamp()));
		// The current user's own comments get no reply icon. Otherwise the icon is shown and
		// tagged again, since a recycled row may have hidden it.
		if (comment.getUid() == App.getCurrentUser().getId()) {
			vh.ivReply.setVisibility(View.GONE);
		} else {
			vh.ivReply.setVisibility(View.VISIBLE);
			vh.ivReply.setTag(R.integer.global_image_tag_two, comment);
			vh.ivReply.setOnClickListener(replyCommentListener);
		}
		// Rows without audio hide the whole voice area. Otherwise the plain, keyless tag holds the
		// ZYAudio that audioClickList reads.
		ZYAudio audio = comment.getAudio();
		if (audio == null) {
			vh.voiceView.setVisibility(View.GONE);
		} else {
			vh.voiceView.setVisibility(View.VISIBLE);
			vh.voiceView.setTag(audio);
			vh.voiceView.setOnClickListener(audioClickList);
			// A duration of 12 is shown as 12 followed by a double quote.
			vh.tvDuration.setText(audio.getDuration() + "\"");
			// Each status shows one indicator: the start icon for IDLE, the playing animation for
			// PLAYING and the loading spinner for LOADING.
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
		// The content text and the whole row both carry the comment and share convertViewListener,
		// so a tap on either is handled the same way.
		vh.tvContent.setTag(R.string.convertview_clicklistener_tag, comment);
		vh.tvContent.setOnClickListener(convertViewListener);
		convertView.setTag(R.string.convertview_clicklistener_tag, comment);
		convertView.setOnClickListener(convertViewListener);
		return convertView;
	}

	/**
	 * 回复评论
	 */
	private void replyComment(Comment comment) {
		// Starts CreateWeiboActivity for result with action code 52, request code 11, the weibo,
		// the comment id and a prefix such as "name(42): ". context must be an Activity, because
		// it is cast to one.
		Intent i = new Intent(context, CreateWeiboActivity.class);
		i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
		i.putExtra("data", weibo);
		i.putExtra("commentId", comment.getCommentId());
		i.putExtra("username", comment.getUname() + "(" + comment.getUid() + ")"
				+ ": ");
		((Activity) context).startActivityForResult(i, 11);
	}

	/**
	 * The order of R.array.comment_operation must match the switch: index 0 replies, index 1 asks
	 * for confirmation and then deletes, and other indexes do nothing.
	 */
	private void showCommentOperationDialog(final Comment comment) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					replyComment(comment);
					break;

				case 1:
					new PromptOkCancel(context) {
						@Override
						protected void onOk() {
							deleteComment(comment);
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;
				}
			}
		});

		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Holds the most recently started delete task.
	 */
	private BizDataAsyncTask<Void> deleteCommentTask;

	private void deleteComment(final Comment comment) {
		// context must be a BaseActivity; its simple loading view is shown before the request and
		// hidden after it.
		deleteCommentTask = new BizDataAsyncTask<Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseActivity) context).getSimpleLoadingView().show();
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseActivity) context).getSimpleLoadingView().hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Deletes on the server first, then lowers the weibo's comment count and saves the
				// weibo locally through WeiboDao.
				WeiboBiz.deleteComment(comment.getCommentId());
				int commentCount = weibo.getComment() - 1;
				// The count is clamped at zero: 0 gives -1, which is stored as 0, while 5 becomes
				// 4.
				commentCount = commentCount < 0 ? 0 : commentCount;
				weibo.setComment(commentCount);
				WeiboDao.getInstance().updateOneWeibo(weibo);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Removes the comment from the shown list, posts the changed weibo on EventBus,
				// notifies the optional count listener, and then redraws the list.
				baseModelList.remove(comment);
				EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(weibo));
				if (weiboActionCountChangedListener != null) {
					weiboActionCountChangedListener.onActionCountChanged();
				}
				notifyDataSetChanged();
			}

		};
		deleteCommentTask.execute();
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivReply;
		TextView tvContent;
		TextView tvTime;

		// 音频
		View voiceView;
		ImageView ivStartPlay;
		RotatableImageView ivLoading;
		AudioPlayingImageView ivPlaying;
		TextView tvDuration;
	}

	/**
	 * Passes the tapped row's ZYAudio, together with audioStatusChangeLis, to
	 * ZYAudioPlayer.getInstance().
	 */
	View.OnClickListener audioClickList = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ZYAudio audio = (ZYAudio) arg0.getTag();
			ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
		}
	};

	/**
	 * Any status change redraws the visible rows, so getView can show the indicator that matches
	 * the new status.
	 */
	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {

		@Override
		public void onAudioStatusChange(ZYAudio audio) {
			notifyDataSetChanged();
		}
	};
}
