/*
 * Searches courses and teachers for one keyword, entered through the search button or passed as a
 * "key_string" extra that starts a search on opening. Each search sends the keyword two ways. The
 * course list view receives the keyword and reloads itself page by page, while a separate task
 * fetches the teachers for the teacher list. The teacher heading shows only when some teacher was
 * found.
 */
package com.talnetec.immc.ui.teaching;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.model.SearchTeachingResult;
import com.talnetec.immc.ui.teaching.view.SearchCourseAdapter;
import com.talnetec.immc.ui.teaching.view.SearchCourseListView;
import com.talnetec.immc.ui.teaching.view.TeachingSearchTeacherAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索课程与教师: 关键字可由"key_string"传入, 进入后即搜索
 */
public class SearchTeachingActivity extends BaseHeaderActivity {
    private EditText etSearch;
    private SearchCourseListView lvCourse;
    private ListView lvTeacher;
    private TextView tvTeacherTitle;
    private TeachingSearchTeacherAdapter teacherAdapter;
    private List<BaseModel> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_teaching);
        setHeaderCenterTextRes(R.string.search_teaching);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvTeacherTitle = (TextView) findViewById(R.id.tv_teacher_title);
        lvTeacher = (ListView) findViewById(R.id.lv_teacher);
        teacherAdapter = new TeachingSearchTeacherAdapter(this);
        lvTeacher.setAdapter(teacherAdapter);
        lvCourse = (SearchCourseListView) findViewById(R.id.lv_course);
        lvCourse.setAdapter(new SearchCourseAdapter(courseList, this));
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text is trimmed before searching; the intent keyword below is used as
                // given.
                search(etSearch.getText().toString().trim());
            }
        });

        String keyword = getIntent().getStringExtra("key_string");
        // With no keyword the screen opens empty and waits for the search button.
        if (!StringUtil.isEmpty(keyword)) {
            etSearch.setText(keyword);
            search(keyword);
        }
    }

    /**
     * 课程由列表分页搜索, 教师由课程与教师的联合搜索得到
     */
    private void search(final String keyword) {
        // An empty keyword only shows a prompt; neither list is touched, so the last results stay
        // on screen.
        if (StringUtil.isEmpty(keyword)) {
            App.Logger.t(this, R.string.please_input_search_keyword);
            return;
        }
        // The keyword is set before refreshNew so the reload asks for the new keyword.
        lvCourse.setKeyword(keyword);
        lvCourse.refreshNew();
        new BizDataAsyncTask<SearchTeachingResult>(getSimpleLoadingView()) {
            @Override
            protected SearchTeachingResult doExecute() throws ZYException, BizFailure {
                return TeachingBiz.searchCourseAndTeacher(keyword);
            }

            @Override
            protected void onExecuteSucceeded(SearchTeachingResult result) {
                teacherAdapter.setTeachers(result.getTeachers());
                // A null or empty teacher list hides the heading, so no empty teacher section
                // appears.
                tvTeacherTitle.setVisibility(result.getTeachers() == null
                        || result.getTeachers().size() == 0 ? View.GONE : View.VISIBLE);
            }
        }.execute();
    }
}
