/*
 * Hosts a live-video list. After the activity is created, init builds the list view, an
 * empty-state text view and an adapter over liveVideoList, then attaches the adapter. Subclasses
 * override initView and call super first, so lvLiveVideo already exists when they set their flags.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.app.live.LiveRoomAdapter;
import com.talnetec.immc.ui.home.app.live.LiveVideoListView;

import java.util.ArrayList;
import java.util.List;

public class BaseLiveVideoListFragment extends BaseFragment {

    protected LiveVideoListView lvLiveVideo;
    protected List<BaseModel> liveVideoList;
    protected LiveRoomAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    protected void initView() {
        lvLiveVideo = (LiveVideoListView) findViewById(R.id.lv);
        liveVideoList = new ArrayList<>();
        // The empty view is added to the list's parent at match-parent size and starts hidden;
        // setEmptyView lets the list show it in place of rows when the adapter has none.
        TextView emptyView = (TextView) View.inflate(getAct(), R.layout.message_group_list_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        emptyView.setText(R.string.no_live_video_current);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lvLiveVideo.getParent()).addView(emptyView);
        lvLiveVideo.setEmptyView(emptyView);
        adapter = new LiveRoomAdapter(liveVideoList, this);
    }

    /**
     * initView runs before setAdapter so that an overriding subclass can configure the list first.
     */
    protected void init() {
        initView();
        lvLiveVideo.setAdapter(adapter);
    }


    @Override
    protected int getContentViewID() {
        return R.layout.base_live_video_list_fragment;
    }

}
