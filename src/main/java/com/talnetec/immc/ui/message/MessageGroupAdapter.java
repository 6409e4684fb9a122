/*
 * Binds each MessageGroup in the list to one shared row layout and opens the matching conversation
 * screen on click. getView reuses the row's ViewHolder, fills it from the group, then stores the
 * group in the row's tag so the single onClick listener can read it back and choose an activity by
 * the group's runtime type.
 */
package com.talnetec.immc.ui.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.FoldingMessageWrapper;
import com.talnetec.immc.model.IMessageGroup;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.message.classroom.ClassroomMessageActivity1;
import com.talnetec.immc.ui.message.classroom.ClassroomMessageGroupActivity;
import com.talnetec.immc.ui.message.meeting.MeetingMessageActivity1;
import com.talnetec.immc.ui.message.meeting.MeetingMessageGroupActivity;
import com.talnetec.immc.ui.message.osr.OneStepRelationMessageListActivity;
import com.talnetec.immc.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.immc.ui.message.serving.ServingMessageActivity1;

import java.util.List;

/**
 * 消息列表的适配器：私信组、服务号、关系、会议、课堂以及折叠的会议/课堂，每行显示图标、标题、时间、
 * 最新消息、未读数、发送状态与是否关闭了提醒，点击打开对应的会话页面。
 */
public class MessageGroupAdapter extends ZYAdapter {

	/**
	 * One listener serves every row; it reads the group from the view's tag rather than a
	 * position, so a recycled row opens the group it last showed.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageGroup msgGroup = (MessageGroup) v.getTag(CONVERTVIEW_CLICKLISTENER_TAG);
			Intent i = null;
			// Checks run in this order and the first matching type wins, so a class that is a
			// subtype of two of them opens the earlier screen.
			if (msgGroup instanceof PLMessage) {
				i = new Intent(context, PersonalLetterListActivity.class);
				i.putExtra("pl_group", msgGroup);
			} else if (msgGroup instanceof Serving) {
				i = new Intent(context, ServingMessageActivity1.class);
				i.putExtra("serving", msgGroup);
			} else if (msgGroup instanceof Meeting) {
				i = new Intent(context, MeetingMessageActivity1.class);
				i.putExtra("meeting", msgGroup);
			} else if (msgGroup instanceof Classroom) {
				i = new Intent(context, ClassroomMessageActivity1.class);
				i.putExtra("classroom", msgGroup);
			} else if (msgGroup instanceof OneStepRelation) {
				i = new Intent(context, OneStepRelationMessageListActivity.class);
				i.putExtra("one_step_relation", msgGroup);
			} else if (msgGroup instanceof FoldingMessageWrapper) {
				FoldingMessageWrapper fmw = (FoldingMessageWrapper) msgGroup;
				if (fmw.getCategory() == FoldingMessageWrapper.CATEGORY_FMW_MEETING) {
					i = new Intent(context, MeetingMessageGroupActivity.class);
				} else if (fmw.getCategory() == FoldingMessageWrapper.CATEGORY_FMW_CLASSROOM) {
					i = new Intent(context, ClassroomMessageGroupActivity.class);
				}
			}
			// A group of none of these types opens nothing.
			if (i != null) {
				context.startActivity(i);
			}
		}
	};

	public MessageGroupAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public MessageGroupAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are inflated only when no view is offered for reuse; a reused row brings back its
		// holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message_group_type_pl_or_serving, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
		}

		// Every list entry must be a MessageGroup, or this cast throws ClassCastException.
		MessageGroup msgGroup = (MessageGroup) baseModelList.get(position);

		// Loads through the fragment when the adapter was built with one, otherwise through the
		// context.
		if (baseFragment != null) {
			LoadImageUtil.loadImage(baseFragment, msgGroup.getGroupIcon(), R.drawable.default_avatar,
					R.drawable.default_avatar, vh.ivAvatar);
		} else {
			LoadImageUtil.loadImage(context, msgGroup.getGroupIcon(), R.drawable.default_avatar,
					R.drawable.default_avatar, vh.ivAvatar);
		}

		vh.tvName.setText(msgGroup.getGroupTitle());

		long mtime = msgGroup.getModifyTime();
		// A modify time of 0 leaves the time blank rather than formatting it.
		vh.tvMtime.setText(mtime == 0 ? "" : DatetimeUtil.convertDateTime(mtime));

		vh.tvLatestMsgContent.setText(msgGroup.getLatestMessageContent());

		// 发送中或发送失败时显示状态图标
		int sendStatus = msgGroup.getLatestMessageSendStatus();
		if (sendStatus == IMessageGroup.SEND_OK) {
			vh.ivSendStatus.setVisibility(View.GONE);
		} else {
			vh.ivSendStatus.setVisibility(View.VISIBLE);
			// Any status other than SEND_OK and SEND_NG, not only sending, shows the sending icon.
			vh.ivSendStatus.setImageResource(sendStatus == IMessageGroup.SEND_NG ? R.drawable.pl_send_ng
					: R.drawable.pl_sending);
		}

		// A count of 0 hides the badge; the shown text comes from getNewMsgCountString, not the
		// raw number.
		if (msgGroup.getNewMessageCount() == 0) {
			vh.tvNewMsgCount.setVisibility(View.GONE);
		} else {
			vh.tvNewMsgCount.setVisibility(View.VISIBLE);
			vh.tvNewMsgCount.setText(msgGroup.getNewMsgCountString());
		}

		// 关闭了消息提醒
		vh.ivNotifyOff.setVisibility(msgGroup.notificationIsOpened() ? View.INVISIBLE : View.VISIBLE);

		// Set on every bind, new or reused, so the tag always holds this position's group when
		// clicked.
		convertView.setTag(CONVERTVIEW_CLICKLISTENER_TAG, msgGroup);
		convertView.setOnClickListener(onClick);
		return convertView;
	}

	/**
	 * Caches the row's child views so a reused row skips findViewById.
	 */
	class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvMtime;
		TextView tvLatestMsgContent;
		TextView tvNewMsgCount;
		ImageView ivSendStatus;
		ImageView ivNotifyOff;

		ViewHolder(View itemView) {
			ivAvatar = (ImageView) itemView.findViewById(R.id.iv_pl_msg_avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_pl_msg_name);
			tvMtime = (TextView) itemView.findViewById(R.id.tv_pl_msg_time);
			tvLatestMsgContent = (TextView) itemView.findViewById(R.id.tv_pl_msg_content);
			tvNewMsgCount = (TextView) itemView.findViewById(R.id.tv_pl_msg_count);
			ivSendStatus = (ImageView) itemView.findViewById(R.id.iv_send_status);
			ivNotifyOff = (ImageView) itemView.findViewById(R.id.iv_notify_off);
		}
	}
}
