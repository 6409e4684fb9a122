/*
 * Asks a question in one course, identified only by the "tcourse_id" extra, with a title and a
 * body typed by the user. Both are trimmed and both are required; if either is empty a prompt is
 * shown and nothing is sent. The server's new problem closes the screen and is posted in a
 * ProblemChangeEvent, and the task is cancelled when the screen is destroyed.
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
import com.talnetec.immc.ui.teaching.event.ProblemChangeEvent;
import com.talnetec.immc.ui.teaching.model.TProblem;

import de.greenrobot.event.EventBus;

/**
 * 提问: asks a question (title and text) in the course "tcourse_id"; the new problem closes the
 * screen and goes out as a ProblemChangeEvent.
 */
public class AddProblemActivity extends BaseHeaderActivity {

    private EditText etProblemTitle;
    private EditText etProblemContent;
    private String courseId;
    private BizDataAsyncTask<TProblem> addProblemTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_problem);
        setHeaderCenterTextRes(R.string.quick_action_question);
        setHeaderRightTextRes(R.string.talk_publish);
        courseId = getIntent().getStringExtra("tcourse_id");
        etProblemTitle = (EditText) findViewById(R.id.et_problem_title);
        etProblemContent = (EditText) findViewById(R.id.et_problem_content);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        final String title = etProblemTitle.getText().toString().trim();
        final String content = etProblemContent.getText().toString().trim();
        // Because both strings are trimmed first, a title or body of only spaces counts as empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            App.Logger.t(this, R.string.empty_content);
            return;
        }
        addProblemTask = new BizDataAsyncTask<TProblem>(getSimpleLoadingView()) {

            @Override
            protected TProblem doExecute() throws ZYException, BizFailure {
                // Runs in the background behind the simple loading view; a failed post leaves the
                // screen open with both fields filled.
                return TeachingBiz1.addProblem(courseId, title, content);
            }

            @Override
            protected void onExecuteSucceeded(TProblem result) {
                // The screen closes first; then the problem from the server, not the typed text,
                // goes out on the event bus.
                AddProblemActivity.this.finish();
                EventBus.getDefault().post(new ProblemChangeEvent(result));
            }
        };
        addProblemTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (addProblemTask != null)
            addProblemTask.cancel(true);
        super.onDestroy();
    }
}
