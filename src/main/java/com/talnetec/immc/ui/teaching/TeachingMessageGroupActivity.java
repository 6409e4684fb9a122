/*
 * Shows the courses the user has joined as message groups in a list, loading them from the local
 * database first and falling back to the server when nothing is stored. loadMessageData fills the
 * shared msgGroupList off the main thread and builds the adapter when it succeeds; only when local
 * data existed does it go on to loadMessageDataSilently, which fetches from the server, rewrites
 * the database and swaps the list contents. Event-bus handlers run on the main thread, edit
 * msgGroupList and redraw. The adapter stays null until the first load succeeds, and onDestroy
 * cancels both tasks.
 */
package com.talnetec.immc.ui.teaching;

import android.os.Bundle;
import android.widget.ListView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.immc.ui.teaching.event.OnUpdatedOneTeachingMessageGroupNotifyState;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.TMessageGroup;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.view.TeachingMessageGroupAdapter;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeachingMessageGroupActivity extends BaseHeaderActivity {
    /**
     * The one list instance handed to the adapter; it is only changed in place and never
     * reassigned.
     */
    private List<TMessageGroup> msgGroupList = new ArrayList<>();
    private ListView lvTeachingMsgGroup;
    private TeachingMessageGroupAdapter adapter;
    private LoadingView promptView;
    private BizDataAsyncTask<Boolean> loadMessageDataTask;
    private BizDataAsyncTask<Void> loadMessageDataSilentlyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_message_group);
        setHeaderCenterTextRes(R.string.teaching_message);
        initView();
        loadMessageData();
    }

    private void initView() {
        lvTeachingMsgGroup = (ListView) findViewById(R.id.lv_teaching_msg_group);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                promptView.hide();
                loadMessageData();
            }
        });
    }

    private void loadMessageData() {
        loadMessageDataTask = new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                boolean needSilentUpdate = true; // 是否需要后台更新，默认为true，如果数据库中没有留存消息则为false

                TCourseMessageGroupDao tCourseMessageGroupDao = TCourseMessageGroupDao.getInstance();
                //从数据库中获取我参与到的课程列表
                List<TCourse> courseList = tCourseMessageGroupDao.getJoinedCourseList();
                // An empty store means the list is fetched from the server and saved, so it is
                // already fresh and no second refresh is needed.
                if (courseList.size() == 0) {
                    // 如果数据库中没有留存消息，则不需要后台更新
                    needSilentUpdate = false;

                    courseList = TeachingBiz.getJoinedCourseList();
                    tCourseMessageGroupDao.insertOrUpdateCourses(courseList);

                } else {
                    //如果本地有数据则加入"并发消息可能未到达服务器"处理
                    JobManager publishManager = JobManagerHolder.getInstance().getPublishTCourseMessageJobManager();

                    // Only each course's latest message is checked, and its status is changed on
                    // the in-memory object only.
                    for (TCourse tCourse : courseList) {
                        TCourseMessage msg = tCourse.getLastestMessage();
                        // 发送中(1)但任务已不存在的消息标记为发送失败(2)
                        if (msg != null && msg.getSendStatus() == 1
                                && publishManager.getJobStatus(msg.getJobId(), false) == JobStatus.UNKNOWN) {
                            msg.setSendStatus(2);
                        }
                    }
                }
                // The order comes from TCourse's own compareTo.
                Collections.sort(courseList); //对我参与到的课程做排序

                // The list is filled before any adapter exists, so no view is reading it during
                // this step.
                msgGroupList.addAll(courseList);
                return needSilentUpdate;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) { // 如果本地数据库没有留存数据，需要在请求数据出错的时候显示一个出错提示控件
                    promptView.showForError();
                }
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                // The adapter wraps msgGroupList itself, so every later in-place change shows up
                // after notifyDataSetChanged.
                adapter = new TeachingMessageGroupAdapter(TeachingMessageGroupActivity.this, msgGroupList);
                lvTeachingMsgGroup.setAdapter(adapter);
                if (result) {
                    loadMessageDataSilently();
                }
            }
        };

        loadMessageDataTask.execute();
    }

    private void loadMessageDataSilently() {
        loadMessageDataSilentlyTask = new BizDataAsyncTask<Void>(true) {
            private List<TCourse> loaded;

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TCourseMessageGroupDao tCourseMessageGroupDao = TCourseMessageGroupDao.getInstance();
                List<TCourse> result = TeachingBiz.getJoinedCourseList();

                // Each local course that the server also returns replaces the server's copy at the
                // same position, keeping local state such as corrected send statuses; matching
                // relies on TCourse.equals. Example: server [A', B', C] with local [B, A] gives
                // [A, B, C]. A local course the server no longer returns is dropped.
                for (TMessageGroup cur : msgGroupList) {
                    // The cast holds because the shown code only ever adds TCourse objects to
                    // msgGroupList.
                    TCourse course = (TCourse) cur;
                    int index = result.indexOf(course);
                    if (index != -1) {
                        result.set(index, course);
                    }
                }

                //清理之前保存的列表
                tCourseMessageGroupDao.clear();

                // Clearing first means the store ends up holding only the merged server list, with
                // no leftover courses.
                tCourseMessageGroupDao.insertOrUpdateCourses(result);

                Collections.sort(result);
                // The result is kept in a field so the list itself is changed on the main thread
                // rather than here.
                loaded = result;
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The list the adapter holds is changed in place, on the main thread; a new list
                // would leave the adapter showing stale rows.
                msgGroupList.clear();
                msgGroupList.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        };

        loadMessageDataSilentlyTask.execute();
    }

    /**
     * Only a redraw is needed here; the guard covers events that arrive before the first load has
     * built the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnUpdatedOneTeachingMessageGroupNotifyState(OnUpdatedOneTeachingMessageGroupNotifyState event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRemoveSpaceEvent(RemoveSpaceEvent event) {
        TSpace space = event.gettSpace();
        // Only "course" spaces map to a message group. A TCourse carrying just the id serves as
        // the lookup key, so removal depends on equals matching by id.
        if (space.getType().equals("course")) {
            TCourse course = new TCourse();
            course.setId(space.getRelbevanceId());
            msgGroupList.remove(course);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateTcourseOrTCourseMsgEvent(InsertOrUpdateTcourseOrTCourseMsgEvent event) {
        TCourse tempCourse = event.getCourse();
        if (tempCourse != null) {
            // Example with [A, B, C] and an event for B: a reset of the unread count gives [A, B',
            // C], and any other update gives [B', A, C]. An unknown course is put at the top.
            int index = msgGroupList.indexOf(tempCourse);
            if (index != -1) {
                msgGroupList.remove(index);
                if (event.isOnlyResetUnReadCount()) {
                    msgGroupList.add(index, tempCourse);
                } else {
                    msgGroupList.add(0, tempCourse);
                }
            } else {
                msgGroupList.add(0, tempCourse);
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled with interruption before the activity is torn down.
        if (loadMessageDataTask != null)
            loadMessageDataTask.cancel(true);

        if (loadMessageDataSilentlyTask != null)
            loadMessageDataSilentlyTask.cancel(true);

        super.onDestroy();
    }
}
