/*
 * Shows one elective course per list row and lets the user choose or drop it. getView fills a
 * recycled row through a view holder and stores that row's ElectiveCourse in a second tag. One
 * shared click listener reads the course back from the tag and opens a two-item dialog. The first
 * item runs an asynchronous ElectiveBiz call, either add by class id or delete by elective id. On
 * success, the course returned by the call is posted as an UpdateCourseEvent on the default
 * EventBus, and the adapter does not edit its own list.
 */
package com.talnetec.immc.ui.home.app.education.course.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.immc.ui.home.app.education.event.UpdateCourseEvent;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourse;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChooseCourseAdapter extends ZYAdapter {

	public ChooseCourseAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseCourseOutlineViewHolder vh;
		// A row is inflated only when there is no view to recycle. The holder is stored under its
		// own tag key, so the findViewById lookups run once per inflated row instead of on every
		// bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_choose_course,
					null);
			vh = new ChooseCourseOutlineViewHolder();
			vh.tvCourseNameNumber = (TextView) convertView
					.findViewById(R.id.tv_course_name_number);
			vh.tvCourseType = (TextView) convertView
					.findViewById(R.id.tv_course_type);
			vh.tvCourseTeacher = (TextView) convertView
					.findViewById(R.id.tv_course_teacher);
			vh.tvCourseSubTimeLocation = (TextView) convertView
					.findViewById(R.id.tv_course_sub_time_location);
			vh.tvCourseCredit = (TextView) convertView
					.findViewById(R.id.tv_course_credit);
			vh.tvCourseChosenCapacity = (TextView) convertView
					.findViewById(R.id.tv_course_chosen_capacity);
			vh.tvChooseCourseState = (TextView) convertView
					.findViewById(R.id.tv_choose_course_state);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ChooseCourseOutlineViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		// Each item in baseModelList must be an ElectiveCourse, or this cast throws
		// ClassCastException.
		ElectiveCourse ec = (ElectiveCourse) baseModelList.get(position);

		// 课程是否确认
		if (ec.isConfirmed()) {
			vh.tvChooseCourseState.setTextColor(context.getResources()
					.getColor(R.color.cc1));
			vh.tvChooseCourseState.setText(context
					.getString(R.string.choose_course_status_confirmed));
		} else if (ec.isConflict()) {
			vh.tvChooseCourseState.setTextColor(context.getResources()
					.getColor(R.color.choose_course_uncomfirm_color));
			vh.tvChooseCourseState.setText(context
					.getString(R.string.choose_course_status_conflict));
		} else {
			vh.tvChooseCourseState.setTextColor(context.getResources()
					.getColor(R.color.cc1));
			vh.tvChooseCourseState.setText(context
					.getString(R.string.choose_course_status_unconfirme));
		}

		// 课程名，代号
		vh.tvCourseNameNumber.setText(context.getString(
				R.string.choose_course_name_number, ec.getCourseName(),
				ec.getCourseCode()));

		// 学分
		vh.tvCourseCredit.setText(ec.getCredits());

		// 已经符合的学生数，人数上限
		vh.tvCourseChosenCapacity.setText(context.getString(
				R.string.choose_course_reg_stu_count_capacity,
				ec.getRegStuCount(), ec.getCapacity()));

		// 课程类型
		vh.tvCourseType.setText(context.getString(
				R.string.choose_course_category_name, ec.getCategoryName()));

		// 教师名
		if (StringUtil.isEmpty(ec.getTeacherName())) {
			vh.tvCourseTeacher.setVisibility(View.GONE);
		} else {
			vh.tvCourseTeacher.setVisibility(View.VISIBLE);
			vh.tvCourseTeacher.setText(context.getString(
					R.string.choose_course_teacher_name, ec.getTeacherName()));
		}

		// 辅时，时间地点
		if (StringUtil.isEmpty(ec.getArrangeInfo())) {
			vh.tvCourseSubTimeLocation.setVisibility(View.GONE);
		} else {
			vh.tvCourseSubTimeLocation
					.setVisibility(View.VISIBLE);
			vh.tvCourseSubTimeLocation.setText(context.getString(
					R.string.choose_course_arrange_info, ec.getArrangeInfo()));
		}

		// The course is re-tagged on every bind, so the shared listener acts on the course now
		// shown and not on the one the row was first inflated for.
		convertView.setTag(R.string.convertview_clicklistener_tag, ec);
		convertView.setOnClickListener(chooseClick);
		return convertView;
	}

	private class ChooseCourseOutlineViewHolder {
		TextView tvCourseNameNumber;
		TextView tvCourseType;
		TextView tvCourseTeacher;
		TextView tvCourseSubTimeLocation;
		TextView tvCourseCredit;
		TextView tvCourseChosenCapacity;
		TextView tvChooseCourseState;
	}

	/**
	 * The labels depend on the confirmed flag. Item 0 means choose for an unconfirmed course and
	 * cancel for a confirmed one, and item 1 is always close.
	 */
	private View.OnClickListener chooseClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final ElectiveCourse ec = (ElectiveCourse) v
					.getTag(R.string.convertview_clicklistener_tag);
			String[] array;
			if (!ec.isConfirmed()) {
				array = new String[] {
						context.getString(R.string.choose_course),
						context.getString(R.string.choose_course_close) };
			} else {
				array = new String[] {
						context.getString(R.string.cancel_choose_course),
						context.getString(R.string.choose_course_close) };
			}
			showChooseCourseDialog(ec, array);
		}
	};

	/**
	 * The dialog title uses the same name-and-code format as the row's first line.
	 */
	private void showChooseCourseDialog(final ElectiveCourse ec, String[] array) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(
				context.getString(R.string.choose_course_name_number,
						ec.getCourseName(), ec.getCourseCode()))
				.setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Picking any item in a setItems dialog dismisses it, so the close item
						// needs no further action.
						switch (i) {
						case 0:
							if (!ec.isConfirmed()) {
								chooseCourse(ec);
							} else {
								// A drop request is sent only when getCanDrop is true. Otherwise
								// the unable-cancel message is shown through App.Logger.t and
								// nothing is sent.
								if (ec.getCanDrop()) {
									cancelChooseCourse(ec);
								} else {
									App.Logger.t(context,
											context.getString(R.string.unable_cancel_course));
								}
							}
							break;
						case 1:

							break;
						}
					}
				});
		AlertDialog dialog = builder.create();
		// Touching outside the dialog also dismisses it without running any action.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void chooseCourse(final ElectiveCourse electiveCourse) {

		// Adds the course by its class id. On success the result of ElectiveBiz.add is posted,
		// after the choose message is shown.
		new BizDataAsyncTask<ElectiveCourse>(getSimpleLoadingView()) {

			@Override
			protected ElectiveCourse doExecute() throws ZYException,
					BizFailure {
				String classeId = electiveCourse.getClasseId();
				ElectiveCourse ec = ElectiveBiz.add(classeId);
				return ec;
			}

			@Override
			protected void onExecuteSucceeded(ElectiveCourse result) {
				App.Logger.t(context, context.getString(R.string.choose_course_msg));
				EventBus.getDefault().post(new UpdateCourseEvent(result));
			}

		}.execute();
	}

	/**
	 * Mirrors chooseCourse but deletes by elective id, so it only applies to a course that already
	 * has one, meaning a confirmed course reached through the dialog.
	 */
	private void cancelChooseCourse(final ElectiveCourse electiveCourse) {
		new BizDataAsyncTask<ElectiveCourse>(getSimpleLoadingView()) {

			@Override
			protected ElectiveCourse doExecute() throws ZYException,
					BizFailure {
				String electiveId = electiveCourse.getElectiveId();
				ElectiveCourse ec = ElectiveBiz.delete(electiveId);
				return ec;
			}

			@Override
			protected void onExecuteSucceeded(ElectiveCourse result) {
				App.Logger.t(context,
						context.getString(R.string.cancel_choose_course_msg));
				EventBus.getDefault().post(new UpdateCourseEvent(result));
			}

		}.execute();
	}

}
