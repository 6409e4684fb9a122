/*
 * Shows the base live-video list with neither the following flag nor the my flag set.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

public class AllVideoListFragment extends BaseLiveVideoListFragment {

}
