/*
 * Shows a small indeterminate spinner on a tinted background and has no error state: genErrorView
 * returns null and error messages are ignored. The constructor gives the view a fixed id and
 * records its starting background colour. hide restores that colour, so a colour set through the
 * chainable setters lasts only until the next hide.
 */
package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.AbsLoadingView;

public class SimpleLoadingView extends AbsLoadingView {

    /**
     * A fixed resource id, assigned in the constructor, so that an instance can be looked up by
     * id.
     */
    public final static int ID = R.id.zylib_simple_loading_view_id;

    public SimpleLoadingView(Context context) {
        this(context, null);
    }

    public SimpleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setId(ID);

        this.initialBgColor = context.getResources().getColor(R.color.zylib_waiting_view_bg_color);
        setBackgroundColor(initialBgColor);
    }

    @Override
    protected View genLoadingView() {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.waiting_view_progressbar));

        // The spinner is fixed at 30dp by 30dp, converted to pixels for the device density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( DensityUtil.dip2px(context, 30),DensityUtil.dip2px(context, 30));
        progressBar.setLayoutParams(params);
        return progressBar;
    }

    /**
     * The colour restored by hide; it is set once, from a resource, in the constructor.
     */
    private int initialBgColor;

    @Override
    public void hide() {
        super.hide();

        this.setBackgroundColor(this.initialBgColor);
    }

    @Override
    protected View genErrorView() {
        return null;
    }

    @Override
    protected void showErrorMessage(String errorMessage) {
        // ignore error message
    }

    /**
     * 显示加载提示
     */
    public void show() {
        // Calls showForLoading with no message, since this view has nowhere to display one.
        showForLoading();
    }

    /**
     * 设置控件背景为白色
     *
     * @return
     */
    public SimpleLoadingView setBgColorWhite() {
        setBackgroundColor(Color.WHITE);
        return this;
    }

    /**
     * 设置当前背景色
     *
     * @param color
     * @return
     */
    public SimpleLoadingView setBgColor(int color) {
        setBackgroundColor(color);
        return this;
    }
}
