/*
 * Builds the bottom tab bar by matching each name in R.array.main_tab_array against the display
 * name of every MainTabItemTag, and keeps one fragment and one tab view per matched tag. selectTab
 * shows one fragment, hides the rest in a single transaction and records it as currentTag, and
 * back presses are forwarded to that tab. EventBus subscribers update a tab's new-message badge,
 * log the user out, or close the screen. Both logout and forced close stop the IMService that
 * onCreate starts.
 */
package com.talnetec.immc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.event.OnPostLogoutEvent;
import com.talnetec.immc.event.VerifyDeviceEvent;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.service.version.ForcibleCloseAppEvent;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.immc.ui.main.model.MainTabItemTag;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主界面：R.array.main_tab_array中的标签页
 */
public class MainActivity extends BaseActivity {
    /**
     * A LinkedHashMap keeps tags in the order of main_tab_array, so the first key is the tab
     * selected at start. Each key also gets an entry in tabViews, because both maps are filled
     * together.
     */
    private final Map<MainTabItemTag, BaseMainTabFragment> fragments = new LinkedHashMap<MainTabItemTag, BaseMainTabFragment>();
    private final Map<MainTabItemTag, View> tabViews = new HashMap<MainTabItemTag, View>();
    /**
     * Null until the first selectTab; while it is null, back press falls through to doBack.
     */
    private MainTabItemTag currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Pixel size read once at creation and stored in App for other code to use.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        App.setScreenWidth(dm.widthPixels);
        App.setScreenHeight(dm.heightPixels);

        LinearLayout llTabs = (LinearLayout) findViewById(R.id.ll_main_tabs);
        // The outer loop runs over the array names, so tabs appear in array order. A name with no
        // matching tag adds no tab. A repeated name adds a second view, while both maps keep only
        // the latest entry for that tag.
        for (String tabName : getResources().getStringArray(R.array.main_tab_array)) {
            for (final MainTabItemTag tag : MainTabItemTag.values()) {
                if (!tabName.equals(getString(tag.getItemNameRes()))) {
                    continue;
                }
                // After recreation the fragment manager already holds fragments added under
                // tag.name() by selectTab, so they are reused instead of instantiated again and
                // stacked.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag.name());
                if (fragment == null) {
                    fragment = Fragment.instantiate(this, tag.getFragmentClass().getName());
                }
                fragments.put(tag, (BaseMainTabFragment) fragment);

                View tab = View.inflate(this, R.layout.item_main_tab, null);
                ((TextView) tab.findViewById(R.id.tv_main_tab_name)).setText(tag.getItemNameRes());
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(tag);
                    }
                });
                // Width 0 with weight 1 gives every tab an equal share of the bar.
                llTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                tabViews.put(tag, tab);
            }
        }
        // If no name matched, nothing is selected and currentTag stays null.
        if (!fragments.isEmpty()) {
            selectTab(fragments.keySet().iterator().next());
        }

        startService(new Intent(this, IMService.class));
    }

    /**
     * Only the chosen fragment is ever added, under its tag name, so tabs the user never opens are
     * never created in the container. Other tabs are hidden only if they were added earlier.
     */
    private void selectTab(MainTabItemTag tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (MainTabItemTag each : fragments.keySet()) {
            BaseMainTabFragment fragment = fragments.get(each);
            tabViews.get(each).setSelected(each == tag);
            if (each != tag) {
                if (fragment.isAdded()) t.hide(fragment);
            } else if (fragment.isAdded()) {
                t.show(fragment);
            } else {
                t.add(R.id.fl_main_content, fragment, each.name());
            }
        }
        // commitNow applies the transaction before returning, so isAdded() is already true when
        // the next selectTab checks it.
        t.commitNow();
        currentTag = tag;
    }

    @Override
    public void onBackPressed() {
        // The current tab's fragment decides what back does, and it can call doBack for the
        // default behaviour.
        if (currentTag != null) {
            fragments.get(currentTag).doBack();
        } else {
            doBack();
        }
    }

    /**
     * Gives fragments a route to the inherited back behaviour, since onBackPressed here always
     * delegates.
     */
    public void doBack() {
        super.onBackPressed();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateOneMainTabViewEvent(UpdateOneMainTabViewEvent event) {
        // Events for tags without a tab are ignored. The badge shows the fragment's count and is
        // hidden when the count is 0 or less.
        if (fragments.containsKey(event.getTag())) {
            int count = fragments.get(event.getTag()).getNewMessageCount();
            TextView tvCount = (TextView) tabViews.get(event.getTag()).findViewById(R.id.tv_main_tab_new_msg_count);
            tvCount.setText(String.valueOf(count));
            tvCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPostLogoutEvent(OnPostLogoutEvent event) {
        // The stored user is cleared and the IM service stopped before the login screen opens and
        // this activity finishes.
        UserDao.getInstance().clearUser();
        stopService(new Intent(this, IMService.class));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVerifyDeviceEvent(VerifyDeviceEvent event) {
        // 账号已在其他设备上登录
        App.Logger.t(this, R.string.msg_device_not_match);
        // Reuses the logout path: onPostLogoutEvent above receives this post and performs the
        // actual logout.
        EventBus.getDefault().post(new OnPostLogoutEvent());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        // Unlike logout, the stored user is kept and no login screen is opened.
        stopService(new Intent(this, IMService.class));
        finish();
    }
}
