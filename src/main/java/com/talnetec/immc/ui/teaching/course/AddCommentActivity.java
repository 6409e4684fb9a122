/*
 * Posts a comment on one lesson of a course, given as the "tcourse" and "tlesson_id" extras, when
 * the header's publish button is pressed. The text is trimmed, and an empty comment only shows a
 * prompt. On success the screen closes and a CommentActionEvent carries ADD, the course id and the
 * comment returned by the server.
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
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.CommentActionEvent;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.model.TComment;
import com.talnetec.immc.ui.teaching.model.TCourse1;

import de.greenrobot.event.EventBus;

/**
 * 写评论: comments on one lesson ("tlesson_id") of a course ("tcourse"); a posted comment closes
 * the screen and goes out as a CommentActionEvent.
 */
public class AddCommentActivity extends BaseHeaderActivity {

    private EditText etCommentContent;
    private TCourse1 course;
    private String lessonId;
    private BizDataAsyncTask<TComment> addCommentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        setHeaderCenterTextRes(R.string.comment);
        setHeaderRightTextRes(R.string.talk_publish);
        course = (TCourse1) getIntent().getSerializableExtra("tcourse");
        lessonId = getIntent().getStringExtra("tlesson_id");
        etCommentContent = (EditText) findViewById(R.id.et_comment_content);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        final String content = etCommentContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            App.Logger.t(this, R.string.empty_content);
            return;
        }
        // The task runs behind the simple loading view. Nothing here reacts to failure, and finish
        // is called only on success, so a failed post leaves the screen open with the text kept.
        addCommentTask = new BizDataAsyncTask<TComment>(getSimpleLoadingView()) {

            @Override
            protected TComment doExecute() throws ZYException, BizFailure {
                return TeachingBiz1.addCourseComment(course.getId(), lessonId, content);
            }

            @Override
            protected void onExecuteSucceeded(TComment result) {
                App.Logger.t(AddCommentActivity.this, R.string.comment_success);
                // The screen closes before the event is posted; the event carries the server's
                // comment, not the typed text.
                AddCommentActivity.this.finish();
                EventBus.getDefault().post(new CommentActionEvent(CommonAction.ADD, course.getId(), result));
            }
        };
        addCommentTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Only the most recently started task is held, so it is the one cancelled.
        if (addCommentTask != null)
            addCommentTask.cancel(true);
        super.onDestroy();
    }
}
