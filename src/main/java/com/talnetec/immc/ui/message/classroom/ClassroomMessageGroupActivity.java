/*
 * Screen that lists the current user's classroom message groups and keeps that list in step with
 * classroom events. onCreate builds the list and its empty view, then calls loadCache. loadCache
 * reads the groups from ClassroomDao on a background task and sorts them. Back on the main thread
 * it fills allBaseMessageList and attaches the adapter. After that, the event handler edits the
 * same list in place, removing, prepending or replacing a classroom, and then tells the adapter to
 * redraw. Events that arrive before the adapter exists are dropped.
 */
package com.talnetec.immc.ui.message.classroom;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.MessageGroupAdapter;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassroomMessageGroupActivity extends BaseHeaderActivity {

    /**
     * Stays null until loadCache finishes; the event handler uses that null to ignore any event
     * that comes in earlier.
     */
    private MessageGroupAdapter adapter;

    /**
     * One list shared by the loaded groups and the event handler. It is passed to the adapter, so
     * every change made here is followed by notifyDataSetChanged.
     */
    private List<BaseModel> allBaseMessageList;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_message_group);
        setHeaderCenterTextRes(R.string.class_room);

        lv = (ListView) findViewById(R.id.lv);

        TextView emptyView = (TextView) View.inflate(this,
                R.layout.message_group_list_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        emptyView.setText(R.string.no_classroom_message_current);
        // Hidden at first. After setEmptyView the ListView shows or hides it by whether its
        // adapter is empty, and adding it to the list's parent is what puts it on screen.
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        lv.setEmptyView(emptyView);
        allBaseMessageList = new ArrayList<BaseModel>();
        loadCache();
    }

    private void loadCache() {
        new EasyLocalTask<Void, List<MessageGroup>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSimpleLoadingView().show();
            }

            @Override
            protected void onPostExecute(List<MessageGroup> result) {
                super.onPostExecute(result);
                getSimpleLoadingView().hide();
                allBaseMessageList.addAll(result);
                adapter = new MessageGroupAdapter(allBaseMessageList,
                        ClassroomMessageGroupActivity.this);
                lv.setAdapter(adapter);
            }

            @Override
            protected List<MessageGroup> doInBackground(Void... values) {
                List<MessageGroup> bms = ClassroomDao.getInstance()
                        .getServings();
                // Sorts by the natural order of MessageGroup, so the first order shown comes from
                // its compareTo.
                Collections.sort(bms);
                return bms;
            }

        }.execute();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateClassroomAndClassroomMessageEvent(
            InsertOrUpdateClassroomAndClassroomMessageEvent event) {
        if (adapter == null) {
            return;
        }
        // With no current user the event changes nothing.
        if (App.getCurrentUser() != null) {
            Classroom classroom = event.getClassroom();
            if (classroom != null) {
                // 删除课堂
                if (event.getExtraAction() != null
                        && event.getExtraAction() == ExtraAction.DELETE_CLASSROOM) {
                    // remove matches by Classroom.equals; a classroom that is not in the list
                    // leaves the list unchanged.
                    allBaseMessageList.remove(classroom);
                }
                // 退订
                else if (!classroom.isSubscribed()) {
                    allBaseMessageList.remove(classroom);
                } else {
                    // Example: the list is [A, B]. A newly subscribed C gives index -1 and ends up
                    // as [C, A, B] without sorting. An update of B finds index 1, replaces B in
                    // place and re-sorts the whole list.
                    int index = allBaseMessageList.indexOf(classroom);
                    if (index == -1) {
                        // 这种事件不需要在此更新
                        if (event.isClassroomParamsHasChanged()) {
                            // Returns before notifyDataSetChanged, since the list was not touched.
                            return;
                        }
                        // 说明是订阅新的课堂，在首位插入
                        allBaseMessageList.add(0, classroom);
                    } else {
                        // 说明是更新
                        allBaseMessageList.set(index, classroom);
                        Collections.sort(allBaseMessageList);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
