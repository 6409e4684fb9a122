/*
 * Lists the lessons of a course. init copies lessonData's lessons into a list it owns and builds a
 * LessonAdapter over that list. It then scrolls to the current lesson. onUpdateCourseData refills
 * the same list instance and notifies the adapter, so the adapter never has to be rebuilt.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.model.TLesson;
import com.talnetec.immc.ui.teaching.view.LessonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程视频
 * 
 */
public class TabFragmentLesson extends BaseCourseTabFragment {
    private ListView lvLesson;
    private LessonAdapter adapter;

    /**
     * Created once and only cleared and refilled, so the adapter built in init keeps seeing the
     * current lessons.
     */
    private List<TLesson> lessonList = new ArrayList<TLesson>();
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
        lessonList.addAll(lessonData.getLessons());
        
        // With no lessons, the separator view is hidden. It is never shown again here, even if a
        // later update adds lessons.
        if (lessonList.size() == 0) {
            viewLine.setVisibility(View.GONE);
        }
        
        adapter = new LessonAdapter(lessonList, getActivity());
        adapter.setCourseResult(courseResult);
        adapter.setTLessonsResult(lessonData);
        lvLesson.setAdapter(adapter);
        
        if (lessonData.getCurrentLesson() != null) {
            // The position comes from indexOf, which uses TLesson's equals.
            int lastIndex = lessonList.indexOf(lessonData.getCurrentLesson());
            lvLesson.setSelection(lastIndex);
        }
    }

    @Override
    protected void onUpdateCourseData() {
        lessonList.clear();
        lessonList.addAll(lessonData.getLessons());
        adapter.notifyDataSetChanged();
    }
}
