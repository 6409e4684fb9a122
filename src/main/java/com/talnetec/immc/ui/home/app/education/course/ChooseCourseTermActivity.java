/*
 * Shows the course term list under a header that carries the current user's name. The adapter is
 * bound in onCreate to a list that starts empty. Unlike the outline screen, nothing here triggers
 * a refresh again on resume.
 */
package com.talnetec.immc.ui.home.app.education.course;

import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.education.course.view.ChooseCourseTermAdapter;
import com.talnetec.immc.ui.home.app.education.course.view.ChooseCourseTermListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCourseTermActivity extends BaseHeaderActivity {
    private ChooseCourseTermListView lv_cct;
    private ChooseCourseTermAdapter chooseCourseTermAdapter;
    /**
     * Shared with the adapter; this activity never adds to it itself.
     */
    private List<BaseModel> bms = new ArrayList<BaseModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_term);
        setHeaderCenterTextStr(App.getCurrentUser().getUserName());
        initViews();
        initData();
    }

    private void initViews() {
        lv_cct = (ChooseCourseTermListView) findViewById(R.id.lv_choose_course_term);
    }

    private void initData() {
        chooseCourseTermAdapter = new ChooseCourseTermAdapter(bms, this);
        lv_cct.setAdapter(chooseCourseTermAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
