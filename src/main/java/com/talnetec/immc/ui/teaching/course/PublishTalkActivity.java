/*
 * Lets the user write a course discussion with a title and content and submit it. onCreate reads
 * the course id from the Intent and binds the two input fields. The header's right button trims
 * both fields and, only if neither is empty, starts a BizDataAsyncTask that calls
 * TeachingBiz.initiateDiscussion with the type "discussion". On success it reports
 * initiate_discussion through App.Logger.t, finishes the screen and posts a TalkChangeEvent
 * carrying the new talk. onDestroy cancels the task if one was started.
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

public class PublishTalkActivity extends BaseHeaderActivity {


    private EditText etTalkTitle;
    private EditText etTalkContent;
    /**
     * Holds the most recent submit task so that onDestroy can cancel it.
     */
    private BizDataAsyncTask<TTalk> initiateTalkTask;
    private long courseId;
    private String talkTitle;
    private String talkContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_talk);
        setHeaderCenterTextRes(R.string.publish_talk);
        // If the extra is missing the id is -1, and that value is sent to the server unchanged.
        courseId = getIntent().getLongExtra("tcourse_id", -1);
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
        // Stored in fields because doExecute reads them when the task runs.
        talkTitle = etTalkTitle.getText().toString().trim();
        talkContent = etTalkContent.getText().toString().trim();
        // Because of trim, whitespace-only input counts as empty: "   " becomes "" and the
        // empty_content message is shown instead of a submit.
        if(!TextUtils.isEmpty(talkTitle) && !TextUtils.isEmpty(talkContent)){
            initiateTalk();
        }else{
            App.Logger.t(this,R.string.empty_content);
        }
    }

    private void initiateTalk() {
         // The loading view from the base class is handed to the task's constructor.
         initiateTalkTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {

            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                TTalk tTalk = TeachingBiz.initiateDiscussion(talkContent, courseId, talkTitle, "discussion");
                return tTalk;
            }

            @Override
            protected void onExecuteSucceeded(TTalk result) {
                App.Logger.t(PublishTalkActivity.this,R.string.initiate_discussion);
                // finish only schedules the close, so the event post on the next line still runs.
                PublishTalkActivity.this.finish();
                EventBus.getDefault().post(new TalkChangeEvent(result));
            }
        };
        initiateTalkTask.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also asks for the running work to be interrupted.
        if (initiateTalkTask != null)
            initiateTalkTask.cancel(true);
        super.onDestroy();
    }

}
