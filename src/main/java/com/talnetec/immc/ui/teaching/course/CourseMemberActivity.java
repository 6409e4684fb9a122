/*
 * Shows the members of one course in a list. The course arrives as a JSON string in the "tcourse"
 * extra and Gson turns it into a TCourse. Only its id is passed on, to the member list view, which
 * gets an adapter over a list that starts empty here.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.view.CourseMemberAdapter;
import com.talnetec.immc.ui.teaching.view.CourseMemberListView;

import java.util.ArrayList;
import java.util.List;

public class CourseMemberActivity extends BaseHeaderActivity {

    private TCourse course;
    private List<BaseModel> courseMembers;
    private CourseMemberAdapter courseMemberAdapter;
    private CourseMemberListView lvCourseMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_member);
        init();
    }

    private void init() {
        // The extra must hold the course as JSON, not as a serialized object as on the detail
        // screen.
        course = new GsonBuilder().create().fromJson(getIntent().getStringExtra("tcourse"),
                TCourse.class);

        setHeaderCenterTextRes(R.string.course_all_member);

        lvCourseMember = (CourseMemberListView) findViewById(R.id.lv_course_member);
        lvCourseMember.setCourseId(course.getId());
        // The adapter is built over this same list instance, so whatever later fills it can be
        // shown through the adapter.
        courseMembers = new ArrayList<BaseModel>();
        courseMemberAdapter = new CourseMemberAdapter(courseMembers, this);
        lvCourseMember.setAdapter(courseMemberAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
}
