/*
 * Holds a teacher's code and name behind getters only; the class itself never sets either field.
 */
package com.talnetec.immc.ui.home.app.timetable.model;

import java.io.Serializable;

/**
 * 课程表中一门课的授课老师：姓名与用户编号（code，用于打开其个人资料）
 */
public class Teacher implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
