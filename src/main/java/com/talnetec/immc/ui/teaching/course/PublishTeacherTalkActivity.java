/*
 * Lets the user write a discussion under a teacher, with a title and content, and submit it. It
 * uses the same layout and flow as the course version, but reads "tteacher_id" from the Intent and
 * calls TeachingBiz.initiateTeacherDiscussion. The header's right button trims both fields and
 * submits only if neither is empty. On success the task reports initiate_discussion, finishes the
 * screen and posts a TalkChangeEvent with the new talk. onDestroy cancels any submit task that was
 * started.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class PublishTeacherTalkActivity extends BaseHeaderActivity {


    private EditText etTalkTitle;
    private EditText etTalkContent;
    /**
     * Keeps the latest submit task so onDestroy can cancel it if the screen closes first.
     */
    private BizDataAsyncTask<TTalk> initiateTalkTask;
    private long teacherId;
    private String talkTitle;
    private String talkContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_talk);
        setHeaderCenterTextRes(R.string.publish_talk);
        // Defaults to -1 when the extra is absent, and that value is passed to the server as-is.
        teacherId = getIntent().getLongExtra("tteacher_id", -1);
        setHeaderCenterTextRes(R.string.publish_talk);
        setHeaderRightTextRes(R.string.talk_publish);
        initView();

    }

    private void initView() {
        etTalkTitle = (EditText) findViewById(R.id.et_talk_title);
        etTalkContent = (EditText) findViewById(R.id.et_talk_content);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        // Saved to fields so the background doExecute can read them.
        talkTitle = etTalkTitle.getText().toString().trim();
        talkContent = etTalkContent.getText().toString().trim();
        // Both values are trimmed first, so for example a title of "  " fails this test and only
        // the empty_content message appears.
        if(!TextUtils.isEmpty(talkTitle) && !TextUtils.isEmpty(talkContent)){
            initiateTalk();
        }else{
            App.Logger.t(this,R.string.empty_content);
        }
    }

    private void initiateTalk() {
         // The task shows the base class's simple loading view while it runs.
         initiateTalkTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {

            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                // Posted as a teacher thread, so it shows in the teacher's discussion list.
                TTalk tTalk = TeachingBiz.initiateTeacherDiscussion(talkContent, teacherId, talkTitle, "discussion");
                return tTalk;
            }

            @Override
            protected void onExecuteSucceeded(TTalk result) {
                App.Logger.t(PublishTeacherTalkActivity.this,R.string.initiate_discussion);
                // The event below is still posted, because finish does not end this method.
                PublishTeacherTalkActivity.this.finish();
                EventBus.getDefault().post(new TalkChangeEvent(result));
            }
        };
        initiateTalkTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Null until the first valid submit; cancel(true) may interrupt work that is still
        // running.
        if (initiateTalkTask != null)
            initiateTalkTask.cancel(true);
        super.onDestroy();
    }

}
