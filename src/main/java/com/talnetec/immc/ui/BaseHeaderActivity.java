/*
 * Adds a title bar to the base shell. After the base class inserts the screen layout,
 * setContentView inflates the layout named by getHeaderViewRes and places it at the top of the
 * content container, at the header_height dimension. Taps on the left and right header items go to
 * onClick, which dispatches to onClickHeaderLeft (finish by default) and onClickHeaderRight (empty
 * by default). The header setters use fields filled here, so they only work after setContentView.
 */
package com.talnetec.immc.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetec.immc.R;

public class BaseHeaderActivity extends BaseActivity {
    protected RelativeLayout rlHeader;
    protected TextView tvHeaderLeft;
    protected TextView tvHeaderRight;
    protected TextView tvHeaderCenter;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        LinearLayout llContentContainer = (LinearLayout) findViewById(R.id.base_content_container);
        rlHeader = (RelativeLayout) View.inflate(this, getHeaderViewRes(), null);

        int headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // Index 0 puts the header before the screen layout that super.setContentView has already
        // added.
        llContentContainer.addView(rlHeader, 0, lp);

        // Any layout returned by getHeaderViewRes must contain these three ids, or the listener
        // calls below fail on null.
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderRight = (TextView) findViewById(R.id.header_right);
        tvHeaderCenter = (TextView) findViewById(R.id.header_center);

        tvHeaderLeft.setOnClickListener(this);
        tvHeaderRight.setOnClickListener(this);
    }

    protected void setHeaderLeftBgRes(int resId) {
        tvHeaderLeft.setBackgroundResource(resId);
    }

    /**
     * Turns the left item into a text label: the pressed-state background is replaced with a
     * transparent image and a common_margin left margin is added before the text is set.
     */
    protected void setHeaderLeftTextRes(int resId) {
        //把left触摸反馈去掉
        tvHeaderLeft.setBackgroundResource(R.drawable.transparent_image);

        //设置left左侧留空
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvHeaderLeft.getLayoutParams();
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.common_margin);
        lp.leftMargin = leftMargin;
        tvHeaderLeft.setLayoutParams(lp);

        tvHeaderLeft.setText(resId);
    }

    protected void setHeaderRightTextRes(int resId) {
        tvHeaderRight.setText(resId);
    }

    protected void setHeaderRightBgRes(int resId) {
        //调整按钮在header中的位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvHeaderRight.getLayoutParams();
        // A zero right margin lets a background image sit flush at the header's right edge; text
        // set with setHeaderRightTextRes keeps the layout's margin.
        lp.rightMargin = 0;
        tvHeaderRight.setLayoutParams(lp);

        tvHeaderRight.setBackgroundResource(resId);
    }

    protected void setHeaderCenterTextRes(int resId) {
        tvHeaderCenter.setText(resId);
    }

    protected void setHeaderCenterTextStr(String str) {
        tvHeaderCenter.setText(str);
    }

    protected void onClickHeaderLeft() {
        finish();
    }

    protected void onClickHeaderRight() {

    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick must call super, as CityChooserActivity and
        // ConfirmLoginActivity do, or header taps never reach these hooks.
        switch (v.getId()) {
            case R.id.header_left:
                onClickHeaderLeft();
                break;

            case R.id.header_right:
                onClickHeaderRight();
                break;

            default:
                break;
        }
    }

    /**
     * 子类可以通过重写这个方法指定用哪一个layout文件来做header视图
     */
    protected int getHeaderViewRes() {
        return R.layout.base_header;
    }

}
