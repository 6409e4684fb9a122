/*
 * Shows a live room's interaction messages newest first and keeps them in step with EventBus
 * events. onActivityCreated binds an InteractiveClassroomListView and a
 * LiveInteractionMessageAdapter over weiboList. The four main-thread handlers then edit that list
 * directly and call notifyDataSetChanged. A message being published is put at the top, taken out
 * if publishing fails, and replaced by the returned copy on success; incoming messages are
 * prepended. The fragment is registered from onCreate until onDestroy.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.immc.R;
import com.talnetec.immc.jobs.event.LiveInteractionMsgArrivedEvent;
import com.talnetec.immc.jobs.event.OnPublishLiveInteractionMessageNgEvent;
import com.talnetec.immc.jobs.event.OnPublishLiveInteractionMessageOkEvent;
import com.talnetec.immc.jobs.event.OnPublishingLiveInteractionMessageEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveInteractionMessage;
import com.talnetec.immc.model.LiveRoom;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TabInteractiveClassroomFragment extends Fragment {

    private InteractiveClassroomListView lvTs;
    private LiveInteractionMessageAdapter adapter;
    private List<BaseModel> weiboList;

    private LiveRoom liveRoom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_interactive_classroom, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            liveRoom = (LiveRoom) b.getSerializable("live_room");
        }

        lvTs = (InteractiveClassroomListView) getView().findViewById(R.id.lv_home);
        lvTs.setEmptyHeaderView(View.inflate(getActivity(), R.layout.live_room_tab_empty_view, null));
        lvTs.setRoomId(liveRoom.getId());
        weiboList = new ArrayList<>();
        adapter = new LiveInteractionMessageAdapter(weiboList, getActivity());
        lvTs.setAdapter(adapter);

    }

    /**
     * Shows the message at once, before the server answers, and scrolls to the top so it is
     * visible.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublisingEvent(OnPublishingLiveInteractionMessageEvent event) {
        weiboList.add(0, event.getMessage());
        adapter.notifyDataSetChanged();
        lvTs.setSelection(0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
        // remove matches by equals, so the failed message must equal the copy added by
        // onPublisingEvent; if nothing matches, the list is left unchanged.
        weiboList.remove(event.getMessage());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
        LiveInteractionMessage result = event.getMessage();
        // If the confirmed message equals the pending copy, it takes that copy's slot. Otherwise,
        // for example when no pending copy was added, it is prepended as a new entry.
        if (weiboList.indexOf(result) != -1) {
            weiboList.set(weiboList.indexOf(result), result);
        } else {
            weiboList.add(0, result);
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event) {
        LiveInteractionMessage msg = event.getMsg();
        // Prepended without any duplicate or sender check, so every arriving message lands at the
        // top of this tab.
        weiboList.add(0, msg);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件接收者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        //取消注册事件接收者
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
