/*
 * Sets the list's my flag right after the base initView has created lvLiveVideo.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

public class MyLiveVideoListFragment extends BaseLiveVideoListFragment {
    @Override
    protected void initView() {
        super.initView();
        lvLiveVideo.setMy(true);
    }

}
