/*
 * Shows a list of courses for one column, which arrives as JSON in the "tcolumn_json" extra. The
 * column's title goes to the header, and its order type becomes the key of the MoreCourseListView.
 * The list starts empty and is attached to the adapter.
 */
package com.talnetec.immc.ui.teaching;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.model.TColumn;
import com.talnetec.immc.ui.teaching.view.MoreCourseListView;
import com.talnetec.immc.ui.teaching.view.SearchCourseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicCourseActivity extends BaseHeaderActivity {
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
        Gson gson = new GsonBuilder().create();
        // The column titles the header and gives the list its order; without this extra, fromJson
        // gives null and the next line throws.
        TColumn tColumn = gson.fromJson(getIntent().getStringExtra("tcolumn_json"), TColumn.class);
        tvHeaderCenter.setText(tColumn.getTitle());
        // This empty list is shared with the adapter, so entries must be added to this instance.
        courseList = new ArrayList<>();
        lvCourse = (MoreCourseListView) findViewById(R.id.lv_course);
        // The order type is the only column field the list view receives.
        lvCourse.setKey(tColumn.getOrderType());
        courseAdapter = new SearchCourseAdapter(courseList, this);
        lvCourse.setAdapter(courseAdapter);
    }
}
