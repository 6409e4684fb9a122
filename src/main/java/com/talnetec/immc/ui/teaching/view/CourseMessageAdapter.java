/*
 * Shows course messages as a chat list with five row types. The type is chosen by message type,
 * whether a card is present, the card's position, and whether the sender is the current user. Rows
 * reuse views by type, and each is tagged with its message so the two shared click listeners can
 * act on it. Tapping your own failed message publishes it again through the hosting activity.
 * Tapping a card hands the click to the card.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

import java.util.List;

public class CourseMessageAdapter extends ZYAdapter {
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		ProgressBar pbSending;
		ImageView ivSendNg;
		TextView tvCardTitle;
		TextView tvCardMessage;

		public ViewHolder(View item) {
			ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
			tvName = (TextView) item.findViewById(R.id.tv_name);
			tvContent = (TextView) item.findViewById(R.id.tv_content);
			tvTime = (TextView) item.findViewById(R.id.tv_time);
			pbSending = (ProgressBar) item.findViewById(R.id.pb_sending);
			ivSendNg = (ImageView) item.findViewById(R.id.iv_send_ng);
			tvCardTitle = (TextView) item.findViewById(R.id.tv_card_title);
			tvCardMessage = (TextView) item.findViewById(R.id.tv_card_message);
		}
	}

	private static final int ITEM_TYPE_COMMON_LEFT = 0;
	private static final int ITEM_TYPE_COMMON_RIGHT = 1;
	private static final int ITEM_TYPE_COMMON_CARD_CENTER = 2;
	private static final int ITEM_TYPE_COMMON_CARD_LEFT = 3;
	private static final int ITEM_TYPE_COMMON_CARD_RIGHT = 4;

	@Override
	public int getViewTypeCount() {
		// Must equal the number of ITEM_TYPE values, 0 to 4, so that the list only recycles a view
		// into a row of the same type.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Examples: type 1 with a card at "center" gives CARD_CENTER. Type 1 with a card elsewhere
		// gives CARD_RIGHT for your own message and CARD_LEFT otherwise. With no card, or any
		// other type, your own messages give COMMON_RIGHT and the rest COMMON_LEFT.
		TCourseMessage message = (TCourseMessage) baseModelList.get(position);

		if (message.getType() == 1) {
			if (message.getCommonCard() != null) {
				if (message.getCommonCard().getPosition().equals("center")) {
					return ITEM_TYPE_COMMON_CARD_CENTER;

				} else if (message.getSender().getId() == App.getCurrentUser()
						.getId()) {
					return ITEM_TYPE_COMMON_CARD_RIGHT;
				} else {
					return ITEM_TYPE_COMMON_CARD_LEFT;
				}
			} else {
				if (message.getSender().getId() == App.getCurrentUser().getId()) {
					return ITEM_TYPE_COMMON_RIGHT;
				} else {
					return ITEM_TYPE_COMMON_LEFT;
				}
			}

		} else {
			if (message.getSender().getId() == App.getCurrentUser().getId()) {
				return ITEM_TYPE_COMMON_RIGHT;
			} else {
				return ITEM_TYPE_COMMON_LEFT;
			}
		}
	}

	public CourseMessageAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out once and used for both choosing the layout and binding, so the
		// two always agree.
		int viewType = getItemViewType(position);

		ViewHolder vh = null;
		if (convertView == null) {
			// 创建新的item
			switch (viewType) {
			case ITEM_TYPE_COMMON_LEFT:
				convertView = View.inflate(context,
						R.layout.item_course_mseeage_common_left, null);
				break;
			case ITEM_TYPE_COMMON_RIGHT:
				convertView = View.inflate(context,
						R.layout.item_course_message_common_right, null);
				break;
			case ITEM_TYPE_COMMON_CARD_LEFT:
			case ITEM_TYPE_COMMON_CARD_RIGHT:
			case ITEM_TYPE_COMMON_CARD_CENTER:
				convertView = View.inflate(context,
						R.layout.item_course_message_common_card_center, null);
				break;
			// Card left and right types share the centered card layout.
			default:
				break;
			}

			vh = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);

		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		TCourseMessage msg = (TCourseMessage) baseModelList.get(position);

		// Time is set on every row, so each of the three layouts must contain tv_time.
		vh.tvTime.setText(DatetimeUtil.convertDateTime(msg.getTimestamp()));
		switch (viewType) {
		case ITEM_TYPE_COMMON_LEFT:
			LoadImageUtil.loadImage(context, msg.getSender().getMediumAvatar(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					vh.ivAvatar);
			vh.tvName.setText(msg.getSender().getName());
			vh.tvContent.setText(msg.getContent());
			// Left rows have no tap action.
			convertView.setOnClickListener(null);

			break;
		case ITEM_TYPE_COMMON_RIGHT:
			LoadImageUtil.loadImage(context, msg.getSender().getMediumAvatar(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					vh.ivAvatar);
			// Right rows show only avatar and text. They set no name, since the current user is
			// the sender.
			vh.tvContent.setText(msg.getContent());
			convertView.setOnClickListener(clickCommon);
			break;
		case ITEM_TYPE_COMMON_CARD_LEFT:
		case ITEM_TYPE_COMMON_CARD_RIGHT:
		case ITEM_TYPE_COMMON_CARD_CENTER:
			vh.tvCardTitle.setText(msg.getCommonCard().getTitle());
			vh.tvCardMessage.setText(msg.getContent());
			convertView.setOnClickListener(clickCommonCard);
			break;
		default:
			break;
		}

		// Both click listeners read the message from this tag.
		convertView.setTag(R.string.convertview_clicklistener_tag, msg);

		// Only layouts that contain the progress bar show a send state. Status 1 shows the
		// spinner, status 2 shows the failed icon, and any other value hides both.
		if (vh.pbSending != null) {
			int sendStatus = msg.getSendStatus();
			vh.pbSending.setVisibility(sendStatus == 1 ? View.VISIBLE
					: View.INVISIBLE);
			vh.ivSendNg.setVisibility(sendStatus == 2 ? View.VISIBLE
					: View.INVISIBLE);
		}

		return convertView;
	}

	private View.OnClickListener clickCommon = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TCourseMessage msg = (TCourseMessage) v
					.getTag(R.string.convertview_clicklistener_tag);
			// Only failed sends, status 2, are retried. The context must be a
			// CourseMessageListActivity for the cast to succeed.
			if (msg.getSendStatus() == 2) {
				((CourseMessageListActivity) context).publishHelper
						.publish(msg);
			}
		}
	};

	private View.OnClickListener clickCommonCard = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final TCourseMessage msg = (TCourseMessage) v
					.getTag(R.string.convertview_clicklistener_tag);

			// The check lets a tap on a row with no card do nothing. The card gets the context and
			// the message's course id to act on.
			if (msg.getCommonCard() != null) {
				msg.getCommonCard().onClickCard(context, msg.getCourseId());
			}
		}
	};
}
