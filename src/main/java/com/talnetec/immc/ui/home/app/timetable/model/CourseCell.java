/*
 * Groups the courses that share one timetable cell and derives what the cell shows from them. Only
 * the first course decides the lesson range, text, text colour and week check. The list size only
 * chooses between the normal and the collapsed background. An empty list yields 0, an empty string
 * or a transparent background.
 */
package com.talnetec.immc.ui.home.app.timetable.model;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.timetable.util.TimeTableUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseCell {
	private List<Course> courseList = new ArrayList<Course>();
	
	public void addCourse(Course course) {
		courseList.add(course);
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}
	
	public int getStrtLesson() {
		return courseList.size() != 0 ? courseList.get(0).getStartLesson() : 0;
	}
	
	public int getEndLesson() {
		return courseList.size() != 0 ? courseList.get(0).getEndLesson() : 0;
	}
	
	/*
	 * 设置格子的文本
	 */
	public String getCellName() {
		String s = "";
		if(courseList.size() == 0) {}
		else {
			Course firstCourse = courseList.get(0);
			s += firstCourse.getName();
			// Text is the first course's name and room joined by "@".
			s+= ("@" + firstCourse.getRoomName());
		}
		return s;
	}
	
	/*
	 * 设置格子背景
	 */
	public int getCellBgRes(int selectedWeek) {
		int id = 0;
		int courseCount = courseList.size();
		if(courseCount == 0) {//表示这节课没有课
			id = R.drawable.transparent;
		} else {//有课
			Course firstCourse = courseList.get(0);
			if(firstCourse.isNeedLearnAtSelectedWeek(selectedWeek)) {//在这一周
				// With more than one course, the collapsed variant of the same id-based colour
				// marks the overlap.
				if(courseCount > 1) {//有一个以上的课
					id = TimeTableUtil.getCourseCellColleapseBgRes(firstCourse.getId());
				} else {//只有一个课
					id = TimeTableUtil.getCourseCellNormalBgRes(firstCourse.getId());
				}
			} else {//不在这一周
				if(courseCount > 1) {//有一个以上的课
					id = R.drawable.ic_course_bg_gray_collapse;
				} else {//只有一个课
					id = R.drawable.ic_course_bg_gray_normal;
				}
			}
		}
		return id;
	}
	
	/*
	 * 设置文本颜色
	 */
	public int getTextColor(int selectedWeek) {
		return courseList.size() != 0 ? courseList.get(0).getTextColor(selectedWeek) : 0;
	}

}
