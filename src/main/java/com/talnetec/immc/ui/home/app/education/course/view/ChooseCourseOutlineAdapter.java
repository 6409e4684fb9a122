/*
 * Shows one row per elective outline and opens ChooseCourseActivity for the tapped one. Each row
 * shows the category name plus credit limits, course-count limits and the time window, each
 * formatted through a string resource. The bound outline is stored as a tag on every bind, and the
 * single click listener reads it back from there.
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
import com.talnetec.immc.ui.home.app.education.course.ChooseCourseActivity;
import com.talnetec.immc.ui.home.app.education.model.ElectiveOutLine;

import java.util.List;

public class ChooseCourseOutlineAdapter extends ZYAdapter {

	public ChooseCourseOutlineAdapter(List<BaseModel> baseModels,
			Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseCourseOutlineViewHolder vh;
		// A view is inflated and its holder built only when there is nothing to recycle. Recycled
		// rows get their holder back from the same tag key.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_choose_course_outline, null);
			vh = new ChooseCourseOutlineViewHolder();
			vh.tvOutlineTitle = (TextView) convertView
					.findViewById(R.id.tv_outline_title);
			vh.tvOutlineCredit = (TextView) convertView
					.findViewById(R.id.tv_outline_credit);
			vh.tvOutlineSeveralCourse = (TextView) convertView
					.findViewById(R.id.tv_outline_several_course);
			vh.tvOutlineTimeLimit = (TextView) convertView
					.findViewById(R.id.tv_outline_time_limit);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ChooseCourseOutlineViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		ElectiveOutLine eol = (ElectiveOutLine) baseModelList.get(position);
		// 标题
		vh.tvOutlineTitle.setText(eol.getCourseCategoryName());
		// 学分
		vh.tvOutlineCredit.setText(context.getString(
				R.string.choose_course_credit_limit, eol.getMinCredits(),
				eol.getMaxCredits(), eol.getCurrentCredits()));
		// 门数限定
		vh.tvOutlineSeveralCourse.setText(context.getString(
				R.string.choose_course_number_limit, eol.getMinCourses(),
				eol.getMaxCourses(), eol.getCurrentCourses()));
		// 时间设定
		vh.tvOutlineTimeLimit.setText(context.getString(
				R.string.choose_course_time_limit, eol.getStartTime(),
				eol.getEndTime()));

		// The outline is re-tagged on every bind, so a recycled row opens the outline it now
		// shows.
		convertView.setTag(R.string.convertview_clicklistener_tag, eol);
		convertView.setOnClickListener(click);
		return convertView;
	}

	private class ChooseCourseOutlineViewHolder {
		TextView tvOutlineTitle;
		TextView tvOutlineCredit;
		TextView tvOutlineSeveralCourse;
		TextView tvOutlineTimeLimit;
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ElectiveOutLine eol = (ElectiveOutLine) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent intent = new Intent(context, ChooseCourseActivity.class);
			// The whole outline goes into the extra, so ElectiveOutLine must be Serializable or
			// Parcelable for this putExtra overload to compile. The receiving activity must read
			// it with the same "eletive_one_line" key.
			intent.putExtra("eletive_one_line", eol);
			context.startActivity(intent);
		}
	};
}
