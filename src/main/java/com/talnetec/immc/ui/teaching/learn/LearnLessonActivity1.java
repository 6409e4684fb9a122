/*
 * Steps through the courseware of one course. The course and an optional starting lesson arrive as
 * serialized extras, and only lessons of item type 2 are kept. Previous and next buttons walk that
 * list while switchLesson swaps in a fragment chosen by browse mode. The header button offers the
 * current lesson's file for download, and two more buttons open comment and note screens for that
 * lesson. Study time is reported through a handler chain: each message reports time for the lesson
 * id in its what field and schedules the next message a minute later, until onDestroy clears both
 * the task and any pending messages.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.AddCommentActivity;
import com.talnetec.immc.ui.teaching.course.NoteListActivity;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.util.LessonFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LearnLessonActivity1 extends BaseHeaderActivity {

    private ImageView ivPreviousSection;

    private ImageView ivNextSection;

    private ImageView ivAddComment;  //写评论

    private ImageView ivAddNote; //写笔记

    private List<TLesson1> lessonList;

    private int currentPage = 0;

    private Fragment currentFragment;

    private TLesson1 currentLesson;

    private TCourse1 tCourse;

    private BizDataAsyncTask<Void> updateStudyTimeTask;

    /**
     * A message's what value is the lesson id, and each message triggers a report for that lesson.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            updateStudyTime(msg.what + "");

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_lesson);
        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        initLearnLessonView();
        initLearnLessonData();
        setupEvents();
    }

    private void initLearnLessonData() {
        Intent i = getIntent();
        tCourse = (TCourse1) i.getSerializableExtra("tcourse");
        currentLesson = (TLesson1) i.getSerializableExtra("tlesson");
        fillterLessonList();
        // An empty filtered list ends the screen early, before any lesson or fragment is set up.
        if (lessonList.size() == 0) {
            App.Logger.t(this, R.string.empty_lesson);
            finish();
            return;
        }
        if (currentLesson == null) {
            // Joined courses resume at the lesson whose id matches the last-studied id; if none
            // matches, the first lesson stays selected.
            if (tCourse.hasJoined()) {
                currentLesson = lessonList.get(0);
                for (TLesson1 lesson : lessonList) {
                    if (lesson.getId().equals(tCourse.getLastStudyId())) {
                        currentLesson = lesson;
                    }
                }
            } else {
                currentLesson = lessonList.get(0);
            }
        }

        switchLesson(currentLesson);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        showDownloadDialog();
    }

    public void showDownloadDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 下载
                        // Builds the download URL by appending the lesson key as the sk query
                        // parameter to the configured root.
                        String fileUrl = AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" +
                                currentLesson.getKey();
                        LessonFileUtil.openLessonFile(LearnLessonActivity1.this, fileUrl,
                                currentLesson);
                        break;
                }
            }
        };

        // The option list becomes the array passed to setItems; its index 0 is the download entry
        // handled by case 0.
        List<String> optionList = new ArrayList<String>();
        optionList.add(getString(R.string.download));

        String[] optionArray = new String[optionList.size()];
        for (int i = 0; i < optionList.size(); ++i) {
            optionArray[i] = optionList.get(i);
        }

        b.setItems(optionArray, lis);
        b.create().show();
    }


    private void initLearnLessonView() {
        ivPreviousSection = (ImageView) findViewById(R.id.iv_previous_section);
        ivNextSection = (ImageView) findViewById(R.id.iv_next_section);
        ivAddComment = (ImageView) findViewById(R.id.iv_add_comment);
        ivAddNote = (ImageView) findViewById(R.id.iv_add_note);
    }

    private void setupEvents() {
        ivPreviousSection.setOnClickListener(this);
        ivNextSection.setOnClickListener(this);
        ivAddComment.setOnClickListener(this);
        ivAddNote.setOnClickListener(this);
    }

    public void fillterLessonList() {
        lessonList = new ArrayList<TLesson1>(tCourse.getLessonList());
        Iterator<TLesson1> it = lessonList.iterator();
        while (it.hasNext()) {
            TLesson1 lesson = it.next();
            // Keeps only item type 2, which the screen treats as courseware.
            if (lesson.getItemType() != 2) { // 只显示课件
                it.remove();
            }
        }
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
                if (currentPage < lessonList.size() - 1) {
                    switchLesson(lessonList.get(currentPage + 1));
                }
                break;
            case R.id.iv_add_comment : // 写评论
                Intent i = new Intent(this, AddCommentActivity.class);
                i.putExtra("tcourse", tCourse);
                i.putExtra("tlesson_id", currentLesson.getId());
                startActivity(i);

                break;
            case R.id.iv_add_note : // 写笔记
                Intent ii = new Intent(this, NoteListActivity.class);
                ii.putExtra("tcourse", tCourse);
                ii.putExtra("tlesson", currentLesson);
                startActivity(ii);
                break;
        }
    }

    private void switchLesson(TLesson1 tLesson) {
        setHeaderCenterTextStr(tLesson.getTitle());
        // For a lesson absent from the list, indexOf gives -1, which disables previous and lets
        // next open the first lesson.
        int index = lessonList.indexOf(tLesson);
        ivPreviousSection.setEnabled(index > 0);
        ivNextSection.setEnabled(index < lessonList.size() - 1);
        currentPage = index;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }

        BaseLearnLessonFragment fragment;
        // Modes 1, 2 and 3 pick the video, web and image fragments; any other value gets the
        // download-only fragment.
        if (tLesson.getBrowseMode() == 1) { // 视频
            fragment = new VideoLessonFragment();
        } else if (tLesson.getBrowseMode() == 2) { // web
            fragment = new WebLessonFragment();
        } else if (tLesson.getBrowseMode() == 3) { // 图片
            fragment = new ImageLessonFragment();
        } else { // 文件
            fragment = new UnKnownLessonFragment();
        }

        // The fragment receives the lesson and course before it is added, so its setup can read
        // them.
        fragment.setLesson(tLesson);
        fragment.setCourse(tCourse);
        currentFragment = fragment;
        currentLesson = tLesson;
        transaction.add(R.id.fl_learn_lesson_container, fragment);
        transaction.commit();
    }

    private void updateStudyTime(final String lesstonId) {
        updateStudyTimeTask = new BizDataAsyncTask<Void>(true) {

            @Override
            protected void onExecuteSucceeded(Void result) {

            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Reports time for this lesson and course inside the background step.
                TeachingBiz1.upTime(lesstonId, tCourse.getId());
                try {
                    // Schedules the next report in 60 000 ms, with the lesson id as the message's
                    // what. An id that is not a decimal int throws here; the exception is
                    // swallowed and the chain stops.
                    handler.sendEmptyMessageDelayed(Integer.valueOf(lesstonId), 60 * 1000);
                } catch (Exception e) {
                }
                return null;
            }
        };
        updateStudyTimeTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending report request and the next scheduled report when the screen goes
        // away.
        if (updateStudyTimeTask != null) {
            updateStudyTimeTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
