/*
 * Shows the same course-list screen as TopicCourseActivity. Here the list key and the header title
 * come from two plain string extras, "key" and "recomend_column_name", instead of a JSON column.
 */
package com.talnetec.immc.ui.teaching;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.view.MoreCourseListView;
import com.talnetec.immc.ui.teaching.view.SearchCourseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicCourseActivity1 extends BaseHeaderActivity {
    private MoreCourseListView lvCourse;
    private SearchCourseAdapter courseAdapter;
    private List<BaseModel> courseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_course);
        init();
    }


    private void init() {
        Intent intent = getIntent();
        String key = intent.getStringExtra("key");
        String recomendColumnName = intent.getStringExtra("recomend_column_name");

        // A missing extra gives null here, and another null for the key below.
        tvHeaderCenter.setText(recomendColumnName);
        courseList = new ArrayList<>();
        lvCourse = (MoreCourseListView) findViewById(R.id.lv_course);
        lvCourse.setKey(key);
        // The adapter shares courseList, which starts empty.
        courseAdapter = new SearchCourseAdapter(courseList, this);
        lvCourse.setAdapter(courseAdapter);
    }
}
