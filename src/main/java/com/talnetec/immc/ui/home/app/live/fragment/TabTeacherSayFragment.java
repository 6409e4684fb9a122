/*
 * Shows only the live room creator's own messages that are not forwards, newest first, in a
 * TeacherSayListView. It handles the same publishing, failure, success and arrival events as the
 * interaction tab. Each handler first passes the message through needHandleMsg and ignores any
 * message that fails it. The filter reads liveRoom, which onActivityCreated sets from the required
 * "live_room" argument. The fragment stays registered with EventBus from onCreate until onDestroy.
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

public class TabTeacherSayFragment extends Fragment {

    private TeacherSayListView lvTs;
    private LiveInteractionMessageAdapter adapter;
    private List<BaseModel> weiboList;

    private LiveRoom liveRoom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_teacher_say, null);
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
        // Read before the list view is set up; needHandleMsg later depends on the creator stored
        // in it.
        liveRoom = (LiveRoom) b.getSerializable("live_room");
        lvTs = (TeacherSayListView) getView().findViewById(R.id.lv_home);
        lvTs.setEmptyHeaderView(View.inflate(getActivity(), R.layout.live_room_tab_empty_view, null));
        lvTs.setRoomId(liveRoom.getId());
        weiboList = new ArrayList<>();
        adapter = new LiveInteractionMessageAdapter(weiboList, getActivity());
        lvTs.setAdapter(adapter);

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublisingEvent(OnPublishingLiveInteractionMessageEvent event) {
        // Filtered first so that other users' posts never show here, not even briefly while they
        // are being published.
        if (!needHandleMsg(event.getMessage())) {
            return;
        }

        // Added before the server confirms it, then the list is scrolled to the top so the new
        // item is visible.
        weiboList.add(0, event.getMessage());
        adapter.notifyDataSetChanged();
        lvTs.setSelection(0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
        // Uses the same filter as publishing, so a failure only removes a message this tab could
        // have added; remove matches by equals.
        if (!needHandleMsg(event.getMessage())) {
            return;
        }

        weiboList.remove(event.getMessage());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
        if (!needHandleMsg(event.getMessage())) {
            return;
        }

        LiveInteractionMessage result = event.getMessage();
        // An equal pending copy is replaced where it sits; if none matches, the confirmed message
        // is prepended instead.
        if (weiboList.indexOf(result) != -1) {
            weiboList.set(weiboList.indexOf(result), result);
        } else {
            weiboList.add(0, result);
        }
        adapter.notifyDataSetChanged();
    }

    //只处理直播间创建者发布的非转发消息
    private boolean needHandleMsg(LiveInteractionMessage msg) {
        // Both conditions must hold. A forward by the creator (non-null getTranspond) is rejected,
        // and so is an original post by any other user.
        return liveRoom.getCreator().getId() == msg.getUid()
                && msg.getTranspond() == null;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event) {
        LiveInteractionMessage msg = event.getMsg();
        // Live arrivals go through the same filter before being prepended.
        if (!needHandleMsg(msg)) {
            return;
        }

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
