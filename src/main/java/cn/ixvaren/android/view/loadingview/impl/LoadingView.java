/*
 * Shows a full-screen white placeholder with either a loading panel (animated image above a
 * caption) or an error panel (image above a message), using the show and hide calls inherited from
 * AbsLoadingView. genLoadingView keeps the image's AnimationDrawable in animDrawable. The show and
 * hide overrides call the superclass first, then start or stop that animation. genErrorView
 * creates tvErrorMsg, which showErrorMessage later fills, so that message view must exist before
 * any error text is set.
 */
package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.AbsLoadingView;

public class LoadingView extends AbsLoadingView {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        // The 100dp top padding moves the centred content down from the top edge instead of
        // leaving it in the middle of the view.
        setPadding(0, DensityUtil.dip2px(context, 100), 0, 0);
        this.reloadEnable = true;
    }

    @Override
    protected View genLoadingView() {
        final LinearLayout llLoading = new LinearLayout(context);
        llLoading.setGravity(Gravity.CENTER);
        llLoading.setOrientation(LinearLayout.VERTICAL);

        final ImageView ivLoading = new ImageView(context);
        ivLoading.setImageResource(R.drawable.zylib_loading_view_loading);
        // The cast requires the drawable resource to be an animation list; any other drawable type
        // makes this throw ClassCastException.
        this.animDrawable = (AnimationDrawable) ivLoading.getDrawable();
        llLoading.addView(ivLoading);

        final TextView tvLoading = new TextView(context);
        tvLoading.setText(R.string.zylib_loading_view_loading);
        tvLoading.setGravity(Gravity.CENTER);
        tvLoading.setTextColor(context.getResources().getColor(R.color.c4));
        tvLoading.setTextSize(16);
        // The 40dp side padding keeps long captions clear of the edges, and the 15dp top padding
        // separates the caption from the image.
        tvLoading.setPadding(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 40), 0);
        llLoading.addView(tvLoading);

        return llLoading;
    }

    @Override
    protected View genErrorView() {
        final LinearLayout llError = new LinearLayout(context);
        llError.setGravity(Gravity.CENTER);
        llError.setOrientation(LinearLayout.VERTICAL);

        final ImageView ivError = new ImageView(context);
        ivError.setImageResource(R.drawable.zylib_loading_view_error);
        llError.addView(ivError);

        // Kept in a field because it is the only view whose content changes after construction;
        // showErrorMessage writes into it.
        tvErrorMsg = new TextView(context);
        tvErrorMsg.setGravity(Gravity.CENTER);
        tvErrorMsg.setTextSize(16);
        tvErrorMsg.setTextColor(context.getResources().getColor(R.color.c4));
        tvErrorMsg.setPadding(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 40), 0);
        llError.addView(tvErrorMsg);

        return llError;
    }

    protected TextView tvErrorMsg;
    /**
     * Stays null until genLoadingView runs, so the show and hide overrides check for null before
     * touching it.
     */
    protected AnimationDrawable animDrawable;


    @Override
    public void showForLoading(String loadingMsg) {
        super.showForLoading(loadingMsg);
        // The running check means repeated loading calls leave an animation that is already
        // playing alone.
        if (animDrawable != null && !animDrawable.isRunning()) animDrawable.start();
    }

    @Override
    public void showForError(String errorMsg) {
        super.showForError(errorMsg);
        // The animation stops so that it does not keep running behind the error panel.
        if (animDrawable != null && animDrawable.isRunning()) animDrawable.stop();
    }

    @Override
    public void hide() {
        super.hide();
        if (animDrawable != null && animDrawable.isRunning()) animDrawable.stop();
    }

    @Override
    protected void showErrorMessage(String errorMessage) {
        // A null message falls back to the library's default error string; any non-null text,
        // including an empty string, is shown as given.
        if (errorMessage != null)
            tvErrorMsg.setText(errorMessage);
        else
            tvErrorMsg.setText(R.string.zylib_loading_view_error);
    }

}
