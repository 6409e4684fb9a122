/*
 * Shows a live room's courseware in a CoursewareListView. onActivityCreated reads the LiveRoom
 * from the "live_room" argument, passes its id to the list view, and attaches a CoursewareAdapter
 * over a new empty list. Opening the fragment without arguments throws.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveRoom;

import java.util.ArrayList;
import java.util.List;

public class TabCoursewareFragment extends Fragment {

    private CoursewareListView lv;
    private CoursewareAdapter adapter;
    private List<BaseModel> cwList;

    private LiveRoom liveRoom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_courseware, null);
        // The view is inflated without a parent, so the layout params from its XML are dropped; -1
        // is MATCH_PARENT for both width and height.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = getArguments();
        if (b == null) {
            throw new RuntimeException("must put a liveRoom object,when open this fragment!");
        }
        // getView() returns the layout built in onCreateView, which has already run at this point
        // in the lifecycle.
        lv = (CoursewareListView) getView().findViewById(R.id.lv);
        lv.setEmptyHeaderView(View.inflate(getActivity(), R.layout.live_room_tab_empty_view, null));
        liveRoom = (LiveRoom) b.getSerializable("live_room");
        lv.setLiveRoomId(liveRoom.getId());

        cwList = new ArrayList<>();
        adapter = new CoursewareAdapter(cwList, getActivity());
        lv.setAdapter(adapter);

    }

}
