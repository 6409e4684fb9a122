/*
 * Shows course members as rows with an avatar and name, reusing row views through a tagged holder.
 * It also holds a click listener that reads a TCourse from a view's tag and opens the course
 * detail screen.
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

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TCourseMember;

import java.util.List;

public class CourseMemberAdapter extends ZYAdapter {
	public CourseMemberAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no view can be reused. The holder is then stored under a
		// resource-id key, which later getView calls read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_course_member, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		TCourseMember tCourseMember = (TCourseMember) baseModelList.get(position);
		// The course topic image serves both as the placeholder and as the image shown when
		// loading fails.
		LoadImageUtil.loadImage(context, tCourseMember.getUser().getMediumAvatar(),
				R.drawable.teaching_topic_course,
				R.drawable.teaching_topic_course, holder.ivCourseMemberIcon);

		holder.tvCourseMemberName.setText(tCourseMember.getUser().getName());
		
		return convertView;
	}

	class ViewHolder {
		ImageView ivCourseMemberIcon;
		TextView tvCourseMemberName;

		public ViewHolder(View courseMemberItemView) {
			ivCourseMemberIcon = (ImageView) courseMemberItemView.findViewById(R.id.iv_course_member_icon);
			tvCourseMemberName = (TextView) courseMemberItemView.findViewById(R.id.tv_course_member_name);
		}
	}
	
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must hold a TCourse under the click-listener key, or the cast fails.
			final TCourse tCourse = (TCourse) v.getTag(R.string.convertview_clicklistener_tag);

			Intent i = new Intent(context, CourseDetailActivity1.class);
			// The round trip through JSON turns a TCourse into a TCourse1 by matching field names.
			// Fields that don't match are left at their defaults.
			i.putExtra("tcourse", new GsonBuilder().create().fromJson(new GsonBuilder().create().toJson(tCourse), TCourse1.class));

			context.startActivity(i);
		}
	};
}
