/*
 * Holds one elective course offering as string fields plus a few flags. Most accessors return
 * fields unchanged. getCreditsValue and getRegStuCountValue turn their text into numbers for
 * arithmetic or sorting, and getCapacity turns an unlimited capacity into display text. Equality
 * depends only on classeId, so two objects describing the same class match even when their other
 * fields differ.
 */
package com.talnetec.immc.ui.home.app.education.model;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.model.BaseModel;

public class ElectiveCourse extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String courseCode; //课程编号  
	private String courseName; //课程名称  
	private String categoryName; //课程分类  
	private String hours; //学时  
	private String credits; //学分
	private String departmentName; //开课部门  
	private String classeId; //班级编号  
	private String moduleCode; //模块代码  
	private String seriesNum; //课组编号  
	private String seriesCode; //课组编码  
	private String teacherName; //教师  
	private String capacity; //限制人数(0为不限人数)  
	private String arrangeInfo; //时间安排  
	private String regStuCount; //已选人数  
	private boolean isConflict; //是否冲突  
	private String electiveId; //选课编号(主表)  
	private boolean canDrop; //是否允许退课  
	private String limitGrades; //允许选修年级, 多个年级用逗号分隔, 不限则为空  
	private String limitDepartmentIds; //允许选修的院系编号, 多个编号用逗号分隔, 不限则为空
	private String limitMajorIds; //允许选修的专业编号, 多个编号用逗号分隔, 不限则为空
	private boolean confirmed; //是否拟选

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getCredits() {
		return credits;
	}

	/**
	 * Parses the credits text as a float and falls back to 0 on any failure. For example "2.5"
	 * gives 2.5 and "abc" gives 0; null also gives 0, because the NullPointerException from
	 * Float.parseFloat is caught too.
	 */
	public float getCreditsValue() {
		float credits = 0;
		try {
			credits = Float.parseFloat(this.credits);
		} catch (Exception e) {

		}
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getClasseId() {
		return classeId;
	}

	public void setClasseId(String classeId) {
		this.classeId = classeId;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getSeriesNum() {
		return seriesNum;
	}

	public void setSeriesNum(String seriesNum) {
		this.seriesNum = seriesNum;
	}

	public String getSeriesCode() {
		return seriesCode;
	}

	public void setSeriesCode(String seriesCode) {
		this.seriesCode = seriesCode;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/**
	 * Returns display text rather than the raw value. An empty capacity or "0" means no limit and
	 * becomes "不限", so this getter never returns "0"; "40" comes back unchanged. Callers needing
	 * the stored number cannot get it from here.
	 */
	public String getCapacity() {
		if (StringUtil.isEmpty(capacity) || "0".equals(capacity)) {
			return "不限";
		} else {
			return capacity;
		}
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getArrangeInfo() {
		return arrangeInfo;
	}

	public void setArrangeInfo(String arrangeInfo) {
		this.arrangeInfo = arrangeInfo;
	}

	public String getRegStuCount() {
		return regStuCount;
	}

	/**
	 * Same parsing rule as getCreditsValue: "35" gives 35.0, while null or non-numeric text gives
	 * 0, so a missing count sorts as zero.
	 */
	public float getRegStuCountValue() {
		float regStuCount = 0;
		try {
			regStuCount = Float.parseFloat(this.regStuCount);
		} catch (Exception e) {

		}
		return regStuCount;
	}

	public void setRegStuCount(String regStuCount) {
		this.regStuCount = regStuCount;
	}

	public boolean isConflict() {
		return isConflict;
	}

	/**
	 * The setter is named setIsConflict while the getter is isConflict(), so bean-style tools that
	 * pair getters and setters by name may not match them.
	 */
	public void setIsConflict(boolean isConflict) {
		this.isConflict = isConflict;
	}

	public String getElectiveId() {
		return electiveId;
	}

	public void setElectiveId(String electiveId) {
		this.electiveId = electiveId;
	}

	public boolean getCanDrop() {
		return canDrop;
	}

	public void setCanDrop(boolean canDrop) {
		this.canDrop = canDrop;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public String getLimitGrades() {
		return limitGrades;
	}

	public void setLimitGrades(String limitGrades) {
		this.limitGrades = limitGrades;
	}

	public String getLimitDepartmentIds() {
		return limitDepartmentIds;
	}

	public void setLimitDepartmentIds(String limitDepartmentIds) {
		this.limitDepartmentIds = limitDepartmentIds;
	}

	public String getLimitMajorIds() {
		return limitMajorIds;
	}

	public void setLimitMajorIds(String limitMajorIds) {
		this.limitMajorIds = limitMajorIds;
	}

	/**
	 * Matches on classeId alone, so List.contains, indexOf and remove find a course by its class
	 * even when the copies differ in other fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ElectiveCourse)) {
			return false;
		} else {
			// The argument's classeId must be non-null, because equals is called on it directly.
			return ((ElectiveCourse) o).classeId.equals(classeId);
		}
	}
}
