/*
 * Card shown inside a course message that decides what happens when it is tapped. A native card
 * whose target is "lesson" loads the course's lessons in a BizDataAsyncTask, picks the one whose
 * id is the number in relevancy, and opens LearnLessonActivity with the course id and with the
 * lesson and the lesson list as Gson JSON. A non-native card opens WebActivity with relevancy as
 * the URL. An unknown native target shows a message asking the user to update the app.
 */
package com.talnetec.immc.ui.teaching.model;

import android.content.Context;
import android.content.Intent;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.immc.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程消息中的通用卡片
 */
public class TCourseMessageCommonCard extends TCourseMessageBaseCard {
    private static final String NT_LESSON = "lesson";
    /**
     * Native targets this class can open. A new target needs an entry here and a branch in
     * onClickCard; otherwise taps on it fall into the update-app message.
     */
    private static final List<String> NATIVE_TARGET_LIST;

    static {
        NATIVE_TARGET_LIST = new ArrayList<>();
        NATIVE_TARGET_LIST.add(NT_LESSON);
    }

    private int isNative;

    /**
     * TCourseMessageCommonCard依据此属性值决定
     * 点击本卡片时页面的跳转目标,
     * 有lesson等值
     */
    private String nativeTarget;

    /**
     * Holds a web URL for non-native cards and a decimal lesson id for the lesson target.
     */
    private String relevancy;

    public boolean isNative() {
        return isNative == 1;
    }

    public void setNative(boolean isNative) {
        this.isNative = isNative ? 1 : 0;
    }

    public String getNativeTarget() {
        return nativeTarget;
    }

    public void setNativeTarget(String nativeTarget) {
        this.nativeTarget = nativeTarget;
    }

    public String getRelevancy() {
        return relevancy;
    }

    public void setRelevancy(String relevancy) {
        this.relevancy = relevancy;
    }

    @Override
    public void onClickCard(Context context, long courseId) {
        if (isNative()) {
            // contains returns false for a null nativeTarget, so null also reaches the update-app
            // message, and the equals call below never runs on null.
            if (!NATIVE_TARGET_LIST.contains(nativeTarget)) {
                App.Logger.t(context, R.string.can_not_show_detail_please_update_app);
                return;
            } else if (nativeTarget.equals(NT_LESSON)) {
                // The loading view is taken only from a BaseActivity context; any other Context
                // passes null.
                getLessonList(context, courseId,
                        (context instanceof BaseActivity) ?
                                ((BaseActivity) context).getSimpleLoadingView() : null);
            }
        } else {
            // native为0时，relevancy字段保存web地址
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", relevancy);
            context.startActivity(intent);
        }
    }

    private void getLessonList(final Context context, final long courseId,
                               SimpleLoadingView loadingView) {
        new BizDataAsyncTask<TLessonsResult>(loadingView) {
            @Override
            protected TLessonsResult doExecute() throws ZYException,
                    BizFailure {
                return TeachingBiz.getLessonsByCourseId(courseId);
            }

            @Override
            protected void onExecuteSucceeded(TLessonsResult tLessonsResult) {
                List<TLesson> lessonList = tLessonsResult.getLessons();
                // A null or empty lesson list ends with the lesson_not_exist message and no
                // navigation.
                if (lessonList == null || lessonList.size() == 0) {
                    App.Logger.t(context, R.string.lesson_not_exist);
                    return;
                }

                TLesson currentLesson = null;
                // relevancy must parse as a long, otherwise Long.parseLong throws
                // NumberFormatException. For example, "42" selects the lesson whose getId() is 42.
                long currentLessonId = Long.parseLong(relevancy);
                for (TLesson lesson : lessonList) {
                    if (lesson.getId() == currentLessonId) {
                        currentLesson = lesson;
                        break;
                    }
                }

                if (currentLesson == null) {
                    App.Logger.t(context, R.string.lesson_not_exist);
                    return;
                }

                Gson gson = new GsonBuilder().create();

                Intent intent = new Intent(context,
                        LearnLessonActivity.class);
                // The extras are tcourse_id as a long, plus tlesson_json and tlesson_list_json as
                // Gson JSON strings, so the receiving screen gets the lesson and its list as text
                // to decode.
                intent.putExtra("tcourse_id",
                        courseId);
                intent.putExtra("tlesson_json",
                        gson.toJson(currentLesson));
                intent.putExtra(
                        "tlesson_list_json",
                        gson.toJson(lessonList));
                context.startActivity(intent);
            }
        }.execute();
    }
}
