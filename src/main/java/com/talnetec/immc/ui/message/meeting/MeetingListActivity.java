/*
 * Hosts a MeetingListView filtered by one of three categories picked from a popup under the header
 * title, and keeps the shown meetings in step with meeting events. init builds the model list,
 * hands it to a MeetingAdapter, and passes the "key_boolean" and "app_id" extras to the list view
 * as the get-all flag and app id. Tapping the header opens the category window unless a refresh or
 * load is running; picking another category changes the title and type and calls refreshNew.
 * Events on the main thread insert, replace or remove a Meeting in the list and notify the
 * adapter.
 */
package com.talnetec.immc.ui.message.meeting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：会议列表界面
 */
public class MeetingListActivity extends BaseHeaderActivity {
    private boolean isGetAll;
    private MeetingListView lvServing;
    private MeetingAdapter servingAdapter;

    private List<BaseModel> servingModels;
    /**
     * Category index matching the popup positions: 0 invited, 1 attended, 2 unhandled.
     */
    private int curType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        Drawable dright = getResources().getDrawable(R.drawable.show_category_arrow_selector);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the arrow gets its
        // minimum size here.
        dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
        // Header taps reach the onClick override below, which handles the header_center id.
        tvHeaderCenter.setOnClickListener(this);
        tvHeaderCenter.setText(R.string.meeting_tab_tag_invited);
        isGetAll = getIntent().getBooleanExtra("key_boolean", false);
        init();
    }



    private void init() {
        lvServing = (MeetingListView) findViewById(R.id.mlv_serving);
        lvServing.setGetAllServing(isGetAll);
        servingModels = new ArrayList<>();
        servingAdapter = new MeetingAdapter(servingModels, this);
        lvServing.setAdapter(servingAdapter);
        // Set before any refresh, so the first request uses category 0.
        lvServing.setType(curType);
        String appId = getIntent().getStringExtra("app_id");
        lvServing.setAppId(appId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_center:
                // The category cannot change while a request built with the old type is still
                // running.
                if (!lvServing.isRefreshOrLoading()) {
                    showCategoryWindow(v);
                }
                break;
            default:
                break;
        }
    }
    private void showCategoryWindow(View view) {
        List<ActionItem> itemList = new ArrayList<>();

        ActionItem item = new ActionItem(R.string.meeting_tab_tag_invited);
        item.setSelected(curType == 0);
        itemList.add(item);

        item = new ActionItem(R.string.meeting_tab_tag_attended);
        item.setSelected(curType == 1);
        itemList.add(item);

        item = new ActionItem(R.string.meeting_tab_tag_unhandle);

        item.setSelected(curType == 2);
        itemList.add(item);

        CommonCategoryWindow commonCategoryWindow = new CommonCategoryWindow(this, itemList) {

            @Override
            public void onActionItemClick(int position) {
                // Picking the current category does nothing and fetches nothing. For example, with
                // curType 1, tapping position 2 sets the unhandled title, sets type 2 and reloads
                // from the start.
                if (position != curType) {
                    switch (position) {
                        case 0:
                            setHeaderCenterTextRes(R.string.meeting_tab_tag_invited);
                            break;
                        case 1:
                            setHeaderCenterTextRes(R.string.meeting_tab_tag_attended);
                            break;
                        case 2:
                            setHeaderCenterTextRes(R.string.meeting_tab_tag_unhandle);
                            break;
                        default:
                            break;
                    }
                    curType = position;
                    lvServing.setType(curType);
                    lvServing.refreshNew();
                }
            }
        };

        commonCategoryWindow.show(view);
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
        // Events are ignored while no user is signed in.
        if (App.getCurrentUser() != null) {
            Meeting meeting = event.getMeeting();
            if (meeting != null) {
                // Removal and indexOf both rely on Meeting.equals. An unknown meeting goes to the
                // top and a known one is replaced in place: with [A, B], a new C gives [C, A, B],
                // and an updated B gives [A, B'].
                if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_MEETING) {
                    servingModels.remove(meeting);
                } else {
                    int index = servingModels.indexOf(meeting);
                    if (index == -1) {
                        servingModels.add(0,meeting);
                    } else {
                        servingModels.set(index, meeting);
                    }
                }


                servingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true has the base class register this activity, so the @Subscribe method
        // receives events.
        return true;
    }

}
