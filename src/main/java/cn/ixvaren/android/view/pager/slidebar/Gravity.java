package cn.ixvaren.android.view.pager.slidebar;

/**
 * Where a slide bar sits on its tab.
 */
public enum Gravity {

    /* 在tab的底部 */
    BOTTOM
}
