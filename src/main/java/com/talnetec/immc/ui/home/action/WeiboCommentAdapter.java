/*
 * Shows the comments on one post and handles replying, deleting and audio playback for them.
 * getView binds each Comment to its row and stores it in tags that the click listeners read back.
 * A row tap opens an operations dialog for the comment's author or an admin, and starts a reply
 * for anyone else. Deletion runs through a BizDataAsyncTask that calls the server, lowers the
 * post's comment count, saves it locally, then removes the row and tells the post's listeners.
 * Audio taps go to the shared ZYAudioPlayer, whose status callback redraws the list so each row
 * shows idle, loading or playing. setWeibo must be called first.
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
import android.widget.RelativeLayout;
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

public class WeiboCommentAdapter extends WeiboActionContentAdapter {
	/**
	 * Holds the most recent deletion task; a new delete replaces the reference.
	 */
	private BizDataAsyncTask<Void> deleteCommentTask;
	
	public WeiboCommentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_comment_list, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.ivReply = (ImageView) convertView.findViewById(R.id.iv_reply_comment);
			vh.rlAudio = (RelativeLayout) convertView.findViewById(R.id.rl_audio_module);
			vh.ivStartPlay = (ImageView) convertView.findViewById(R.id.iv_start_play);
			vh.ivLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
			vh.ivPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);
			vh.tvDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
			
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		Comment comment = (Comment) baseModelList.get(position);
		
		LoadImageUtil.loadImage(context, comment.getUserface(), R.drawable.default_avatar, 
				R.drawable.default_avatar, vh.ivAvatar);
		vh.ivAvatar.setTag(R.integer.global_image_tag_one, comment);
		vh.ivAvatar.setOnClickListener(avatarClickListener);
		
		vh.tvName.setText(comment.getUname());
		WeiboContentUtil.setCommentContet(context, comment, weibo, vh.tvContent);
		vh.tvTime.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));
		// The reply icon is hidden on the current user's own comments, so it is only offered on
		// other users' comments.
		if (comment.getUid() == App.getCurrentUser().getId()) {
			vh.ivReply.setVisibility(View.GONE);
		} else {
			vh.ivReply.setVisibility(View.VISIBLE);
			
			// Tagged under a different key from the avatar, so the reply listener and the avatar
			// listener each read their own tag.
			vh.ivReply.setTag(R.integer.global_image_tag_two, comment);
			vh.ivReply.setOnClickListener(replyCommentListener);
		}
		
		//如果有语音
		ZYAudio audio = comment.getAudio();
		if (audio == null) {
			vh.rlAudio.setVisibility(View.GONE);
		} else {
			vh.rlAudio.setVisibility(View.VISIBLE);
			// Stored as a plain, unkeyed tag, which audioClickList reads back.
			vh.rlAudio.setTag(audio);
			vh.rlAudio.setOnClickListener(audioClickList);
			// A duration of 12 is shown as 12" on screen.
			vh.tvDuration.setText(audio.getDuration() + "\"");
			// The three statuses choose which indicator is visible; because rows are recycled,
			// each branch sets all three indicators instead of relying on their earlier state.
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
		
		// The content text view gets the same listener and tag as the row, so a tap that lands on
		// the text still runs the row action.
		vh.tvContent.setTag(R.string.convertview_clicklistener_tag, comment);
		vh.tvContent.setOnClickListener(convertViewListener);
		convertView.setTag(R.string.convertview_clicklistener_tag, comment);
		convertView.setOnClickListener(convertViewListener);
		
		return convertView;
	}
	
	private View.OnClickListener convertViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row action is skipped while MyClickableSpan.isWordClicked is true.
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Comment comment = (Comment) v.getTag(R.string.convertview_clicklistener_tag);
				// A comment with a negative id ignores taps.
				if (comment.getCommentId() >= 0) {
					// The author or an admin gets the reply/delete dialog; anyone else goes
					// straight to the reply screen.
					if (comment.getUid() == App.getCurrentUser().getId() || App.getCurrentUser().isAdmin()) {
						showCommentOperationDialog(comment);
					} else {
						replyComment(comment);
					}
				}
			}
		}
	};
	
	private View.OnClickListener replyCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Comment comment = (Comment) v.getTag(R.integer.global_image_tag_two);
			if (comment.getCommentId() >= 0) {
				replyComment(comment);
			}
		}
	};
	
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Comment comment = (Comment) v.getTag(R.integer.global_image_tag_one);
			CommonOperation.showUserInfo(comment.getUid(), context);
		}
	};
	
	/**
	 * Opens CreateWeiboActivity for a reply, passing the post, the comment id and a prefix built
	 * from the author's name and uid; for uname abc and uid 7 the prefix is "abc(7): ". The
	 * context must be an Activity, and the result returns to it under request code 11.
	 */
	private void replyComment(Comment comment) {
		Intent i = new Intent(context, CreateWeiboActivity.class);
		i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
		i.putExtra("data", weibo);
		i.putExtra("commentId", comment.getCommentId());
		i.putExtra("username", comment.getUname() + "(" + 
				comment.getUid() + ")" + ": ");
		((Activity)context).startActivityForResult(i, 11);
	}
	
	private void showCommentOperationDialog(final Comment comment) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The indexes match the order of the comment_operation array: 0 replies, and 1
				// asks for confirmation before deleting.
				switch (which) {
				case 0:
					//回复评论
					replyComment(comment);
					break;
					
				case 1:
					//删除
					new PromptOkCancel(context) {
						@Override
						protected void onOk() {
							deleteComment(comment);
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;
				default:
					break;
				}
			}
		});
		b.setCancelable(true);
		b.create().show();
	}
	
	/**
	 * The server call runs first, so if WeiboBiz.deleteComment throws, the count is not lowered,
	 * nothing is saved and the row stays.
	 */
	private void deleteComment(final Comment comment) {
		deleteCommentTask = new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseActivity)context).getSimpleLoadingView().show();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseActivity)context).getSimpleLoadingView().hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteComment(comment.getCommentId());
				
				// The count is clamped at zero, so a post already showing 0 comments stays at 0
				// instead of going to -1.
				int commentCount = weibo.getComment() - 1;
				if (commentCount < 0)
					commentCount = 0;
				weibo.setComment(commentCount);
				//更新数据库
				WeiboDao.getInstance().updateOneWeibo(weibo);
				
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Only after a successful delete is the row removed and each listener told, with
				// notifyDataSetChanged last so the list redraws without it.
				baseModelList.remove(comment);
				
				//发出事件，通知刷新此条微博
				EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(weibo));
				if (weiboActionCountChangedListener != null) {
					weiboActionCountChangedListener.onActionCountChanged();
				}
				
				notifyDataSetChanged();
			}
		};
		deleteCommentTask.execute();
	}
	
	//把点击的音频交给播放器处理
	View.OnClickListener audioClickList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag();
			// The player receives this adapter's status listener, so every status change it
			// reports redraws the rows.
			ZYAudioPlayer.getInstance().manageAudio(audio, WeiboCommentAdapter.this.audioStatusChangeLis);
		}
	};

	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {
		@Override
		public void onAudioStatusChange(ZYAudio audio) {
			// A full redraw lets getView read each ZYAudio's current status and update the
			// indicators.
			WeiboCommentAdapter.this.notifyDataSetChanged();
		}
	};
	
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		ImageView ivReply;
		
		RelativeLayout rlAudio;
		ImageView ivStartPlay;
		RotatableImageView ivLoading;
		AudioPlayingImageView ivPlaying;
		TextView tvDuration;
	}
}
