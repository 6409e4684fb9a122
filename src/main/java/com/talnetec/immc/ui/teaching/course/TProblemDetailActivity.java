/*
 * Shows one question of a course with its answers and lets the user post a new answer. onCreate
 * runs init (problem and course from the Intent), initView (views and a TAnswerAdapter over
 * answerList), initListneners, then loadProblemDetail, whose result fillInProblemDetail writes
 * into the views and into answerList. The fields hasFocus and answerContext are shared between the
 * touch and click listeners and publishTextColor. publishTextColor sets the publish button's
 * selected state and either restores or clears the input box. Posting calls
 * TeachingBiz1.addAnswer, appends the answer, updates the count and posts an AnswerActionEvent.
 * ReplyActionEvents for this course replace a matching answer or append a new one.
 */
package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.AnswerActionEvent;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.event.ReplyActionEvent;
import com.talnetec.immc.ui.teaching.model.TAnswer;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TProblem;
import com.talnetec.immc.ui.teaching.view.TAnswerAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TProblemDetailActivity extends BaseHeaderActivity {

    private LinearLayout llProblemDetail;
    private ImageView ivQuizzerFace;
    private TextView tvQuizzerFace;
    private TextView tvAnswererNumber;
    private TextView tvQuizzerDate;
    private TextView tvQuizzerTitle;
    private TextView tvQuizzerContent;
    private EditText etWriteAnswerContent;
    private TextView tvPublishComment;
    private ListView lvAnswer;
    private List<BaseModel> answerList;
    private TAnswerAdapter answerAdapter;
    private TCourse1 course;
    /**
     * The copy passed in the Intent; its id drives both requests, and its answer count is updated
     * after posting.
     */
    private TProblem problem;
    /**
     * Input text saved when the box is clicked and written back by publishTextColor while hasFocus
     * is true.
     */
    private String answerContext;
    private boolean hasFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_detail);

        // The order matters: initView needs course from init for the adapter, the listeners need
        // the views, and loading needs problem.
        init();
        initView();
        initListneners();
        loadProblemDetail();
    }

    private void init() {
        Intent intent = getIntent();
        problem = (TProblem) intent.getSerializableExtra("tproblem");
        course = (TCourse1) intent.getSerializableExtra("tcourse");
        setHeaderCenterTextStr(course.getName());
    }

    private void initView() {
        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        rlContainer.getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        llProblemDetail = (LinearLayout) findViewById(R.id.ll_problem_detail);
        ivQuizzerFace = (ImageView) findViewById(R.id.iv_quizzer_face);
        tvQuizzerFace = (TextView) findViewById(R.id.tv_quizzer_name);
        tvAnswererNumber = (TextView) findViewById(R.id.tv_answerer_number);
        tvQuizzerDate = (TextView) findViewById(R.id.tv_quizzer_date);
        tvQuizzerTitle = (TextView) findViewById(R.id.tv_quizzer_title);
        tvQuizzerContent = (TextView) findViewById(R.id.tv_quizzer_content);
        etWriteAnswerContent = (EditText) findViewById(R.id.et_write_answer_content);
        tvPublishComment = (TextView) findViewById(R.id.tv_publish_comment);
        lvAnswer = (ListView) findViewById(R.id.lv_answer);

        answerList = new ArrayList<>();
        answerAdapter = new TAnswerAdapter(answerList, this);
        answerAdapter.setCourse(course);
        lvAnswer.setAdapter(answerAdapter);
    }

    private void initListneners() {
        llProblemDetail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the detail area ends editing: publishTextColor(false, ...) empties the
                // box and hides the keyboard. Returning false leaves the touch unconsumed.
                hasFocus = false;
                publishTextColor(hasFocus, answerContext);
                return false;
            }
        });
        etWriteAnswerContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hasFocus = true;
                // The current text is saved first because publishTextColor sets it back into the
                // box, so the text survives the click.
                answerContext = etWriteAnswerContent.getText().toString();
                publishTextColor(hasFocus, answerContext);
            }
        });
        etWriteAnswerContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // afterTextChanged runs after this and sets the state from the full length, so its
                // result is the one that remains. For example, deleting one character of "ab"
                // gives count 0 here (deselected), then length 1 there (selected).
                if (count == 0)
                    tvPublishComment.setSelected(false);
                else
                    tvPublishComment.setSelected(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    tvPublishComment.setSelected(false);
                else
                    tvPublishComment.setSelected(true);
            }
        });

        tvPublishComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(v);
                // After trim, empty input only shows please_input_content and returns, leaving the
                // box as it was.
                String content = etWriteAnswerContent.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    App.Logger.t(TProblemDetailActivity.this, R.string.please_input_content);
                    return;
                }
                // The box is cleared before the request; publishTextColor(false, "") then
                // deselects the button, hides the keyboard and resets answerContext to "".
                etWriteAnswerContent.setText("");
                publishTextColor(false, etWriteAnswerContent.getText().toString());
                publishComment(content);
            }
        });
    }

    private void publishComment(final String content) {
        // Runs without a loading view, unlike the initial detail load.
        new BizDataAsyncTask<TAnswer>() {

            @Override
            protected TAnswer doExecute() throws ZYException, BizFailure {
                TAnswer addAnswer = TeachingBiz1.addAnswer(problem.getId(), content);
                return addAnswer;
            }

            @Override
            protected void onExecuteSucceeded(TAnswer result) {
                answerList.add(result);
                answerAdapter.notifyDataSetChanged();
                // The count comes from the local list size. For example, with two answers shown,
                // adding one gives "3" in theaching_answerer_number.
                tvAnswererNumber.setText(getString(R.string.theaching_answerer_number, "" + answerList.size()));
                // Written back to the problem so the AnswerActionEvent carries the new count to
                // list screens such as TProblemListActivity.
                problem.setAnswerCount("" + answerList.size());
                EventBus.getDefault().post(new AnswerActionEvent(CommonAction.ADD, problem.getCourseId(), problem));
            }
        }.execute();
    }

    private void publishTextColor(boolean hasFocus, String content) {

        // Selected only when the box is being edited and the content is non-empty.
        if (hasFocus && !StringUtil.isEmpty(content))
            tvPublishComment.setSelected(true);
        else
            tvPublishComment.setSelected(false);

        if (hasFocus) {
            etWriteAnswerContent.setSelected(true);
            etWriteAnswerContent.setHint("");
            // setText also fires the TextWatcher, which sets the button state again from the text
            // length; setSelection then puts the cursor at the end.
            etWriteAnswerContent.setText(answerContext);
            etWriteAnswerContent.setSelection(etWriteAnswerContent.getText().length());
        } else {
            etWriteAnswerContent.setSelected(false);
            etWriteAnswerContent.setText("");
            SoftInputUtil.hideSoftKeyboard(etWriteAnswerContent);
            // Reads back the just-cleared box, so answerContext becomes "".
            answerContext = etWriteAnswerContent.getText().toString();
        }
    }

    private void loadProblemDetail() {
        new BizDataAsyncTask<TProblem>(getSimpleLoadingView()) {

            @Override
            protected TProblem doExecute() throws ZYException, BizFailure {
                return TeachingBiz1.getProblemDetail(problem.getId());
            }

            @Override
            protected void onExecuteSucceeded(TProblem result) {
                fillInProblemDetail(result);
            }
        }.execute();
    }

    /**
     * The parameter hides the problem field, so the fetched result is shown but does not replace
     * the Intent's problem.
     */
    private void fillInProblemDetail(TProblem problem) {
        LoadImageUtil.loadImage(this,
                problem.getUser().getFace(),
                R.drawable.default_avatar,
                R.drawable.default_avatar,
                ivQuizzerFace);
        tvQuizzerFace.setText(problem.getUser().getName());
        // Shows the server's answer count string, not the local list size.
        tvAnswererNumber.setText(getString(R.string.theaching_answerer_number, problem.getAnswerCount()));
        tvQuizzerDate.setText(DatetimeUtil.convertDateTime(problem.getAddTime()));
        tvQuizzerTitle.setText(problem.getTitle());
        tvQuizzerContent.setText(problem.getProblemText());
        // Clear then addAll replaces the answer list rather than appending to it.
        answerList.clear();
        answerList.addAll(problem.getAnswers());
        answerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReplyActionEvent(ReplyActionEvent event) {
        // Lookup uses TAnswer.equals: a matching answer is replaced in place, and an unknown one
        // is added at the end.
        if(event.getCourseId().equals(course.getId())) {
            int index = answerList.indexOf(event.getAnswer());
            if (index != -1) {
                answerList.set(index, event.getAnswer());
            } else
                answerList.add(event.getAnswer());

            answerAdapter.notifyDataSetChanged();
        }
    }
}
