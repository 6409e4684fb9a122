/*
 * Declares no fields of its own beyond the serialization version id.
 */
package com.talnetec.immc.model;

/**
 * 自动点名的进度（RollCallApi 的 total_and_reg_count、read_unfinished_call_list 的返回）
 */
public class AutoCtrInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
}
