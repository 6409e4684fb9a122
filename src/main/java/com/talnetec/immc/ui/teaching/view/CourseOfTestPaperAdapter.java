/*
 * Lists lessons as test-paper rows and opens LearnLessonActivity when a row is tapped. Every row
 * gets the same icon and its lesson's title. getView stores the row's TLesson as a tag on the
 * view, and the shared click listener reads it back. The listener then sends the course id, the
 * tapped lesson and the whole list, the latter two as Gson JSON. setCourseResult must be called
 * before any tap, because the listener reads the course id from courseResult.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.immc.ui.teaching.model.TCourseResult;
import com.talnetec.immc.ui.teaching.model.TLesson;

import java.util.ArrayList;
import java.util.List;

public class CourseOfTestPaperAdapter extends BaseAdapter {
	private Context context;
	private Gson gson;
	private List<TLesson> lessons;
	private TCourseResult courseResult;

	public CourseOfTestPaperAdapter(Context context) {
		gson = new GsonBuilder()
				.create();
		this.context = context;
		lessons = new ArrayList<TLesson>();

	}

	/**
	 * The list is held by reference, and the adapter is not notified. Callers must call
	 * notifyDataSetChanged to redraw. Passing null makes getCount throw a NullPointerException.
	 */
	public void setLessons(List<TLesson> lessons) {
		this.lessons = lessons;
	}

	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public Object getItem(int position) {
		return lessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_metrail_type, null);
			holder = new ViewHolder(convertView);
			// The holder and the lesson are stored under separate resource-id tag keys, so one
			// view can carry both.
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		TLesson lesson = lessons.get(position);
		holder.ivFileTypeIcon.setImageResource(R.drawable.lesson_icon_test_paper);
		holder.tvFileTitle.setText(lesson.getTitle());
		// The lesson tag is set again on every bind, because a recycled view still holds the
		// lesson of the position it last showed.
		convertView.setTag(R.string.convertview_clicklistener_tag, lesson);
		convertView.setOnClickListener(click);

		return convertView;
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TLesson lesson = (TLesson) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent i = new Intent(context, LearnLessonActivity.class);
			// A null courseResult here throws a NullPointerException, so setCourseResult has to
			// run before rows can be tapped.
			i.putExtra("tcourse_id", courseResult.getCourse().getId());
			i.putExtra("tlesson_json", gson.toJson(lesson));
			i.putExtra("tlesson_list_json", gson.toJson(lessons));
			context.startActivity(i);
		}
	};

	public void setCourseResult(TCourseResult courseResult) {
		this.courseResult = courseResult;
	}

	/**
	 * Caches the two child lookups, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView ivFileTypeIcon;
		TextView tvFileTitle;

		public ViewHolder(View treatingItemView) {
			ivFileTypeIcon = (ImageView) treatingItemView
					.findViewById(R.id.iv_file_type_icon);
			tvFileTitle = (TextView) treatingItemView
					.findViewById(R.id.tv_file_title);
		}
	}
}
