/*
 * Models one timetable course entry, read from JSON through Gson (fields marked @Expose, with
 * courseCode and teachers renamed), and derives schedule facts from its raw strings. The weeks
 * string is split on commas into a sorted list on first use. The classNums string is parsed into
 * start and end lesson numbers. Both results are cached in unexposed fields. Week and lesson
 * checks, overlap detection and the colour and background choices all read those caches, so each
 * parser runs lazily before its first reader.
 */
package com.talnetec.immc.ui.home.app.timetable.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.timetable.util.TimeTableUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 课程
 *
 */
public class Course implements Serializable {
	
	public static final int TYPE_OTHER = 9;//其它类型的课
	private static final long serialVersionUID = 1L;
	@Expose
	private long id;//课程id
	@Expose
	@SerializedName("courseCode")
	private String code;//课程编号
	@Expose
	private String name;//课程名称
	@Expose
	private String clazzNames;//班级
	@Expose
	private String roomName;//上课教室/地点
	@Expose
	private String classNums;//上课节次 如1-3表示1-3节上
	@Expose
	private int weekday;//周几
	@Expose
	private String weeks;//上课周 
	@Expose
	private String contentName;//课程内容
	@Expose
	private int studentNum;//学生数
	@Expose
	private int sectionNum;//节数
	@Expose
    private int type;//类型
    @Expose
    private int subType;//子类型
    @Expose
    private String subTypeName;//子类型名称
    @Expose
	@SerializedName("teachers")
	private List<Teacher> teacherList;//授课老师
    /**
     * Cache filled by genWeekList; null means weeks has not been parsed yet, and a later setWeeks
     * leaves an existing list in place.
     */
    private List<String> weekList;//从已解析的上课周List
    /**
     * Zero means not parsed yet; getStartLesson and getEndLesson fill this and endLesson together
     * from classNums.
     */
    private int startLesson;//从已解析的上课节开始
    private int endLesson;//从已解析的上课节结束
    
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWeekday() {
		return weekday;
	}
	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}
	public String getClazzNames() {
		return clazzNames;
	}
	public void setClazzNames(String clazzNames) {
		this.clazzNames = clazzNames;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getClassNums() {
		return classNums;
	}
	public void setClassNums(String classNums) {
		this.classNums = classNums;
	}
	/**
	 * Rejoins the sorted week list with commas, e.g. weeks "10,2,5" gives "2,5,10"; each item gets
	 * a leading comma that substring(1) removes once, and the list always has at least one item
	 * because a string without commas becomes a one-item list.
	 */
	public String getWeeks() {
		genWeekList();
		String s = "";
		for(String weekNum : weekList) {
			s += ("," + weekNum);
		}
		return s.substring(1);
	}
	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}
	public String getContentName() {
		return contentName;
	}
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}
	public int getStudentNum() {
		return studentNum;
	}
	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}
	public int getSectionNum() {
		return sectionNum;
	}
	public void setSectionNum(int sectionNum) {
		this.sectionNum = sectionNum;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSubType() {
		return subType;
	}
	public void setSubType(int subType) {
		this.subType = subType;
	}
	public String getSubTypeName() {
		return subTypeName;
	}
	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}
	public List<Teacher> getTeacherList() {
		return teacherList;
	}
	//判断该课程在周数为selectedWeek的时候是否需要上课
	public boolean isNeedLearnAtSelectedWeek(int selectedWeek) {
		genWeekList();
		return weekList.indexOf("" + selectedWeek) != -1;
	}
	
	/**
	 * Arrays.asList returns a fixed-size list backed by the split array, which still allows
	 * sorting it in place.
	 */
	private void genWeekList() {
		if(weekList == null) {
			if(weeks.contains(",")) {
				weekList = Arrays.asList(weeks.split(","));
				Collections.sort(weekList, new Comparator<String>() {

					// Compares numerically so "10" sorts after "9"; if either item is not a number
					// the comparison yields 0 and leaves that pair unordered.
					@Override
					public int compare(String lhs, String rhs) {
						int i = 0;
						try{
							i = Integer.valueOf(lhs) - Integer.valueOf(rhs);
						}catch(Exception e){}
						return i;
					}
				});
			} else {
				weekList = new ArrayList<String>();
				weekList.add(weeks);
			}
		}
	}
	
	//判断这个课程是否在某一节课时上课
	public boolean isNeedlearnAtSelectedLesson(int lesson) {
		// A zero start triggers the parse that also fills endLesson; without it the range check
		// would compare against 0..0.
		if(startLesson == 0) {
			getStartLesson(); 
		}
		return lesson >= startLesson && lesson <= endLesson;
	}
	
	//解析上课节次，如1-3 返回1
	public int getStartLesson() {
		// Only the first and last pieces of the split are used, so "1-3" gives 1 and 3, and a
		// plain "4" gives 4 for both; a value set nonzero by setStartLesson skips parsing, and a
		// non-numeric piece throws NumberFormatException.
		if(startLesson == 0) {
			if(classNums.contains("-")) {
				String[] lessonArry = classNums.split("-");
				startLesson = Integer.parseInt(lessonArry[0]);
				endLesson = Integer.parseInt(lessonArry[lessonArry.length - 1]);
			} else {
				startLesson = Integer.parseInt(classNums);
				endLesson = startLesson;
			}
		}
		return startLesson;
	}
	public void setStartLesson(int startLesson) {
		this.startLesson = startLesson;
	}
	//解析上课节次，如1-3 返回3
	public int getEndLesson() {
		// Same parse as getStartLesson but guarded by endLesson, so calling either one first fills
		// both fields.
		if(endLesson == 0) {
			if(classNums.contains("-")) {
				String[] lessonArry = classNums.split("-");
				startLesson = Integer.parseInt(lessonArry[0]);
				endLesson = Integer.parseInt(lessonArry[lessonArry.length - 1]);
			} else {
				startLesson = Integer.parseInt(classNums);
				endLesson = startLesson;
			}
		}
		return endLesson;
	}
	public void setEndLesson(int endLesson) {
		this.endLesson = endLesson;
	}
	
	public boolean hasSameLesson(Course course) {
		// Makes sure both courses' lesson ranges are parsed before their fields are read directly
		// below.
		getStartLesson();course.getStartLesson();
		// True when the ranges share any lesson: the other course starts or ends inside this one,
		// or this one lies wholly inside it; e.g. 1-3 against 3-5 is true because 3 is within
		// 1..3, while 1-2 against 3-4 is false.
		if((course.startLesson >= startLesson && course.startLesson <= endLesson) 
				|| (course.endLesson >= startLesson && course.endLesson <= endLesson)
				|| (startLesson >= course.startLesson && endLesson <= course.endLesson)
				) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getTextColor(int selectedWeek) {
		// Opaque white text for a course held in the selected week, grey otherwise, both as ARGB
		// ints.
		return isNeedLearnAtSelectedWeek(selectedWeek) ? 0xffffffff : 0xff999999;
	}
	
	public int getCourseBgRes(int selectedWeek) {
		// Active courses take a colour derived from the id, so a course keeps the same colour in
		// every week; inactive ones share one grey background.
		return isNeedLearnAtSelectedWeek(selectedWeek) ? TimeTableUtil.getCourseCellNormalBgRes(id) : R.drawable.ic_course_bg_gray_normal;
	}
}
