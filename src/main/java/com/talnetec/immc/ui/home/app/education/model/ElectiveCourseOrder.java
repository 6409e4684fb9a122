/*
 * Lists the six sort orders for elective courses: code, credit and elected count, each ascending
 * and then descending.
 */
package com.talnetec.immc.ui.home.app.education.model;

/**
 * 注意：以下6项指定按照此顺序
 */
public enum ElectiveCourseOrder {
	
	CODE_ASC,
	CODE_DESC,
	CREDIT_ASC,
	CREDIT_DESC,
	ELECTIVED_COUNT_ASC,
	ELECTIVED_COUNT_DESC,
}
