/*
 * Shows the course outline list under a header that carries the current user's name. The adapter
 * is bound in onCreate to a list that starts empty, and onResume asks the list view to refresh, so
 * the list reloads on first display and whenever the user returns to this screen.
 */
package com.talnetec.immc.ui.home.app.education.course;

import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.education.course.view.ChooseCourseOutlineAdapter;
import com.talnetec.immc.ui.home.app.education.course.view.ChooseCourseOutlineListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCourseOutlineActivity extends BaseHeaderActivity {
    private ChooseCourseOutlineListView lv_cco;
    private ChooseCourseOutlineAdapter chooseCourseOutlineAdapter;
    /**
     * Shared with the adapter; this activity never adds to it itself.
     */
    private List<BaseModel> bms = new ArrayList<BaseModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_outline);
        setHeaderCenterTextStr(App.getCurrentUser().getUserName());
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has attached the adapter, so the refresh always has an adapter to
        // fill.
        lv_cco.refreshNew();
    }

    private void initViews() {
        lv_cco = (ChooseCourseOutlineListView) findViewById(R.id.lv_choose_course_outline);
    }

    private void initData() {
        chooseCourseOutlineAdapter = new ChooseCourseOutlineAdapter(bms, this);
        lv_cco.setAdapter(chooseCourseOutlineAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
