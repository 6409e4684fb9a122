/*
 * Plays a sequence of lessons for a course. The lesson list and starting lesson arrive as JSON in
 * the launching intent, and non-lesson items are filtered out. Previous and next buttons step
 * through the remaining list. Each step swaps the content fragment, picking a video or web
 * fragment by the lesson's browse mode, and currentPage holds the position the buttons use.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.model.TLesson;

import java.util.ArrayList;
import java.util.List;

public class LearnLessonActivity extends BaseHeaderActivity {

    private ImageView ivPreviousSection;

    private ImageView ivNextSection;

    private ImageView ivInteractive; // 课程互动

    /**
     * Only items of type "lesson", kept in intent order.
     */
    private List<TLesson> lessonList;

    /**
     * Index of the shown lesson in lessonList; set by switchLesson.
     */
    private int currentPage = 0;

    private Fragment currentFragment;

    private TLesson currentLesson;

    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_lesson);
        initLearnLessonView();
        initLearnLessonData();
        setupEvents();
    }

    @Override
    protected void onClickHeaderRight() {
    }

    private void initLearnLessonData() {
        Gson gson = new GsonBuilder().create();
        Intent i = getIntent();
        List<TLesson> lessons = gson.fromJson(i.getStringExtra("tlesson_list_json"), new
                TypeToken<List<TLesson>>() {
                }.getType());
        lessonList = fillterLessonList(lessons);
        currentLesson = gson.fromJson(i.getStringExtra("tlesson_json"), TLesson.class);
        // Falls back to -1 when the intent carries no course id.
        courseId = i.getLongExtra("tcourse_id", -1L);

        // Without a starting lesson, the first filtered one is shown; this needs at least one
        // lesson to survive filtering.
        if (currentLesson == null) {
            currentLesson = lessonList.get(0);
        }
        switchLesson(currentLesson);
    }

    private void initLearnLessonView() {
        ivPreviousSection = (ImageView) findViewById(R.id.iv_previous_section);
        ivNextSection = (ImageView) findViewById(R.id.iv_next_section);
    }

    private void setupEvents() {
        ivPreviousSection.setOnClickListener(this);
        ivNextSection.setOnClickListener(this);
        if (ivInteractive != null) {
            ivInteractive.setOnClickListener(this);
        }
    }

    public List<TLesson> fillterLessonList(List<TLesson> allLessons) {
        List<TLesson> lessons = new ArrayList<TLesson>();
        for (TLesson tLesson : allLessons) {
            if (tLesson.getItemType().equals("lesson")) { // 只显示课件
                lessons.add(tLesson);
            }
        }
        return lessons;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_previous_section :
                if (currentPage > 0) {
                    switchLesson(lessonList.get(currentPage - 1));
                }
                break;
            case R.id.iv_next_section :
                // With 3 lessons, next works from pages 0 and 1 but not from page 2, since 2 < 3 -
                // 1 is false.
                if (currentPage < lessonList.size() - 1) {
                    switchLesson(lessonList.get(currentPage + 1));
                }
                break;
            default:
                break;
        }
    }

    private void switchLesson(TLesson tLesson) {
        setHeaderCenterTextStr(tLesson.getTitle());
        // indexOf matches by TLesson equality and returns -1 if the lesson is not found. In that
        // case the previous button is disabled, and a later next tap opens lessonList.get(0).
        int index = lessonList.indexOf(tLesson);
        ivPreviousSection.setEnabled(index > 0);
        ivNextSection.setEnabled(index < lessonList.size() - 1);
        currentPage = index;

        // The old fragment is removed and the new one added in one transaction, so the container
        // holds one lesson at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }

        BaseLearnLessonFragment fragment;
        if (tLesson.getBrowseMode() == 1) { // 视频
            fragment = new VideoLessonFragment();
        } else {
            fragment = new WebLessonFragment();
        }

        currentFragment = fragment;
        currentLesson = tLesson;
        transaction.add(R.id.fl_learn_lesson_container, fragment);
        transaction.commit();
    }

}
