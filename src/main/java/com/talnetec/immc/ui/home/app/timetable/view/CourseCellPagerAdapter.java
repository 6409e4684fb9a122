/*
 * Builds the pages of a course card, one filled-in page per course in a timetable cell, all
 * inflated up front in the constructor and handed to a ViewPager on demand. Each page shows name
 * and subtype, room, teachers, weeks and periods, classes and student count, coloured and
 * state-marked for the chosen week. Tapping a page's course block opens a course search for the
 * course name, first logging in and storing a teaching token in the background when none is saved.
 * Tapping a teacher name opens that user's profile. The isOther flag, read at tap time, turns both
 * kinds of tap into no-ops, and a config switch can also disable the course tap.
 */
package com.talnetec.immc.ui.home.app.timetable.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.timetable.model.Course;
import com.talnetec.immc.ui.home.app.timetable.model.CourseCell;
import com.talnetec.immc.ui.home.app.timetable.model.Teacher;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.ui.teaching.SearchTeachingActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.model.LoginResult;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import java.util.ArrayList;
import java.util.List;

public class CourseCellPagerAdapter extends PagerAdapter {
	
	private boolean isOther;
	private Context context;
	private List<View> views;
	
	/**
	 * Shared by every page's course block; the Course comes from the view tag set while building
	 * that page, so the listener only works on views tagged that way.
	 */
	private View.OnClickListener onClickCourseCardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checked on each tap, so the isOther value and config switch at that moment decide
			// whether anything happens.
			if (isOther || !AppConfig.IS_SUPPORT_TIMETABLE_TO_TEACHING) {
				return;
			}
			Course course = (Course) v.getTag();
			// An empty saved token means a login is needed before searching; otherwise the stored
			// token is reused and the search opens at once.
			if (StringUtil.isEmpty(TeachingPreference.getToken())) {
				loginForTeaching(course.getName());
			}else {
				goToSearchCourseActivity(course.getName());
			}
		}
	};

	public CourseCellPagerAdapter(Context context, 
			CourseCell cell, int currentSelectedWeekNum) {
		this.context = context;
		// All pages are created here, so the page count stays fixed at the cell's course count for
		// this adapter's lifetime; a cell with no courses gives zero pages.
		views = getCourseCellView(cell, currentSelectedWeekNum);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in the list with its content as built and is attached
		// again when the pager needs that position.
		container.removeView(views.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuses the prebuilt page rather than inflating, so each position always shows the same
		// view object.
		View view = views.get(position);
		container.addView(view);
		return view;
	}
	
	/**
	 * 为单元格中的每节课生成一页课程卡
	 * @param cell
	 * @param currentSelectedWeekNum
	 * @return
	 */
	private List<View> getCourseCellView(CourseCell cell,
			int currentSelectedWeekNum) {
		List<View> views = new ArrayList<View>();
		
		for (int i = 0, size = cell.getCourseList().size(); i < size; i++) {
			Course course = cell.getCourseList().get(i);
			
			View view = View.inflate(context, R.layout.page_item_course_cell_detail, null);
			// Background, text colours and the selected state below all depend on the chosen week,
			// so the same course can look different from one week to the next.
			view.setBackgroundResource(course.getCourseBgRes(currentSelectedWeekNum));
			//////////课程卡内容/////////////
			TextView tvCellName = (TextView) view.findViewById(R.id.tv_cell_name);//上课：
			// Each label is marked selected when the course meets in the chosen week, so any
			// state-dependent styling of the labels follows the week.
			tvCellName.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			
			TextView tvCellRootname = (TextView) view.findViewById(R.id.tv_cell_rootname);
			tvCellRootname.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			
			TextView tvCellTeacherName = (TextView)view.findViewById(R.id.tv_cell_teacher_name);
			tvCellTeacherName.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			
			TextView tvCellTime = (TextView) view.findViewById(R.id.tv_cell_time);
			tvCellTime.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			
			TextView tvCellClazzname = (TextView) view.findViewById(R.id.tv_cell_clazzname);//班级：
			tvCellClazzname.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			
			TextView tvCellStudentNumber = (TextView)view.findViewById(R.id.tv_cell_student_number);
			tvCellStudentNumber.setSelected(course.isNeedLearnAtSelectedWeek(currentSelectedWeekNum));
			
			//课程的name和subtypeName
			TextView tvCourseCellName = (TextView) view.findViewById(R.id.tv_course_cell_name);
			// course_cell_name_msg formats the course name and subtype name together.
			tvCourseCellName.setText(
					context.getString(
							R.string.course_cell_name_msg, 
							course.getName(), 
							course.getSubTypeName()
							)
					);
			
			tvCourseCellName.setTextColor(course.getTextColor(currentSelectedWeekNum));
			
			//地点
			TextView tvCourseCellRootname = (TextView)view.findViewById(R.id.tv_course_cell_rootname);
			String couRoomName = course.getRoomName();
			tvCourseCellRootname.setText(couRoomName);
			tvCourseCellRootname.setTextColor(course.getTextColor(currentSelectedWeekNum));
			
			//设置老师名字，多个老师
			TextView tvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
			// Cleared so the names below can be appended one by one.
			tvTeacherName.setText("");
			
			// Each teacher becomes a clickable "name >" span, with a newline between entries and
			// none after the last: teachers A and B give "A >\nB >". With no teachers the text
			// stays empty.
			for (int j = 0, teacherSize = course.getTeacherList().size(); j < teacherSize; j++) {
				Teacher teacher = course.getTeacherList().get(j);
				SpannableString teacherNameSpanStr = 
						new SpannableString(teacher.getName()+" >");
				ClickableSpan clickableSpan = 
						new TeacherClickableSpan(teacher, 
								course.getTextColor(currentSelectedWeekNum));
				// The span covers the whole string, so the trailing " >" is clickable as well as
				// the name. The LinkMovementMethod set next is what routes touches on the TextView
				// to these spans.
				teacherNameSpanStr.setSpan(clickableSpan, 
						0, teacherNameSpanStr.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//让老师名字可以点击
				tvTeacherName.setMovementMethod(LinkMovementMethod.getInstance()); 
				//采用append的方式 将使用spannableString连接到textview里面
				tvTeacherName.append(teacherNameSpanStr);
				if (j != teacherSize - 1) {
					tvTeacherName.append("\n");
				}
			}
			
			//上课周，节数
			TextView tvCourseCellWeeksClassNums = (TextView) view.findViewById(R.id.tv_course_cell_weeks_classNums);
			// course_cell_weeks_classnums formats the weeks and class-number values as returned by
			// Course.
			tvCourseCellWeeksClassNums.setText(
					context.getString(
							R.string.course_cell_weeks_classnums, 
							course.getWeeks(), 
							course.getClassNums())
					);
			tvCourseCellWeeksClassNums.setTextColor(course.getTextColor(currentSelectedWeekNum));
			
			//班级
			TextView tvCourseCellClazzname = (TextView) view.findViewById(R.id.tv_course_cell_clazzname);
			String couClazzName = course.getClazzNames();
			tvCourseCellClazzname.setText(couClazzName);
			tvCourseCellClazzname.setTextColor(course.getTextColor(currentSelectedWeekNum));
			
			//选课人数
			TextView tvCourseCellStudentNumber = (TextView) view.findViewById(R.id.tv_course_cell_student_number);
			// The student count is formatted through course_cell_student_number_msg.
			tvCourseCellStudentNumber.setText(context.getResources()
					.getString(
							R.string.course_cell_student_number_msg, course.getStudentNum()));
			tvCourseCellStudentNumber.setTextColor(course.getTextColor(currentSelectedWeekNum));
			
			LinearLayout llCourseContent = (LinearLayout) view.findViewById(R.id.ll_course);
			// The tag carries the Course to onClickCourseCardListener, which casts it back.
			llCourseContent.setTag(course);
			llCourseContent.setOnClickListener(onClickCourseCardListener);
			
			//添加每节课的View
			views.add(view);
		}
		return views;
	}
	
	private void loginForTeaching(final String courseName) {
		// The context must be a BaseActivity, because its loading view is shown while the login
		// runs; any other Context type throws ClassCastException here.
		new BizDataAsyncTask<Void>(((BaseActivity) context).getSimpleLoadingView()) {
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Logs in and persists the token so later taps skip this step; if the login
				// throws, the token is not saved.
				LoginResult lr = TeachingBiz1.login();
				TeachingPreference.saveToken(lr.getToken());
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				// Continues the original tap once the token is stored.
				goToSearchCourseActivity(courseName);
			}
		}.execute();
	}
	
	private void goToSearchCourseActivity(String courseName) {
		Intent i = new Intent(context, SearchTeachingActivity.class);
		// The course name is passed under key_string for SearchTeachingActivity to read.
		i.putExtra("key_string", courseName);
		context.startActivity(i);
	}
	
	/**
	 * CourseCellDetailView calls this right after construction; the flag governs both course-block
	 * and teacher taps.
	 */
	public void setOther(boolean isOther){
		this.isOther = isOther;
	}
	
	/**
	 * tv_teacher_name 中老师名字的点击事件和颜色
	 */
	private class TeacherClickableSpan extends ClickableSpan{
		private Teacher teacher;
		private int color;
		
		/**
		 * The colour passed in is the course's text colour for the chosen week, so teacher links
		 * match the rest of the card.
		 */
		public TeacherClickableSpan(Teacher teacher, int color) {
			this.teacher = teacher;
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			// When isOther is set, teacher names stay inert.
			if (isOther) {
				return;
			}
			//进入用户个人信息
			Intent i = new Intent(context, UserInfoActivity.class);
			// The teacher code is passed under key_user_code to pick whose profile to show.
			i.putExtra("key_user_code", teacher.getCode());
			context.startActivity(i);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces the default link styling without calling super: only the colour is set, so
			// the names get no underline.
			ds.setColor(color);
		}
	}
}
