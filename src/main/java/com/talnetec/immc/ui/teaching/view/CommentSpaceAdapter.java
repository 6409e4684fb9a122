/*
 * Shows a course's comments with avatar, author, time, praise count and state, text and origin.
 * Tapping the praise icon toggles praise on the server and redraws the list. This happens only
 * when the user has joined the course. A long press asks for confirmation, deletes the comment,
 * removes it from the list and posts a CommentActionEvent. setTCourse must be called before the
 * list is drawn, since getView and the delete event both read course.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.CommentActionEvent;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.model.TComment;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TUser1;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentSpaceAdapter extends ZYAdapter {

	public CommentSpaceAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored under a resource-id key on the row view, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_talk_space, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		TComment comment = (TComment) baseModelList.get(position);
		TUser1 user = comment.getUser();

		LoadImageUtil.loadImage(context, user.getFace(),
				R.drawable.default_avatar, R.drawable.default_avatar,
				holder.ivCommentFace);
		
		holder.tvCommentCreator.setText(user.getName());
		holder.tvCommentTime.setText(DatetimeUtil.convertDateTime(comment
				.getAddTime()));
		holder.tvCommentPraiseCount.setText(comment.getPraise());
		if(comment.isPraise()){
			holder.ivCommentPraise.setSelected(true);
		}else{
			holder.ivCommentPraise.setSelected(false);
		}
		// The praise click is only wired for joined members. The comment goes into the icon's tag,
		// so the shared listener knows which comment was tapped.
		if (course.hasJoined()) {
			holder.ivCommentPraise.setTag(R.string.convertview_clicklistener_tag, comment);
			holder.ivCommentPraise.setOnClickListener(click);
		}
		holder.tvCommentContent.setText(comment.getComment());
		holder.tvCommentOrigination.setText(context.getString(R.string.teaching_origin, comment.getMappingName()));

		// The row is tagged with its comment so the shared long-click listener can find which
		// comment to delete.
		convertView.setTag(R.string.convertview_clicklistener_tag, comment);
		convertView.setOnLongClickListener(longClick);
		return convertView;
	}
	

	/**
	 * viewholder
	 */
	class ViewHolder {
		ImageView ivCommentFace;
		TextView tvCommentCreator;
		TextView tvCommentTime;
		TextView tvCommentPraiseCount;
		ImageView ivCommentPraise;
		TextView tvCommentContent;
		TextView tvCommentOrigination;

		public ViewHolder(View treatingItemView) {
			ivCommentFace = (ImageView) treatingItemView.findViewById(R.id.iv_comment_face);
			tvCommentCreator = (TextView) treatingItemView.findViewById(R.id.tv_comment_creator);
			tvCommentTime = (TextView) treatingItemView.findViewById(R.id.tv_comment_time);
			tvCommentPraiseCount = (TextView) treatingItemView.findViewById(R.id.tv_comment_praise_count);
			ivCommentPraise = (ImageView) treatingItemView.findViewById(R.id.iv_comment_praise);
			tvCommentContent = (TextView) treatingItemView.findViewById(R.id.tv_comment_content);
			tvCommentOrigination = (TextView) treatingItemView.findViewById(R.id.tv_comment_origination);
		}
	}
	/**
	 * Set through setTCourse. It decides whether praise is clickable and supplies the course id
	 * for delete events.
	 */
	private TCourse1 course;

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TComment comment = (TComment) v.getTag(R.string.convertview_clicklistener_tag);
			commitPraise(comment);
		}
	};

	private View.OnLongClickListener longClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			final TComment comment = (TComment) v.getTag(R.string.convertview_clicklistener_tag);
			new PromptOkCancel(context, true) {
				@Override
				protected void onOk() {
					deleteComment(comment);
				}
			}.show(R.string.prompt, R.string.confirm_delete_comment);

			// Returning false leaves the long press unconsumed, so it is not marked as handled.
			return false;
		}
	};
	/**
	 * The server delete runs in doExecute. Only on success is the comment removed from the list,
	 * the list redrawn and the event posted.
	 */
	private void deleteComment(final TComment comment){
		new BizDataAsyncTask<Void>(getSimpleLoadingView()){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				
				TeachingBiz1.deleteComment(comment.getId());
				
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				
				baseModelList.remove(comment);
				notifyDataSetChanged();
				
				// The event carries the course id and the deleted comment so that subscribers can
				// update their own state.
				EventBus.getDefault().post(new CommentActionEvent(CommonAction.DELETE, course.getId(), comment));
			}
		}.execute();
	}

	/**
	 * The loading view comes from the hosting activity, so context must be a BaseActivity or the
	 * cast fails.
	 */
	private void commitPraise(final TComment comment) {
		new BizDataAsyncTask<Void>(((BaseActivity) context).getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The server's reply gives the new praise state. Copying it into the same comment
				// object lets notifyDataSetChanged show the new count and selected icon.
				TComment tComment = TeachingBiz1.commitPraise(comment.getId());
				comment.setIsPraise(tComment.getIsPraise());
				comment.setPraise(tComment
						.getPraise());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				notifyDataSetChanged();
			}
		}.execute();
	}

	public void setTCourse(TCourse1 course) {
		this.course = course;
	}
}
