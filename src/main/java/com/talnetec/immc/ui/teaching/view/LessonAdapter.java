/*
 * Shows a course outline as one flat list of chapter, unit and lesson rows. The row kind comes
 * from each TLesson's item-type string, and each kind has its own layout and holder. getView
 * reuses a row through a holder stored under a resource-id tag, then formats number and title with
 * a string resource for that kind. Lesson rows also get a type icon, plus a highlight colour when
 * they equal the current lesson of tLessonsResult. Tapping a lesson row opens LearnLessonActivity
 * only if the course has been joined. Both setCourseResult and setTLessonsResult must be called
 * before rows are shown or tapped.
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
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.immc.ui.teaching.model.TCourseResult;
import com.talnetec.immc.ui.teaching.model.TLesson;
import com.talnetec.immc.ui.teaching.model.TLessonsResult;

import java.util.List;

public class LessonAdapter extends BaseAdapter {

	/**
	 * These values double as ListView view types, so they must stay within 0 to getViewTypeCount()
	 * - 1.
	 */
	private static final int ITEM_TYPE_CHAPTER = 0;
	private static final int ITEM_TYPE_UNIT = 1;
	private static final int ITEM_TYPE_LESSON = 2;

	private List<TLesson> lessonList;
	private Context context;
	private Gson gson;
	private TCourseResult courseResult;
	private TLessonsResult tLessonsResult;

	public LessonAdapter(List<TLesson> lessonList, Context context) {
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
		// Matches the three ITEM_TYPE constants; ListView keeps a separate recycle pool for each
		// type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// "lesson" maps to 2 and "chapter" to 0. Any other string, such as "unit" or "section",
		// maps to 1. A null item type throws a NullPointerException.
		String itemType = lessonList.get(position).getItemType();
		return itemType.equals("lesson") ? ITEM_TYPE_LESSON : itemType
				.equals("chapter") ? ITEM_TYPE_CHAPTER : ITEM_TYPE_UNIT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ViewHolderChapter vhChapter = null;
		ViewHolderUnit vhUnit = null;
		ViewHolderLesson vhLesson = null;
		// ListView only hands back a convertView of the same view type, so the cast in the else
		// branch finds the holder kind that was created for it.
		if (convertView == null) {
			switch (viewType) {
			case ITEM_TYPE_CHAPTER:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_chapter, null);
				vhChapter = new ViewHolderChapter(convertView);
				convertView
						.setTag(R.string.convertview_viewholder_tag, vhChapter);
				break;
			case ITEM_TYPE_UNIT:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_unit, null);
				vhUnit = new ViewHolderUnit(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhUnit);
				break;
			case ITEM_TYPE_LESSON:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_lesson, null);
				vhLesson = new ViewHolderLesson(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag,
						vhLesson);
				break;
			}
		} else {
			switch (viewType) {
			case ITEM_TYPE_CHAPTER:
				vhChapter = (ViewHolderChapter) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case ITEM_TYPE_UNIT:
				vhUnit = (ViewHolderUnit) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case ITEM_TYPE_LESSON:
				vhLesson = (ViewHolderLesson) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			}
		}

		TLesson lesson = lessonList.get(position);
		// Only the holder matching viewType was assigned above; the other two are still null here.
		switch (viewType) {
		case ITEM_TYPE_CHAPTER:
			vhChapter.tvTitle
					.setText(context.getString(R.string.lesson_title_chapter,
							lesson.getNumber(), lesson.getTitle()));
			break;
		case ITEM_TYPE_UNIT:
			vhUnit.tvTitle.setText(context.getString(
					R.string.lesson_title_unit, lesson.getNumber(),
					lesson.getTitle()));
			break;
		case ITEM_TYPE_LESSON:
			// tLessonsResult must be set, or this line throws. The colour is only changed when a
			// current lesson exists, and the match relies on TLesson.equals.
			if (tLessonsResult.getCurrentLesson() != null) {
				if (lesson.equals(tLessonsResult.getCurrentLesson())) {
					vhLesson.tvTitle.setTextColor(context.getResources()
							.getColor(R.color.c1));
				} else {
					vhLesson.tvTitle.setTextColor(context.getResources()
							.getColor(R.color.c2));
				}
			}
			vhLesson.tvTitle.setText(context.getString(
					R.string.lesson_title_lesson, lesson.getNumber(),
					lesson.getTitle()));
			vhLesson.ivTypeIcon.setImageResource(lesson.getLessonTypeIcon());
			break;
		}

		// Tagged again on every bind so the listener sees this position's lesson, not the one the
		// recycled view last showed.
		convertView.setTag(R.string.convertview_clicklistener_tag, lesson);
		convertView.setOnClickListener(onClick);

		return convertView;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TLesson lesson = (TLesson) v
					.getTag(R.string.convertview_clicklistener_tag);
			// Chapter and unit rows also carry this listener, but taps on them do nothing.
			if (!lesson.getItemType().equals("lesson"))
				return;

			// Lessons of a course not yet joined are not opened; instead the please_join_course
			// message goes through App.Logger.t.
			if (!courseResult.hasJoined()) {
				App.Logger.t(context, R.string.please_join_course);
				return;
			}

			Intent i = new Intent(context, LearnLessonActivity.class);
			i.putExtra("tcourse_id", courseResult.getCourse().getId());
			i.putExtra("tlesson_json", gson.toJson(lesson));
			// The whole list is serialized, chapter and unit entries included, not only the
			// lessons.
			i.putExtra("tlesson_list_json", gson.toJson(lessonList));
			context.startActivity(i);
		}
	};

	public void setCourseResult(TCourseResult courseResult) {
		this.courseResult = courseResult;
	}
	
	public void setTLessonsResult(TLessonsResult tLessonsResult) {
		this.tLessonsResult = tLessonsResult;
	}

	/**
	 * Chapter and unit holders look up the same tv_title id in their own layouts.
	 */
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
