/*
 * Lists only the test-paper lessons of a course. onActivityCreated and onUpdateCourseData both get
 * lessonData's lessons and remove every lesson whose type is not "testpaper". They then copy the
 * rest into lessonList. The adapter is given the filtered list itself and the course result. On
 * creation, the view scrolls to the current lesson.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.widget.ListView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.model.TLesson;
import com.talnetec.immc.ui.teaching.view.CourseOfTestPaperAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 课程试卷
 * 
 */
public class TabFragmentTestPaper extends BaseCourseTabFragment {
    private ListView lvLesson;
    private CourseOfTestPaperAdapter adapter;
    private List<TLesson> lessonList = new ArrayList<TLesson>();

    @Override
    protected int getContentViewID() {
        return R.layout.tab_testpaper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        lvLesson = (ListView) findViewById(R.id.lv_lesson);
        
        lessonList.clear();
        List<TLesson> lessons = lessonData.getLessons();
        // The filter works on the list returned by getLessons itself, before it is copied.
        filterUnTestPaper(lessons);
        lessonList.addAll(lessons);
        
        adapter = new CourseOfTestPaperAdapter(getActivity());
        adapter.setCourseResult(courseResult);
        adapter.setLessons(lessons);
        lvLesson.setAdapter(adapter);
        
        if (lessonData.getCurrentLesson() != null) {
            // The index is searched in the filtered list, so the current lesson counts only if it
            // is a test paper.
            int lastIndex = lessonList.indexOf(lessonData.getCurrentLesson());
            lvLesson.setSelection(lastIndex);
        }
    }

    @Override
    protected void onUpdateCourseData() {
        lessonList.clear();
        List<TLesson> lessons = lessonData.getLessons();
        filterUnTestPaper(lessons);
        lessonList.addAll(lessons);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Removes in place through the iterator, which avoids a ConcurrentModificationException. For
     * example, types [video, testpaper, video] leave one lesson. A null type is removed too,
     * because "testpaper".equals(null) is false.
     */
    private void filterUnTestPaper(List<TLesson> lessons) {
        Iterator<TLesson> iterator = lessons.iterator();
        while (iterator.hasNext()) {
            TLesson lesson = iterator.next();
            if (!"testpaper".equals(lesson.getType())) {
                iterator.remove();
            }
        }
    }
}
