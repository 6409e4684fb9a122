/*
 * Lists the main screen's tabs, each pairing a name string resource with the BaseMainTabFragment
 * subclass shown for it.
 */
package com.talnetec.immc.ui.main.model;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.contacts.ContactFragment;
import com.talnetec.immc.ui.home.HomeFragment;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.message.MessageFragment;
import com.talnetec.immc.ui.my.MyFragment;
import com.talnetec.immc.ui.newsfeed.NewsfeedFragment;
import com.talnetec.immc.ui.teaching.TeachingFragment;

/**
 * 主界面的标签：名称（与R.array.main_tab_array中的项对应）和标签页Fragment的类
 */
public enum MainTabItemTag {
    /**
     * Declaration order sets ordinal() and the order of values(), so moving a constant changes any
     * position taken from them.
     */
    HOME(R.string.main_tab_home, HomeFragment.class),
    MESSAGE(R.string.main_tab_message, MessageFragment.class),
    CONTACT(R.string.main_tab_contact, ContactFragment.class),
    NEWSFEED(R.string.main_tab_newsfeed, NewsfeedFragment.class),
    TEACHING(R.string.main_tab_teaching, TeachingFragment.class),
    PROFILE(R.string.main_tab_profile, MyFragment.class);

    private final int itemNameRes;
    /**
     * Bounded by BaseMainTabFragment, so every tab page has getNewMessageCount and doBack.
     */
    private final Class<? extends BaseMainTabFragment> fragmentClass;

    MainTabItemTag(int itemNameRes, Class<? extends BaseMainTabFragment> fragmentClass) {
        this.itemNameRes = itemNameRes;
        this.fragmentClass = fragmentClass;
    }

    public int getItemNameRes() {
        return itemNameRes;
    }

    public Class<? extends BaseMainTabFragment> getFragmentClass() {
        return fragmentClass;
    }
}
