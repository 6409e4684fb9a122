/*
 * Home tab screen: it builds the headline banner and the app area once the activity exists, and
 * opens search or the quick action window from the header. It passes EventBus events to the app
 * helper on the main thread, and on each resume it clears the current app id held in BaseBiz.
 */
package com.talnetec.immc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.ui.home.event.OnAddAppShortcutOkEvent;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.message.search.SearchAppActivity;
import com.talnetec.immc.util.ShowQuickActionWindowUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class HomeFragment extends BaseMainTabFragment implements View.OnClickListener {

    private HomeAppHelper2 appHelper;

    private HomeHeadlineHelper headelineHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    private void init() {

        // Both helpers read the activity and the fragment's views, so they are made in
        // onActivityCreated rather than at construction.
        headelineHelper = new HomeHeadlineHelper(this);
        headelineHelper.setup();

        appHelper = new HomeAppHelper2(this);
        appHelper.setup();
        findViewById(R.id.ll_header_search).setOnClickListener(this);
        findViewById(R.id.tv_quick_action).setOnClickListener(this);
    }


    @Override
    protected int getContentViewID() {
        return R.layout.fragment_home2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quick_action:
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, v);
                break;
            case R.id.ll_header_search:
                Intent intent = new Intent(mainAct, SearchAppActivity.class);
                mainAct.startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        App.Logger.e("HomeFragment", "OnResume");
        // CURRENT_APP_ID is a static field of BaseBiz; setting it to null each time this tab
        // resumes drops any app id set elsewhere.
        BaseBiz.CURRENT_APP_ID = null;
    }

    @Override
    public void autoRefresh() {

    }

    /**
     * Passes new message counts to the app helper, which redraws only when the Weibo app is on the
     * home grid.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
        appHelper.onUpdateWeiboNativeAppNewMsgCount();
    }

    /**
     * Replaces the home grid with the apps chosen on the add screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddAppShortcutOkEvent(OnAddAppShortcutOkEvent event) {
        appHelper.onAddAppShortcurOk(event.getAppList());
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
