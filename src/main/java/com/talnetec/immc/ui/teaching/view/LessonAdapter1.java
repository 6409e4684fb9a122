/*
 * Shows a course outline of TLesson1 items whose integer item type is used directly as the
 * ListView view type. Titles are shown as they are, without number formatting. A lesson row is
 * highlighted when its id equals the course's last-studied id. Tapping a lesson row opens
 * LearnLessonActivity1 and passes the course and the lesson objects themselves as intent extras.
 * setCourse must be called before lesson rows are shown or tapped.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;

import java.util.List;

public class LessonAdapter1 extends BaseAdapter {

	private List<TLesson1> lessonList;
	private Context context;
	private Gson gson;
	private TCourse1 course;

	public LessonAdapter1(List<TLesson1> lessonList, Context context) {
		gson = new GsonBuilder().create();
		this.lessonList = lessonList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lessonList.size();
	}

	@Override
	public Object getItem(int position) {
		return lessonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Three pools, so every item type must be 0, 1 or 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A value outside 0 to 2 matches no switch case below. If nothing was recycled,
		// convertView then stays null when it is tagged.
		return lessonList.get(position).getItemType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view types: 0 chapter, 1 unit, 2 lesson
		int viewType = getItemViewType(position);
		ViewHolderChapter vhChapter = null;
		ViewHolderUnit vhUnit = null;
		ViewHolderLesson vhLesson = null;
		if (convertView == null) {
			switch (viewType) {
			case 0:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_chapter, null);
				vhChapter = new ViewHolderChapter(convertView);
				convertView
						.setTag(R.string.convertview_viewholder_tag, vhChapter);
				break;
			case 1:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_unit, null);
				vhUnit = new ViewHolderUnit(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhUnit);
				break;
			case 2:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_lesson, null);
				vhLesson = new ViewHolderLesson(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag,
						vhLesson);
				break;
			}
		} else {
			switch (viewType) {
			case 0:
				vhChapter = (ViewHolderChapter) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case 1:
				vhUnit = (ViewHolderUnit) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case 2:
				vhLesson = (ViewHolderLesson) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			}
		}

		TLesson1 lesson = lessonList.get(position);
		switch (viewType) {
		case 0:
			vhChapter.tvTitle.setText(lesson.getTitle());
			break;
		case 1:
			vhUnit.tvTitle.setText(lesson.getTitle());
			break;
		case 2:
			// Both branches set a colour, so a recycled row never keeps the highlight of its
			// previous lesson. course must be set and getId must not return null, or this throws.
			if (lesson.getId().equals(course.getLastStudyId())) {
				vhLesson.tvTitle.setTextColor(context.getResources()
						.getColor(R.color.c1));
			} else {
				vhLesson.tvTitle.setTextColor(context.getResources()
						.getColor(R.color.c2));
			}
			vhLesson.tvTitle.setText(lesson.getTitle());
			vhLesson.ivTypeIcon.setImageResource(lesson.getLessonTypeIcon());
			break;
		}

		convertView.setTag(R.string.convertview_clicklistener_tag, lesson);
		convertView.setOnClickListener(onClick);

		return convertView;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TLesson1 lesson = (TLesson1) v
					.getTag(R.string.convertview_clicklistener_tag);
			// Only type 2 rows open a lesson. Unlike LessonAdapter, no join check is made.
			if (lesson.getItemType() != 2)
				return;

			Intent i = new Intent(context, LearnLessonActivity1.class);
			// putExtra with these objects compiles only if TCourse1 and TLesson1 are Parcelable or
			// Serializable; they are passed that way instead of as JSON.
			i.putExtra("tcourse", course);
			i.putExtra("tlesson", lesson);
			context.startActivity(i);
		}
	};

	public void setCourse(TCourse1 course) {
		this.course = course;
	}

	private class ViewHolderChapter {
		TextView tvTitle;

		public ViewHolderChapter(View convertView) {
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		}
	}

	private class ViewHolderUnit {
		TextView tvTitle;

		public ViewHolderUnit(View convertView) {
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		}
	}

	private class ViewHolderLesson {
		TextView tvTitle;
		ImageView ivTypeIcon;

		public ViewHolderLesson(View convertView) {
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			ivTypeIcon = (ImageView) convertView
					.findViewById(R.id.iv_lesson_type_icon);
		}
	}
}
