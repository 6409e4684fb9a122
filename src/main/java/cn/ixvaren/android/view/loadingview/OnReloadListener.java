/*
 * Single no-argument callback that implementers use to start loading again.
 */
package cn.ixvaren.android.view.loadingview;

/**
 * 加载视图的重新加载监听器：加载失败后点击视图时回调
 */
public interface OnReloadListener {

    void onReload();
}
