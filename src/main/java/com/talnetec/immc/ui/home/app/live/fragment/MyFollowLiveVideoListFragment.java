/*
 * Sets the list's following flag right after the base initView has created lvLiveVideo.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

public class MyFollowLiveVideoListFragment extends BaseLiveVideoListFragment {


    @Override
    protected void initView() {
        super.initView();
        lvLiveVideo.setFollowing(true);
    }
}
