/*
 * Base for main-screen tab pages: by default a tab reports no new message count and passes the
 * back key to mainAct.
 */
package com.talnetec.immc.ui.main;

import com.talnetec.immc.ui.fragment.BaseFragment;

/**
 * 主界面标签页的Fragment
 */
public abstract class BaseMainTabFragment extends BaseFragment {

    /**
     * 标签上显示的新消息数
     */
    public int getNewMessageCount() {
        return 0;
    }

    /**
     * 返回键：默认交给主界面处理，有自己页面栈的标签页重写它
     */
    public void doBack() {
        mainAct.doBack();
    }
}
