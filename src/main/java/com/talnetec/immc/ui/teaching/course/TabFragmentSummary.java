/*
 * Fills the course introduction tab with the course name, student and view counts, and summary. It
 * also shows the creator's avatar, name and note. onActivityCreated first binds every view in
 * initView and then writes the values in initOrUpdateView. That order matters, because writing
 * first would use unbound fields. onUpdateCourseData and onClick are empty, so the texts stay as
 * they were set when the activity was created.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.model.TUser1;

/**
 * 课程概述
 * 
 */
public class TabFragmentSummary extends BaseCourseTabFragment1 implements
        View.OnClickListener {
    private TextView tvCourseName;
    private TextView tvStudentCount;
    private TextView tvSeeCount;
    private TextView tvSummary;

    private TextView tvTeacherName;
    private ImageView ivTeacherAvatar;
    private TextView tvTeacherDetail;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_introduction;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // This must run after initView, since it writes into the views that initView looks up.
        initOrUpdateView();
    }

    private void initView() {
        tvCourseName = (TextView) findViewById(R.id.tv_course_name);
        tvStudentCount = (TextView) findViewById(R.id.tv_student_count);
        tvSeeCount = (TextView) findViewById(R.id.tv_see_count);
        tvSummary = (TextView) findViewById(R.id.tv_summary);

        ivTeacherAvatar = (ImageView) findViewById(R.id.iv_teacher_avatar);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherDetail = (TextView) findViewById(R.id.tv_teacher_detail);
    }

    private void initOrUpdateView() {
        tvCourseName.setText(tCourse.getName());
        tvStudentCount.setText(tCourse.getStudentNum());
        tvSeeCount.setText(tCourse.getSeeNum());
        tvSummary.setText(tCourse.getCourseSummary());
        
        // The teacher section is read from the course's creating user.
        TUser1 createUser = tCourse.getCreateUser();
        // default_avatar is passed for both drawable arguments, so the same fallback picture is
        // used in either case LoadImageUtil covers.
        LoadImageUtil.loadImage(this, createUser.getFace(),
                R.drawable.default_avatar, R.drawable.default_avatar, ivTeacherAvatar);
        tvTeacherName.setText(createUser.getName());
        tvTeacherDetail.setText(createUser.getPeopleNote());
    }

    @Override
    protected void onUpdateCourseData() {
        
    }

    @Override
    public void onClick(View v) {

    }
}
