/*
 * Gson-filled, read-only record of a pending sign-in. It maps call_list_id to ctrId and keeps the
 * teacher's latitude and longitude as doubles, which come out as 0.0 when missing.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 学生待签到的自动点名信息：点名 id、课程、教师及教师发起点名时的位置
 */
public class SignInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("call_list_id")
	private int ctrId;

	@SerializedName("course_name")
	private String courseName;

	@SerializedName("teacher_name")
	private String teacherName;

	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	public int getCtrId() {
		return ctrId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
