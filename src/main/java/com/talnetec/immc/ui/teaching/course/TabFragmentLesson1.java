/*
 * Lists a course's lessons from tCourse and scrolls to the last studied one. init and
 * onUpdateCourseData both copy tCourse.getLessonList() into one list that the LessonAdapter1
 * holds. Each hands the adapter the course and ends with setCurrentLessonSelsection, so the scroll
 * position follows every data refresh. init must run first, because the update path uses the
 * adapter and list view.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.view.LessonAdapter1;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程视频
 * 
 */
public class TabFragmentLesson1 extends BaseCourseTabFragment1 {
    private ListView lvLesson;
    private LessonAdapter1 adapter;

    /**
     * Created once and only cleared and refilled, so the adapter keeps seeing the current lessons.
     */
    private List<TLesson1> lessonList = new ArrayList<TLesson1>();
    private View viewLine;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_lesson;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        lvLesson = (ListView) findViewById(R.id.lv_lesson);
        viewLine = findViewById(R.id.view_line);
        
        lessonList.clear();
        lessonList.addAll(tCourse.getLessonList());
        
        if (lessonList.size() == 0) {
            viewLine.setVisibility(View.GONE);
        }
        
        adapter = new LessonAdapter1(lessonList, getActivity());
        adapter.setCourse(tCourse);
        lvLesson.setAdapter(adapter);
        
        setCurrentLessonSelsection();
    }

    @Override
    protected void onUpdateCourseData() {
        lessonList.clear();
        lessonList.addAll(tCourse.getLessonList());
        // The course object may be a new instance, so it is handed over again before the refresh.
        adapter.setCourse(tCourse);
        adapter.notifyDataSetChanged();
        
        setCurrentLessonSelsection();
    }
    
    private void setCurrentLessonSelsection() {
        // An empty last-study id means there is nothing to scroll to.
        if (!StringUtil.isEmpty(tCourse.getLastStudyId())) {
            // A probe lesson with only the id set. It is found only if TLesson1.equals treats
            // lessons with the same id as equal.
            TLesson1 curLesson = new TLesson1();
            curLesson.setId(tCourse.getLastStudyId());
            int index = lessonList.indexOf(curLesson);
            // Skipping -1 leaves the scroll position alone when the last lesson is no longer in
            // the list.
            if (index != -1) {
                lvLesson.setSelection(index);
            }
        }
    }
}
