package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.immc.ui.teaching.event.OnClearedTCourseMessageEvent;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.ui.teaching.event.UpdateNewTechingMessageCount;
import com.talnetec.immc.ui.teaching.message.PublishTCourseMessageHelper;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.view.CourseMessageAdapter;
import com.talnetec.immc.ui.teaching.view.CourseMessageListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list for one course. It reports its open and foreground state on the event bus so that
 * other receivers know this course's chat is showing.
 */
public class CourseMessageListActivity extends BaseHeaderActivity {

    private EditText edtContent;
    public PublishTCourseMessageHelper publishHelper;
    private CourseMessageListView lvCourse;
    private List<BaseModel> msgList;
    private CourseMessageAdapter adapter;

    private TCourse course;
    /**
     * State of the activity tied to this page.
     */
    private IMRelatedActivityStatus activityStatus; //和此页面关联的activity状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_message_list);
        setHeaderRightBgRes(R.drawable.msg_members_selector);

        // The course arrives as JSON under "tcourse", matching how it is sent on to the settings
        // screen.
        course = new GsonBuilder().create().fromJson(getIntent().getStringExtra("tcourse"),
                TCourse.class);

        // The status starts as open and in the foreground for this course id, and it is posted
        // before the views are built.
        activityStatus = new IMRelatedActivityStatus(
                IMRelatedActivityStatus.IMRelatedActivity.T_COURSE,
                true, true, course.getId());

        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        setHeaderCenterTextStr(course.getTitle());

        init();

        // Opening the page clears course message notifications.
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType
                .T_COURSE, 0));
    }

    private void init() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        edtContent = (EditText) findViewById(R.id.edt_content);

        lvCourse = (CourseMessageListView) findViewById(R.id.lv_course);
        lvCourse.setCourseId(course.getId());

        publishHelper = new PublishTCourseMessageHelper(this, course);
        publishHelper.setTextInputView(edtContent);

        msgList = new ArrayList<BaseModel>();
        adapter = new CourseMessageAdapter(msgList, this);
        lvCourse.setAdapter(adapter);

        resetCourseUnReadMsgCount();
    }

    @Override
    protected void onClickHeaderRight() {
        Intent i = new Intent(this, CourseMessageSettingActivity.class);
        i.putExtra("tcourse", new GsonBuilder().create().toJson(course));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send:
                SoftInputUtil.hideSoftKeyboard(edtContent);
                publishHelper.publish();
                break;
        }
    }

    /**
     * The course's unread count is subtracted from the overall new-message count before being
     * reset. For example, 5 unread posts -5. The course is then stored with 0, and an event marked
     * as reset-only is posted.
     */
    private void resetCourseUnReadMsgCount() {
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EventBus.getDefault().post(new UpdateNewTechingMessageCount(
                        course.getUnReadMessageCount() * -1));

                //未读消息数清零
                course.setUnReadMessageCount(0);
                TCourseMessageGroupDao.getInstance().insertOrUpdateOneCourse(course);
                EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(
                        course, null).setOnlyResetUnReadCount(true));

                return null;
            }
        }.execute();

    }


    @Override
    protected void onResume() {
        // The foreground flag is updated and posted each time the page becomes visible.
        activityStatus.setInForeground(true);

        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After pausing, the page reports itself as being in the background.
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // On destroy, the status is posted as both closed and in the background.
        activityStatus.setOpen(false);
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRemoveSpaceEvent(RemoveSpaceEvent event) {
        TSpace tSpace = event.gettSpace();
        if (tSpace.getRelbevanceId() == course.getId()
                && tSpace.getType().equals("course")) {
            finish();
        }
    }

    /**
     * when clear course message and this message activity is open!
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onClearedTCourseMessageEvent(OnClearedTCourseMessageEvent event) {
        if (course.getId() == event.getCourseId()) {
            msgList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateTcourseOrTCourseMsgEvent(InsertOrUpdateTcourseOrTCourseMsgEvent event) {
        TCourse tempCourse = event.getCourse();
        TCourseMessage tempMsg = event.getCourseMessage();

        if (tempCourse != null) {
            // An incoming course equal to the current one replaces it, keeping fields such as the
            // unread count current.
            if (tempCourse.equals(course)) {
                course = tempCourse;
            }

            if (tempMsg != null) {
                // A known message is replaced in place and a new one is appended. The list then
                // scrolls to the last item.
                int index = msgList.indexOf(tempMsg);
                if (index != -1) {
                    msgList.set(index, tempMsg);
                } else {
                    msgList.add(tempMsg);
                }
                adapter.notifyDataSetChanged();
                lvCourse.setSelection(msgList.size() - 1);
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
