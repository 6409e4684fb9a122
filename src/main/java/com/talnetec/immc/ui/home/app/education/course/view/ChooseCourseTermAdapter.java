/*
 * Lists course-selection notices with their title, publish time and summary, and opens
 * ChooseCourseClauseActivity for a tapped notice. Rows reuse a view holder kept under one tag key
 * and hold the bound notice under another. This way the single click listener resolves the notice
 * currently shown rather than the one the row was first inflated for.
 */
package com.talnetec.immc.ui.home.app.education.course.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseClauseActivity;
import com.talnetec.immc.ui.home.app.education.model.ChooseCourseNotice;

import java.util.List;

public class ChooseCourseTermAdapter extends ZYAdapter {
	public ChooseCourseTermAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseCourseTermViewHolder vh;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_choose_course_term, null);
			vh = new ChooseCourseTermViewHolder();

			vh.tvTermTitle = (TextView) convertView.findViewById(R.id.tv_term_title);
			vh.tvTermCreateTime = (TextView) convertView.findViewById(R.id.tv_term_create_time);
			vh.tvTermSubTitle = (TextView) convertView.findViewById(R.id.tv_term_sub_title);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ChooseCourseTermViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		// Each item must be a ChooseCourseNotice, or this cast throws ClassCastException.
		ChooseCourseNotice ccn = (ChooseCourseNotice) baseModelList.get(position);
		// 设置标题
		vh.tvTermTitle.setText(ccn.getTitle());
		// 创建时间
		vh.tvTermCreateTime.setText(ccn.getPublishTime());
		// 副标题
		vh.tvTermSubTitle.setText(ccn.getSummary());

		// The notice is re-tagged on every bind because rows are recycled across positions.
		convertView.setTag(R.string.convertview_clicklistener_tag, ccn);
		convertView.setOnClickListener(click);

		return convertView;
	}

	private class ChooseCourseTermViewHolder {
		TextView tvTermTitle;
		TextView tvTermCreateTime;
		TextView tvTermSubTitle;
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChooseCourseNotice ccn = (ChooseCourseNotice) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent intent = new Intent(context, ChooseCourseClauseActivity.class);
			// Only the notice id is passed, not the notice. The receiving activity must read it
			// under the same "choose_course_notice_id" key.
			intent.putExtra("choose_course_notice_id", ccn.getId());
			context.startActivity(intent);
		}
	};
}
