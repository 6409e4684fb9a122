/*
 * Pager adapter that also builds its own indicator row. Each addIndicator call appends a TabInfo
 * and an equal-width TextView; clicking the view moves the pager to that position. Pages are made
 * from the TabInfo class name and args, and are reused from a caller-supplied cache keyed by
 * position. Indicator clicks need setViewPager. The adapter must also be registered as the pager's
 * page change listener for the selection to follow swipes.
 */
package com.talnetec.immc.ui.home.app.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播室的标签页：指示栏里每个标签一个文字，点一下切到对应的页；页面按位置缓存在 fragmentCache 里。
 */
public class LiveVideoTabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * clss must name a Fragment subclass because getItem instantiates it; args is handed to the
     * fragment as is.
     */
    public static class TabInfo {
        final String title;
        final Class<?> clss;
        final Bundle args;

        public TabInfo(String title, Class<?> clss, Bundle args) {
            this.title = title;
            this.clss = clss;
            this.args = args;
        }
    }

    private final FragmentActivity activity;
    private final LinearLayout indicatorContainer;
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private final List<TextView> indicators = new ArrayList<TextView>();
    /**
     * Owned and supplied by the caller. When it is null, getItem creates a new fragment on every
     * call. Because it is keyed by position, tabs must keep their order.
     */
    private Map<Integer, Fragment> fragmentCache;
    private ViewPager viewPager;

    public LiveVideoTabsAdapter(FragmentActivity activity, LinearLayout indicatorContainer) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.indicatorContainer = indicatorContainer;
    }

    public void setFragmentCache(Map<Integer, Fragment> fragmentCache) {
        this.fragmentCache = fragmentCache;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void addIndicator(TabInfo info) {
        // The index is captured before the add, so it is the new tab's position; the third call
        // gets 2.
        final int position = tabs.size();
        tabs.add(info);
        TextView tv = new TextView(activity);
        tv.setText(info.title);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        indicatorContainer.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        indicators.add(tv);
        // Keeps the highlight on the pager's current page, or on the first tab when there is no
        // pager yet.
        selectIndicator(viewPager == null ? 0 : viewPager.getCurrentItem());
        // Tells the pager that getCount grew.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its manager lacks the page, and the cache
        // lets the same instance be returned then.
        Fragment f = fragmentCache == null ? null : fragmentCache.get(position);
        if (f == null) {
            TabInfo info = tabs.get(position);
            f = Fragment.instantiate(activity, info.clss.getName(), info.args);
            if (fragmentCache != null) {
                fragmentCache.put(position, f);
            }
        }
        return f;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    /**
     * Exactly one indicator is selected; a position out of range selects none.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
