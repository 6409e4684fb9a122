/*
 * Loads a lesson's details in the background as soon as the activity is created, moving the
 * loading view to loading and then to error or hidden. setLesson and setCourse must be called
 * before onActivityCreated, because the load reads both ids at once. A load that fetches the
 * lesson posts an AddSpaceEvent1 and schedules a message on the LearnLessonActivity1 handler keyed
 * by the lesson id; onPause removes that message and onResume resends it. Subclasses supply the
 * loading view, build their views, then use the loaded data.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.content.Context;
import android.os.Bundle;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TSpace1;

import de.greenrobot.event.EventBus;

public abstract class BaseLearnLessonFragment extends BaseFragment {

  protected Context getAc;
  protected TLesson1 lesson;
  protected TCourse1 course;
  protected LoadingView promptView;
  protected boolean isPollingPaused;

  private BizDataAsyncTask<Void> getLessonDetailTask;


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getAc = getContext();
    promptView = getPromptView();
    // Retry on the loading view reruns the whole load, posting the event and scheduling the
    // message again.
    promptView.setOnReloadListener(new OnReloadListener() {
      @Override
      public void onReload() {
        getLessonDetail();
      }
    });
    // initViewAndData runs first so subclass views exist before any load callback fires.
    initViewAndData();
    getLessonDetail();

  }

  private void getLessonDetail() {
    getLessonDetailTask = new BizDataAsyncTask<Void>(getAct().getSimpleLoadingView()) {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        promptView.showForLoading();
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
          promptView.showForError();
        } else {
          promptView.hide();
        }
      }

      @Override
      protected Void doExecute() throws ZYException, BizFailure {
        TLesson1 tLesson ;

        // 获取lesson数据
         tLesson = TeachingBiz1.getFile(lesson.getId(),course.getId());
        // Only the key from the fetched lesson is copied onto the lesson object this fragment
        // already holds.
        lesson.setKey(tLesson.getKey());

          // Errors from here on don't fail the task; whether the load succeeded rests on the fetch
          // above.
          try {
            TeachingBiz1.upTime(lesson.getId(),course.getId());

            TSpace1 tSpace = new TSpace1(course.getId(),course.getName(),"course",0,true);
            AddSpaceEvent1 event = new AddSpaceEvent1(tSpace,lesson);
            // After posting, a message whose what code is the lesson id parsed as an int (id "42"
            // gives 42) is scheduled on the activity handler 10000 ms later.
            EventBus.getDefault().post(event);
            ((LearnLessonActivity1) getAct()).handler.sendEmptyMessageDelayed(Integer.valueOf(lesson.getId()),10000);
          } catch (Exception e) {

          }

        return null;
      }

      @Override
      protected void onExecuteSucceeded(Void result) {
        onPostPrepareLessonData();
      }
    };
    getLessonDetailTask.execute();
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // The message is resent at once only if onPause ran before, so the first resume after
      // creation adds nothing beyond what the load schedules.
      if (isPollingPaused) {
        ((LearnLessonActivity1) getAct()).handler.sendEmptyMessage(Integer.valueOf(lesson.getId()));
      }
      isPollingPaused = false;
    } catch (Exception e) {
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Removing by lesson id drops the pending message while paused; the flag set next tells
    // onResume to send it again.
    try {
      ((LearnLessonActivity1) getAct()).handler.removeMessages(Integer.valueOf(lesson.getId()));
    } catch (Exception e) {
    }
    isPollingPaused = true;
  }

  public void setLesson(TLesson1 lesson) {
    this.lesson = lesson;
  }

  public void setCourse(TCourse1 course) {
    this.course = course;
  }

  @Override
  public void onDestroy() {
    if (getLessonDetailTask != null) {
      getLessonDetailTask.cancel(true);
    }
    super.onDestroy();
  }

  protected abstract LoadingView getPromptView();

  protected abstract void initViewAndData();

  /**
   * Called from onExecuteSucceeded, after the lesson key has been copied.
   */
  protected abstract void onPostPrepareLessonData();

}
