/*
 * Shows one course's space: its cover, a start or continue learning action, and four tabs backed
 * by child fragments. The course id comes from the "tspace" argument. A background task then loads
 * the course info and its lessons into tCourse. The first load checks the lesson tab, and the
 * RadioGroup listener creates each tab fragment the first time it is picked. Later tab switches
 * hide and show cached fragments, and each fragment is given the current tCourse and the
 * RadioGroup. An AddSpaceEvent1 for this course marks it as studied and pushes the changed course
 * to every tab already created.
 */
package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.immc.ui.teaching.model.CourseTab1;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TSpace1;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;

public class CourseSpaceFragment extends BaseTeachingChannelFragment implements View.OnClickListener {

    private TCourse1 tCourse;
    private LinearLayout llAction;
    private ImageView ivAction;

    private ImageView ivTeahingCourseMsg;

    private TextView tvAction;
    private LoadingView promptView;
    private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;
    private ImageView ivCourseCover;

    /**
     * 0 means no tab has been shown yet; otherwise it holds the checked radio button id.
     */
    private int currentTabId;
    /**
     * Maps each radio button id to the fragment class for that tab.
     */
    private HashMap<Integer, CourseTab1> courseTabsCache;
    /**
     * Tab fragments already created, keyed by radio button id, so switching back reuses them.
     */
    private HashMap<Integer, BaseCourseTabFragment1> tabFragmentCache = new HashMap<Integer, BaseCourseTabFragment1>();

    private RadioGroup rpTabs;
    private String courseId;


