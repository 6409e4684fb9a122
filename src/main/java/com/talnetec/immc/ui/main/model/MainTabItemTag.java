package com.talnetec.immc.ui.main.model;

import com.talnetec.immc.R;

/**
 * 主界面的标签：名称（与R.array.main_tab_array中的项对应）和标签页Fragment的类名
 */
public enum MainTabItemTag {
    HOME(R.string.main_tab_home, "com.talnetec.immc.ui.home.HomeFragment"),
    MESSAGE(R.string.main_tab_message, "com.talnetec.immc.ui.message.MessageFragment"),
    CONTACT(R.string.main_tab_contact, "com.talnetec.immc.ui.contacts.ContactFragment"),
    NEWSFEED(R.string.main_tab_newsfeed, "com.talnetec.immc.ui.newsfeed.NewsfeedFragment"),
    TEACHING(R.string.main_tab_teaching, "com.talnetec.immc.ui.teaching.TeachingFragment"),
    PROFILE(R.string.main_tab_profile, "com.talnetec.immc.ui.my.MyFragment");

    private final int itemNameRes;
    private final String fragmentClassName;

    MainTabItemTag(int itemNameRes, String fragmentClassName) {
        this.itemNameRes = itemNameRes;
        this.fragmentClassName = fragmentClassName;
    }

    public int getItemNameRes() {
        return itemNameRes;
    }

    public String getFragmentClassName() {
        return fragmentClassName;
    }
}
