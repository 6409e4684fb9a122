/*
 * Pages one NewsfeedChannelFragment per channel, following the order of the given channel list,
 * and uses channel titles as page titles. instantiateItem is overridden to look fragments up by
 * channel title rather than by the default tag. A fragment is reused when its title is still
 * present, and one is created through getItem when the title is new.
 */
package com.talnetec.immc.ui.newsfeed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.talnetec.immc.App;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.util.List;

public class NewsfeedChannelPagerAdapter extends FragmentPagerAdapter {
    private List<NewsfeedChannel> channelList;
    private FragmentManager fm;

    public NewsfeedChannelPagerAdapter(FragmentManager fm, List<NewsfeedChannel> channelList) {
        super(fm);
        this.channelList = channelList;
        this.fm = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        String title = channelList.get(position).getTitle();
        FragmentTransaction ft = fm.beginTransaction();
        fragment = fm.findFragmentByTag(title);
        if (fragment == null) {
            fragment = getItem(position);
            ft.add(container.getId(), fragment, title);
        } else {
            if (!title.equals(fragment.getTag())) {
                ft.remove(fragment);
                fragment = getItem(position);
                ft.add(container.getId(), fragment, title);
            }
        }
        ft.attach(fragment);
        // commitAllowingStateLoss avoids an exception if this runs after the activity state was
        // saved; such a change may be lost on restore.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The channel goes under the key NewsfeedChannelFragment reads, so the two must stay in
        // sync; the channel must be Serializable.
        Bundle b = new Bundle();
        b.putSerializable("newsfeed_channel", channelList.get(position));
        App.Logger.e("sss", channelList.get(position).getTitle());
        Fragment fragment = new NewsfeedChannelFragment();

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getCount() {
        // Reads the list each time it is called, so changes to the shared list show up once the
        // pager is told to refresh.
        return channelList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channelList.get(position).getTitle();
    }
}
