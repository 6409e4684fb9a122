package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.model.BaseModel;

/**
 * 教学相关Model基类
 */
public class BaseTModel extends BaseModel {
}
