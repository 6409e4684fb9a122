/*
 * Static helpers for the timetable: weekday names, per-course background drawables, the current
 * teaching week and a priority value for courses. Three maps are filled once in the static block
 * and only read afterwards. The background lookups fold a course id onto fifteen colour slots, so
 * one id always gets the same colour in both the normal and the collapsed form that Course and
 * CourseCell use.
 */
package com.talnetec.immc.ui.home.app.timetable.util;

import android.annotation.SuppressLint;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.timetable.model.Course;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程表UI，计算，等工具类
 *
 */
@SuppressLint("UseSparseArrays")
public class TimeTableUtil {
	
	/**
	 * 86,400,000 ms; the int product fits, and WEEK_MILLISECOND comes to 604,800,000.
	 */
	public static final long DAY_MILLISECOND = 24 * 60 * 60 * 1000;
	public static final long WEEK_MILLISECOND = DAY_MILLISECOND * 7;
	private static final Map<Integer, String> WEEKDAY_NAME_CACHE = new HashMap<Integer, String>();
	private static final Map<Integer, Integer> COURSE_CELL_BG_NORMAL_CACHE  = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> COURSE_CELL_BG_COLLEAPSE_CACHE  = new HashMap<Integer, Integer>();
	
	static {
		// Keys 1 to 7 map Monday to Sunday; getWeekdayName returns null for any other key.
		WEEKDAY_NAME_CACHE.put(1, "周一");
		WEEKDAY_NAME_CACHE.put(2, "周二");
		WEEKDAY_NAME_CACHE.put(3, "周三");
		WEEKDAY_NAME_CACHE.put(4, "周四");
		WEEKDAY_NAME_CACHE.put(5, "周五");
		WEEKDAY_NAME_CACHE.put(6, "周六");
		WEEKDAY_NAME_CACHE.put(7, "周日");
		COURSE_CELL_BG_NORMAL_CACHE.put(0, R.drawable.ic_course_bg_1);
		COURSE_CELL_BG_NORMAL_CACHE.put(1, R.drawable.ic_course_bg_2);
		COURSE_CELL_BG_NORMAL_CACHE.put(2, R.drawable.ic_course_bg_3);
		COURSE_CELL_BG_NORMAL_CACHE.put(3, R.drawable.ic_course_bg_4);
		COURSE_CELL_BG_NORMAL_CACHE.put(4, R.drawable.ic_course_bg_5);
		COURSE_CELL_BG_NORMAL_CACHE.put(5, R.drawable.ic_course_bg_6);
		COURSE_CELL_BG_NORMAL_CACHE.put(6, R.drawable.ic_course_bg_7);
		COURSE_CELL_BG_NORMAL_CACHE.put(7, R.drawable.ic_course_bg_8);
		COURSE_CELL_BG_NORMAL_CACHE.put(8, R.drawable.ic_course_bg_9);
		COURSE_CELL_BG_NORMAL_CACHE.put(9, R.drawable.ic_course_bg_10);
		COURSE_CELL_BG_NORMAL_CACHE.put(10, R.drawable.ic_course_bg_11);
		COURSE_CELL_BG_NORMAL_CACHE.put(11, R.drawable.ic_course_bg_12);
		COURSE_CELL_BG_NORMAL_CACHE.put(12, R.drawable.ic_course_bg_13);
		COURSE_CELL_BG_NORMAL_CACHE.put(13, R.drawable.ic_course_bg_14);
		COURSE_CELL_BG_NORMAL_CACHE.put(14, R.drawable.ic_course_bg_15);
		
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(0, R.drawable.ic_course_bg_1_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(1, R.drawable.ic_course_bg_2_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(2, R.drawable.ic_course_bg_3_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(3, R.drawable.ic_course_bg_4_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(4, R.drawable.ic_course_bg_5_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(5, R.drawable.ic_course_bg_6_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(6, R.drawable.ic_course_bg_7_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(7, R.drawable.ic_course_bg_8_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(8, R.drawable.ic_course_bg_9_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(9, R.drawable.ic_course_bg_10_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(10, R.drawable.ic_course_bg_11_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(11, R.drawable.ic_course_bg_12_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(12, R.drawable.ic_course_bg_13_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(13, R.drawable.ic_course_bg_14_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(14, R.drawable.ic_course_bg_15_collapse);
	}
	
	/*
	 * 根据1~7返回周一~周日
	 */
	public static String getWeekdayName(int key) {
		return WEEKDAY_NAME_CACHE.get(key);
	}
	
	/*
	 * 课程小节的正常背景
	 */
	public static int getCourseCellNormalBgRes(long courseId) {
		// The cast applies before %, so id 37 becomes 37 % 15 = 7 and selects ic_course_bg_8;
		// entries exist only for keys 0 to 14, which the id must land on after the cast and
		// remainder.
		return COURSE_CELL_BG_NORMAL_CACHE.get((int)courseId % 15);
	}
	
	/*
	 * 课程小节的重叠的背景
	 */
	public static int getCourseCellColleapseBgRes(long courseId) {
		return COURSE_CELL_BG_COLLEAPSE_CACHE.get((int)courseId % 15);
	}
	
	/*
	 * 计算当前周数
	 */
	public static int calculateCurrentWeek(long termStartTime, int maxWeekNum) {
		// Counts whole seven-day spans from termStartTime with an inclusive boundary: 10 days
		// after the start fails i=1 (7 days) and passes i=2 (14 days), giving week 2, while
		// exactly 7 days gives week 1; times before the start give 1 and times past the last week
		// give maxWeekNum.
		long curTime = System.currentTimeMillis();
    	if(curTime >= termStartTime) {
    		for(int i = 1;i <= maxWeekNum;i++) {
        		if(curTime <= termStartTime + (i * TimeTableUtil.WEEK_MILLISECOND)) {
        			return i;
        		}
        	}
    		return maxWeekNum;
    	} else {
    		return 1;
    	}
	}
	
	/*
	 * 计算课程的优先级
	 */
	public static int calculateCoursePriorityValue(Course course, int curSelectedWeekNum) {
		// Being in the selected week adds 100 or -100, each unit of start lesson subtracts 10 and
		// each unit of subtype subtracts 1; e.g. in-week, lesson 3, subtype 2 gives 100 - 30 - 2 =
		// 68, and off-week, lesson 1, subtype 0 gives -110. Week membership outweighs the other
		// terms only while their combined difference stays under 200.
		int rt = 0;
		//是否在选中周上
		if(course.isNeedLearnAtSelectedWeek(curSelectedWeekNum)) {
			rt = 100;
		} else {
			rt = -100;
		}
		//是哪一节
		rt += (-10 * course.getStartLesson());
		//子类型
		rt += -1 * course.getSubType();
		return rt;
	}
}
