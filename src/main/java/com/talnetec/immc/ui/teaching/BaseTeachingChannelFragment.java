package com.talnetec.immc.ui.teaching;

import com.talnetec.immc.ui.fragment.BaseFragment;

/**
 * 教学板块中一个空间(推荐, 课程, 教师)页面的Fragment基类
 */
public abstract class BaseTeachingChannelFragment extends BaseFragment {
}
