/*
 * Describes the elective rules for one course category in one period: an open window given by
 * start and end time strings, and minimum, maximum and current totals for credits and for course
 * count. Every total is kept as a string. The getters replace empty values with display defaults,
 * so a screen can print them without null checks. Minimums and current totals fall back to "0",
 * and maximums to "不限" (no limit).
 */
package com.talnetec.immc.ui.home.app.education.model;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.model.BaseModel;

public class ElectiveOutLine extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	private String courseCategoryCode;
	private String courseCategoryName;
	private long periodId;
	private String startTime;
	private String endTime;
	private String minCredits;
	private String maxCredits;
	private String currentCredits;
	private String minCourses;
	private String maxCourses;
	private String currentCourses;

	public String getCourseCategoryCode() {
		return courseCategoryCode;
	}

	public void setCourseCategoryCode(String courseCategoryCode) {
		this.courseCategoryCode = courseCategoryCode;
	}

	public String getCourseCategoryName() {
		return courseCategoryName;
	}

	public void setCourseCategoryName(String courseCategoryName) {
		this.courseCategoryName = courseCategoryName;
	}

	public long getPeriodId() {
		return periodId;
	}

	public void setPeriodId(long periodId) {
		this.periodId = periodId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * An empty or missing minimum means no requirement and is shown as "0"; "4" is returned
	 * unchanged.
	 */
	public String getMinCredits() {
		return StringUtil.isEmpty(minCredits) ? "0" : minCredits;
	}

	public void setMinCredits(String minCredits) {
		this.minCredits = minCredits;
	}

	/**
	 * An empty maximum means unlimited, so this returns "不限" rather than a number. Callers must
	 * not parse this result as a number without checking for that text first.
	 */
	public String getMaxCredits() {
		return StringUtil.isEmpty(maxCredits) ? "不限" : maxCredits;
	}

	public void setMaxCredits(String maxCredits) {
		this.maxCredits = maxCredits;
	}

	/**
	 * Returns "0" when nothing has been chosen yet, so a progress display such as current/max
	 * always has a left-hand value.
	 */
	public String getCurrentCredits() {
		return StringUtil.isEmpty(currentCredits) ? "0" : currentCredits;
	}

	public void setCurrentCredits(String currentCredits) {
		this.currentCredits = currentCredits;
	}

	public String getMinCourses() {
		return StringUtil.isEmpty(minCourses) ? "0" : minCourses;
	}

	public void setMinCourses(String minCourses) {
		this.minCourses = minCourses;
	}

	/**
	 * Same rule as getMaxCredits: an empty limit on course count is shown as "不限".
	 */
	public String getMaxCourses() {
		return StringUtil.isEmpty(maxCourses) ? "不限" : maxCourses;
	}

	public void setMaxCourses(String maxCourses) {
		this.maxCourses = maxCourses;
	}

	public String getCurrentCourses() {
		return StringUtil.isEmpty(currentCourses) ? "0" : currentCourses;
	}

	public void setCurrentCourses(String currentCourses) {
		this.currentCourses = currentCourses;
	}
}
