package com.talnetec.immc.ui.nativeapp.ctr;

import com.talnetec.immc.ui.BaseActivity;

/**
 * 课程签到统计表
 */
public class CtrCountUpActivity extends BaseActivity {
}
