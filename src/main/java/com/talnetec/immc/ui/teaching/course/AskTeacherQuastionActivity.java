/*
 * Collects a question title and body and posts them as a question-type talk to one teacher, whose
 * id comes from the intent. The header's right button checks the fields and starts a background
 * task. On success the screen closes and the new talk is posted on the EventBus. The task is
 * cancelled if the screen is destroyed first.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.TalkChangeEvent;
import com.talnetec.immc.ui.teaching.model.TTalk;

import de.greenrobot.event.EventBus;

/**
 * 向老师提问: a question (title and content) put to the teacher "tteacher_id", posted as a talk of
 * type question; the new talk closes the screen and goes out as a TalkChangeEvent.
 */
public class AskTeacherQuastionActivity extends BaseHeaderActivity {

    private EditText etQuastionTitle;
    private EditText etQuastionContent;
    private long teacherId;
    /**
     * Holds only the latest task; each tap replaces it, so onDestroy cancels just that one.
     */
    private BizDataAsyncTask<TTalk> askTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_teacher_quastion);
        setHeaderCenterTextRes(R.string.quick_action_question);
        setHeaderRightTextRes(R.string.talk_publish);
        // Falls back to -1 when the extra is missing, and the value is passed to the call
        // unchanged.
        teacherId = getIntent().getLongExtra("tteacher_id", -1);
        etQuastionTitle = (EditText) findViewById(R.id.et_quastion_title);
        etQuastionContent = (EditText) findViewById(R.id.et_quastion_content);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        final String title = etQuastionTitle.getText().toString().trim();
        final String content = etQuastionContent.getText().toString().trim();
        // Both fields are checked after trimming, so input of only spaces counts as empty and
        // nothing is sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            App.Logger.t(this, R.string.empty_content);
            return;
        }
        askTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {

            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                return TeachingBiz.initiateTeacherDiscussion(content, teacherId, title, TTalk.TYPE_QUESTION);
            }

            @Override
            protected void onExecuteSucceeded(TTalk result) {
                // Finishes the screen and then posts the created talk as a TalkChangeEvent so
                // other screens can react.
                AskTeacherQuastionActivity.this.finish();
                EventBus.getDefault().post(new TalkChangeEvent(result));
            }
        };
        askTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops a task that is still running when the screen goes away; askTask is null if nothing
        // was ever sent.
        if (askTask != null)
            askTask.cancel(true);
        super.onDestroy();
    }
}
