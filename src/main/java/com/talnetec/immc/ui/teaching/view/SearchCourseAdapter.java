/*
 * Binds each TCourse1 in the list to a row showing its image, name and student count, and opens
 * CourseDetailActivity1 for the tapped course. One shared click listener serves every row and
 * finds its course through the view tag that getView refreshes on each bind.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TCourse1;

import java.util.List;

/**
 * 对应的布局文件：R.layout.item_teaching_all_source
 * 智慧课程 --> 搜索课程列表的适配器
 *
 */
public class SearchCourseAdapter extends ZYAdapter {

	public SearchCourseAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated without a parent. The ViewHolder is stored under its own tag key, so
		// it sits alongside the course tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_teaching_all_source, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		TCourse1 tCourse = (TCourse1) baseModelList.get(position);

		LoadImageUtil.loadImage(context, tCourse.getImgUrl(),
				R.drawable.recomend_course_default,
				R.drawable.recomend_course_default, holder.ivCourse);

		holder.tvCourseTitle.setText(tCourse.getName());
		// Concatenating with an empty string hands setText a String, so the value is shown as
		// text.
		holder.tvCourseStudentnum.setText(tCourse.getStudentNum() + "");

		// The course is re-tagged on every bind, so a recycled row opens the course it currently
		// displays.
		convertView.setTag(R.string.convertview_clicklistener_tag, tCourse);
		convertView.setOnClickListener(click);
		return convertView;
	}

	class ViewHolder {
		ImageView ivCourse;
		TextView tvCourseTitle;
		TextView tvCourseTeacherName;
		TextView tvCourseStudentnum;

		public ViewHolder(View treatingItemView) {
			ivCourse = (ImageView) treatingItemView.findViewById(R.id.iv_course);
			tvCourseTitle = (TextView) treatingItemView
					.findViewById(R.id.tv_course_title);
			tvCourseStudentnum = (TextView) treatingItemView
					.findViewById(R.id.tv_course_studentnum);
			tvCourseTeacherName = (TextView) treatingItemView
					.findViewById(R.id.tv_course_teacher_name);
		}
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TCourse1 tCourse = (TCourse1) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent i = new Intent(context, CourseDetailActivity1.class);
			// The whole TCourse1 object is passed under the "tcourse" extra, the same key
			// NoteSpaceAdapter uses when opening a note.
			i.putExtra("tcourse", tCourse);
			context.startActivity(i);
		}
	};

}
