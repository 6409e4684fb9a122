/*
 * Declares no fields of its own beyond the serialization version id.
 */
package com.talnetec.immc.model;

/**
 * 教师的点名数据（RollCallApi 的 select_course 按 teacher_id 的返回）
 */
public class CtrData extends BaseModel {

	private static final long serialVersionUID = 1L;
}
