/*
 * Lists a teacher's discussion topics, each row showing a type icon, a title and content, and
 * opens the topic as a web page when tapped. ZYAdapter supplies the backing baseModelList and the
 * context. Every item in that list must be a TTalk, because both getView and the click listener
 * cast to it. The click listener builds the page URL from the talk's teacher id, the talk id and
 * the signed-in user's id, then starts WebActivity with that URL, the talk title and a
 * show_serving_detail flag.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.model.TTalk;
import com.talnetec.immc.util.ui.WebActivity;

import java.util.List;

public class TeacherOfDiscussAdapter extends ZYAdapter {

	public TeacherOfDiscussAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TTalk tTalk = (TTalk) v.getTag(R.string.convertview_clicklistener_tag);
			// The URL built below needs App.getCurrentUser() to return a user. For example,
			// teacher 7, talk 42 and user 3 give the teaching base URL followed by
			// /teacher/7/thread3/42/user/3.
			Intent i = new Intent(context, WebActivity.class);

			// /teacher/:teacherId/thread3/:lessonThreadId/user/:userId
			String targetUrl = AppConfig.TEACHING_BIZ_BASE_URL + "/teacher/" + tTalk.getTeacherId()
					+ "/thread3/" + tTalk.getId() + "/user/" + App.getCurrentUser().getId();

			App.Logger.e("targetUrl", targetUrl);

			i.putExtra("url", targetUrl);
			i.putExtra("title", tTalk.getTitle());
			i.putExtra("show_serving_detail", true);
			context.startActivity(i);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_talk_space, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		TTalk tTalk = (TTalk) baseModelList.get(position);
		// The icon is a drawable named after the talk type and loaded through the library's
		// drawable prefix. The topic-course drawable stands in while it loads and if it fails.
		LoadImageUtil.loadImage(context,
				LoadImageUtil.PREFIX_DRAWABLE + tTalk.getTalkTypeIcon(),
				R.drawable.teaching_topic_course, R.drawable.teaching_topic_course, holder.ivTalkIcon);
		// Appending an empty string always passes a String to setText; a null title shows as the
		// text null.
		holder.tvTalkTitle.setText(tTalk.getTitle() + "");
		holder.tvTalkContent.setText(tTalk.getContent());
		convertView.setTag(R.string.convertview_clicklistener_tag, tTalk);
		convertView.setOnClickListener(click);
		return convertView;
	}

	class ViewHolder {
		public ViewHolder(View treatingItemView) {
			ivTalkIcon = (ImageView) treatingItemView.findViewById(R.id.iv_comment_face);
			tvTalkTitle = (TextView) treatingItemView.findViewById(R.id.tv_comment_creator);
			tvTalkContent = (TextView) treatingItemView.findViewById(R.id.tv_comment_content);
		}

		ImageView ivTalkIcon;

		TextView tvTalkTitle;

		TextView tvTalkContent;

	}

}