    @Override
    protected int getContentViewID() {
        return R.layout.fragment_course;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {

        // The fragment needs a serializable "tspace" argument. Its related id is the course id used
        // for every request and for all four tab descriptors.
        TSpace1 tSpace = (TSpace1) getArguments().getSerializable("tspace");
        courseId = tSpace.getRelbevanceId();
        ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
        ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
        ivTeahingCourseMsg.setOnClickListener(this);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {

            @Override
            public void onReload() {

                loadOrUpdateCourseData();
            }
        });
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        tvAction = (TextView) findViewById(R.id.tv_action);
        ivAction = (ImageView) findViewById(R.id.iv_action);

        courseTabsCache = new HashMap<Integer, CourseTab1>();


        // Keys are the radio button ids, so the listener can look up a descriptor by checkedId.
        courseTabsCache.put(R.id.rb_lesson, new CourseTab1(courseId,
                TabFragmentLesson1.class));
        courseTabsCache.put(R.id.rb_introduction, new CourseTab1(courseId,
                TabFragmentSummary.class));
        courseTabsCache.put(R.id.rb_comment, new CourseTab1(courseId,
                TabFragmentComment.class));
        courseTabsCache.put(R.id.rb_note, new CourseTab1(courseId,
                TabFragmentNote.class));

        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The child fragment manager keeps the tab fragments nested inside this fragment.
                FragmentManager fm = getChildFragmentManager();
                try {
                    FragmentTransaction ft = fm.beginTransaction();
                    View view = group.findViewById(checkedId);
                    int indexOfChild = group.indexOfChild(view);
                    // The action bar shows only while the checked button is the group's first
                    // child.
                    if (indexOfChild == 0) {

                        llAction.setVisibility(View.VISIBLE);
                    } else {

                        llAction.setVisibility(View.GONE);
                    }

                    // On the first selection there is no previous fragment to hide; the new one is
                    // created, given the course, cached and added.
                    if (currentTabId == 0) {

                        BaseCourseTabFragment1 currentTabFragment = (BaseCourseTabFragment1) courseTabsCache
                                .get(checkedId).getFragmentClass().newInstance();
                        setFragmentData(currentTabFragment);
                        tabFragmentCache.put(checkedId, currentTabFragment);
                        currentTabId = checkedId;
                        ft.add(R.id.ll_course_tabs_container, currentTabFragment);

                        ft.commitAllowingStateLoss();
                    } else {

                        // On later switches the previous tab is hidden. The target is created on
                        // its first visit, or reused and shown again.
                        BaseCourseTabFragment1 lastTabFragment = tabFragmentCache
                                .get(currentTabId);
                        BaseCourseTabFragment1 currentTabFragment = tabFragmentCache
                                .get(checkedId);

                        if (currentTabFragment == null) {

                            currentTabFragment = (BaseCourseTabFragment1) courseTabsCache.get(checkedId)
                                    .getFragmentClass().newInstance();
                            setFragmentData(currentTabFragment);
                            tabFragmentCache.put(checkedId, currentTabFragment);
                            ft.hide(lastTabFragment);
                            ft.add(R.id.ll_course_tabs_container,
                                    currentTabFragment);

                            ft.commitAllowingStateLoss();
                        } else {

                            // A reused fragment is given the current tCourse again before it is
                            // shown.
                            setFragmentData(currentTabFragment);
                            ft.hide(lastTabFragment);
                            ft.show(currentTabFragment);

                            ft.commitAllowingStateLoss();
                        }

                        currentTabId = checkedId;
                    }
                } catch (java.lang.InstantiationException e) {

                    App.Logger.e("CourseFragment", "", e);
                } catch (IllegalAccessException e) {

                    App.Logger.e("CourseFragment", "", e);
                }
            }
        });
        llAction.setOnClickListener(this);

        loadOrUpdateCourseData();
    }

    /**
     * Every tab fragment receives the loaded course and the RadioGroup before it is added or
     * shown.
     */
    private void setFragmentData(BaseCourseTabFragment1 currentTabFragment) {

        currentTabFragment.setCourse(tCourse);
        currentTabFragment.setRpTabs(rpTabs);
    }

    /**
     * isInit true selects the lesson tab, which fires the tab listener to create it. isInit false
     * instead pushes tCourse to every tab already created.
     */
    private void initOrUpdateView(boolean isInit) {

        LoadImageUtil.loadImage(getActivity(), tCourse.getImgUrl(),
                R.drawable.default_attach_image,
                R.drawable.default_attach_image, ivCourseCover);
        // The action bar's style and label follow whether the user has joined the course.
        if (!tCourse.hasJoined()) {

            llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
            ivAction.setVisibility(View.GONE);
            tvAction.setTextColor(getResources().getColor(R.color.cc2));
            tvAction.setText(R.string.begin_learning);

        } else {

            llAction.setBackgroundResource(R.drawable.course_action_learning);
            ivAction.setVisibility(View.VISIBLE);
            tvAction.setTextColor(Color.WHITE);
            tvAction.setText(getString(R.string.continue_learning));
        }

        if (isInit) {

            rpTabs.check(R.id.rb_lesson);
        } else {

            // Only tabs visited so far exist in the cache; the others get tCourse when they are
            // first created.
            for (Integer key : tabFragmentCache.keySet()) {

                BaseCourseTabFragment1 fragment = tabFragmentCache.get(key);
                if (fragment != null) {

                    fragment.updateCourseData(tCourse);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_action:

                // The course object itself goes under "tcourse".
                Intent i = new Intent(CourseSpaceFragment.this.getActivity(), LearnLessonActivity1.class);
                i.putExtra("tcourse", tCourse);
                startActivity(i);
                break;
            case R.id.iv_teahing_course_msg:
                // The message list opens only for a joined course; otherwise App.Logger.t is
                // called with no_learn_course_answer.
                if (tCourse.hasJoined()) {

                    Intent courseIntent = new Intent(getActivity(), TProblemListActivity.class);
                    courseIntent.putExtra("tcourse", tCourse);
                    getActivity().startActivity(courseIntent);
                } else {

                    App.Logger.t(getActivity(), R.string.no_learn_course_answer);
                }

                break;

            default:
                break;
        }
    }


    private void loadOrUpdateCourseData() {

        // No loading view is passed, so onPreExecute shows this fragment's own prompt instead.
        loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {

                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {

                try {

                    // Each load waits 700 ms before its requests. An interrupt is printed and the
                    // load goes on.
                    Thread.sleep(700);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                // Two requests in sequence: the course info, then all its lessons, which are
                // attached to the course. tCourse is replaced on the background thread.
                tCourse = TeachingBiz1.getCourseInfo(courseId);
                List<TLesson1> lessonList = TeachingBiz1
                        .getAllLessonsByCourseId(courseId);
                tCourse.setLessonList(lessonList);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                super.onPostExecute(result);


                // A false result shows the error prompt, whose reload listener runs this load
                // again.
                if (!result) {

                    promptView.showForError();
                } else {

                    promptView.hide();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {

                initOrUpdateView(true);
            }
        };

        loadOrUpdateCourseDataTask.execute();
    }


    @Override
    public void onDestroy() {

        // Cancels a load still running when the fragment is destroyed; null means no load was
        // started.
        if (loadOrUpdateCourseDataTask != null) {

            loadOrUpdateCourseDataTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddSpaceEvent(AddSpaceEvent1 event) {

        App.Logger.e("sdfsdfsdf", "sdfsd");
        TSpace1 tSpace = event.gettSpace();
        // Acts only once a course is loaded and only when the event's space refers to this course.
        if (tCourse != null
                && tCourse.getId().equals(tSpace.getRelbevanceId())) {

            // Marks the course as studied with the event's lesson as the last studied. The
            // non-initial update then restyles the action bar and refreshes the created tabs.
            tCourse.setIsStudy(1);
            tCourse.setLastStudyId(event.gettLesson().getId());
            initOrUpdateView(false);
        }
    }

    /**
     * Returning true asks the base fragment to register with EventBus, which onAddSpaceEvent
     * depends on.
     */
    @Override
    protected boolean needRegisterEventBus() {

        return true;
    }
}
