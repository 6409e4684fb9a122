/*
 * Lists the questions of one course and keeps them current from event-bus events. init reads the
 * course from the Intent and sets the header text and quiz button. initView passes the course id
 * to the list view and binds a TProblemAdapter over problemList. The header's right button opens
 * AddProblemActivity with the course id. ProblemChangeEvent adds a new question at the top, and
 * AnswerActionEvent replaces an equal question or adds it at the top.
 */
package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.event.AnswerActionEvent;
import com.talnetec.immc.ui.teaching.event.ProblemChangeEvent;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.view.TProblemAdapter;
import com.talnetec.immc.ui.teaching.view.TProblemListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TProblemListActivity extends BaseHeaderActivity {

    private TProblemListView lvProblem;
    private TProblemAdapter problemAdapter;
    private List<BaseModel> problemList;
    private TCourse1 tCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tproblem_list);
        // init must run first, because initView reads tCourse.
        init();
        initView();
    }

    private void init() {
        tCourse = (TCourse1) getIntent().getSerializableExtra("tcourse");
        setHeaderCenterTextStr(tCourse.getName());
        setHeaderRightTextRes(R.string.theaching_quiz);
    }

    private void initView() {
        // Shared with the adapter; the event handlers change this list and then notify the
        // adapter.
        problemList = new ArrayList<>();
        lvProblem = (TProblemListView) findViewById(R.id.lv_problem);
        lvProblem.setCourseId(tCourse.getId());
        problemAdapter = new TProblemAdapter(problemList, this);
        problemAdapter.setCourse(tCourse);
        lvProblem.setAdapter(problemAdapter);
    }

    @Override
    protected void onClickHeaderRight() {
        Intent i = new Intent(this, AddProblemActivity.class);
        i.putExtra("tcourse_id", tCourse.getId());
        startActivity(i);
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
    public void onProblemChangeEvent(ProblemChangeEvent event) {
        // Puts whatever problem the event carries at index 0, with no course check.
        problemList.add(0, event.gettProblem());
        problemAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAnswerActionEvent(AnswerActionEvent event) {
        // Matched with equals, so a question sent back with a new answer count by
        // TProblemDetailActivity replaces its old entry. A question not found is added at the top,
        // with no course check.
        int index = problemList.indexOf(event.getQuestion());
        if (index != -1)
            problemList.set(index, event.getQuestion());
        else
            problemList.add(0, event.getQuestion());

        problemAdapter.notifyDataSetChanged();
    }
}
