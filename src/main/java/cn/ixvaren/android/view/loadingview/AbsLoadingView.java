/*
 * Overlays a centred loading view and a centred error view, both built by subclasses, and switches
 * between them. The view starts hidden. showForLoading and showForError make it visible, showing
 * one child and making the other invisible, and hide makes the whole view gone. Tapping the view
 * asks the reload listener to reload, but only when it is not loading and reloading has been
 * enabled.
 */
package cn.ixvaren.android.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class AbsLoadingView extends RelativeLayout {

    /* 上下文 */
    protected Context context;

    /* 加载的视图 */
    protected View loadingView;

    /* 加载结果的视图 */
    protected View errorView;

    /* 重加载结果的监听器 */
    protected OnReloadListener onReloadListener;

    /* 重新加载的标识位 */
    protected boolean reloadEnable;

    /* 本控件是否正在加载中 */
    protected boolean isLoading;

    /**
     * reloadEnable starts false, so taps do nothing until setReloadEnable(true) is called and a
     * listener is set. Taps made during loading are dropped.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 根据当前的条件决定是否触发reload()操作
            if (isLoading == false && reloadEnable && onReloadListener != null) {
                onReloadListener.onReload();
            }
        }
    };

    public AbsLoadingView(Context context) {
        this(context, null);
    }

    public AbsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(clickListener);
        // The view stays hidden until one of the show methods is called.
        setVisibility(GONE);
        init();
    }

    /**
     * Either generator may return null to leave that child out. A child's existing layout params
     * are reused, so they must be RelativeLayout params or the cast fails. Each child is centred
     * in this view.
     */
    protected void init() {
        loadingView = genLoadingView();
        if (loadingView != null) {
            LayoutParams rlp = (LayoutParams) loadingView.getLayoutParams();
            if (rlp == null) {
                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(loadingView, rlp);
        }

        errorView = genErrorView();
        if (errorView != null) {
            LayoutParams rlp = (LayoutParams) errorView.getLayoutParams();
            if (rlp == null) {
                rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(errorView, rlp);
        }
    }

    public void showForLoading() {
        showForLoading(null);
    }

    public void showForLoading(int loadingMsgRes) {
        showForLoading(context.getString(loadingMsgRes));
    }

    public void showForLoading(String loadingMsg) {
        isLoading = true;
        setVisibility(VISIBLE);
        if (loadingView != null)
            loadingView.setVisibility(VISIBLE);
        if (errorView != null)
            errorView.setVisibility(INVISIBLE);
    }

    public void showForError() {
        showForError(null);
    }

    public void showForError(int errorMsgRes) {
        showForError(context.getString(errorMsgRes));
    }

    /**
     * The message goes to showErrorMessage as given, including null from the no-argument overload.
     */
    public void showForError(String errorMsg) {
        setVisibility(VISIBLE);
        isLoading = false;

        if (loadingView != null) {
            loadingView.setVisibility(INVISIBLE);
        }

        if (errorView != null) {
            errorView.setVisibility(VISIBLE);
        }

        showErrorMessage(errorMsg);
    }

    /**
     * Child visibilities are left as they were, and the next show call sets them again.
     */
    public void hide() {
        isLoading = false;
        setVisibility(GONE);
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public void setReloadEnable(boolean reloadEnable) {
        this.reloadEnable = reloadEnable;
    }

    public boolean isLoading() {
        return isLoading;
    }

    protected abstract View genLoadingView();

    protected abstract View genErrorView();

    protected abstract void showErrorMessage(String errorMsg);
}
