/*
 * Common base for the app's screens: setContentView wraps every screen layout inside the
 * activity_base shell, and resume and pause report to the Umeng analytics agent. A subclass that
 * overrides needRegisterEventBus to return true is registered with the default EventBus in
 * onCreate and unregistered in onDestroy. finish runs the onPreFinish hook first, and the loading
 * view is inflated from a stub only when first requested.
 */
package com.talnetec.immc.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.immc.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected LinearLayout llContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册eventbus
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The shell is installed first and the requested layout becomes a child of its content
        // container, so subclasses still find their own views with the same findViewById.
        super.setContentView(R.layout.activity_base);
        llContentContainer = (LinearLayout) findViewById(R.id.base_content_container);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View child = View.inflate(this, layoutResID, null);
        llContentContainer.addView(child, lp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 反注册eventbus
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        onPreFinish();
        super.finish();
    }

    protected void onPreFinish() {

    }

    private SimpleLoadingView waitingView;

    public SimpleLoadingView getSimpleLoadingView() {
        // Inflated lazily and cached, because a ViewStub can be inflated only once; this needs the
        // content view set through setContentView to contain waiting_view_stub.
        if (waitingView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.waiting_view_stub);
            stub.inflate();
            waitingView = (SimpleLoadingView) findViewById(SimpleLoadingView.ID);
        }
        return waitingView;
    }

    @Override
    public void onClick(View v) {

    }

    protected boolean needRegisterEventBus() {
        return false;
    }
}
