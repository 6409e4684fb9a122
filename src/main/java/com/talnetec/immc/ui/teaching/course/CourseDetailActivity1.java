/*
 * Shows one course's detail screen: a header, a cover image, a bottom action row and four tabs
 * switched by a RadioGroup. The course passed in the "tcourse" extra fills the title at once, then
 * a background task reloads the course and its lessons by id. On success the tab map is built and
 * the lesson tab is checked, which fires the tab listener that creates, caches and swaps tab
 * fragments. The tab map must exist before any tab is checked, because the listener reads it. An
 * event-bus handler marks the course as studied and passes the updated course to every cached
 * fragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent1;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.immc.ui.teaching.model.CourseTab1;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TSpace1;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CourseDetailActivity1 extends BaseHeaderActivity {

    /**
     * Bottom action row that opens the learning screen; hidden when the course has no lessons of
     * item type 2, and on any tab after the first.
     */
    private LinearLayout llAction;
    private ImageView ivAction;
    private TextView tvAction;
    private RadioGroup rpTabs;

    private ImageView ivCourseCover;
    private ImageView ivTeahingCourseMsg;
    private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;

    private LoadingView promptView;

    /**
     * Radio button id to tab descriptor; stays null until the first load succeeds, so the tab
     * listener must not run before then.
     */
    private HashMap<Integer, CourseTab1> courseTabsCache;
    /**
     * Radio button id to its fragment, filled lazily the first time each tab is checked, so each
     * tab gets one fragment instance.
     */
    private HashMap<Integer, BaseCourseTabFragment1> tabFragmentCache = new HashMap<>();
    /**
     * 0 means no fragment has been added yet; after that it holds the radio id of the fragment
     * currently shown.
     */
    private int currentTabId;

    /**
     * Replaced by the server copy inside the background task.
     */
    private TCourse1 tCourse;
    private String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcourse_detail);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // The "tcourse" extra is required; the id taken here is reused for every reload.
        tCourse = (TCourse1) getIntent().getSerializableExtra("tcourse");
        courseId = tCourse.getId();

        setHeaderCenterTextStr(tCourse.getName());

        ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
        ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
        ivTeahingCourseMsg.setOnClickListener(this);
        // Cover height is 26/75 of the screen width, multiplied before the integer division, e.g.
        // a 750 px wide screen gives 750 * 26 / 75 = 260 px.
        int height = App.getScreenWidth() * 26 / 75;
        ivCourseCover.setLayoutParams(new RelativeLayout.LayoutParams(
                App.getScreenWidth(), height));


        promptView = (LoadingView) findViewById(R.id.prompt_view);
        // Retry from the error prompt reruns the whole load.
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadOrUpdateCourseData();
            }
        });

        llAction = (LinearLayout) findViewById(R.id.ll_action);
        tvAction = (TextView) findViewById(R.id.tv_action);
        ivAction = (ImageView) findViewById(R.id.iv_action);

        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // The tab's position among the group's children, not its view id, decides
                    // whether the action row shows.
                    int index = group.indexOfChild(group.findViewById(checkedId));

                    if (index == 0) {
                        llAction.setVisibility(View.VISIBLE);
                    } else {
                        llAction.setVisibility(View.GONE);
                    }

                    // First tab ever shown: there is no previous fragment to hide.
                    if (currentTabId == 0) {
                        CourseTab1 tab = courseTabsCache.get(checkedId);
                        BaseCourseTabFragment1 fragment = (BaseCourseTabFragment1)
                                tab.getFragmentClass().newInstance();
                        fragment.setCourse(tCourse);
                        fragment.setRpTabs(rpTabs);
                        tabFragmentCache.put(checkedId, fragment);
                        currentTabId = checkedId;
                        ft.add(R.id.ll_course_tabs_container, fragment);
                        // This commit still goes through after the activity state is saved, at the
                        // cost of possibly losing this change on restore.
                        ft.commitAllowingStateLoss();
                    } else {
                        // lastFragment is the tab being left; it is hidden in both branches below.
                        BaseCourseTabFragment1 lastFragment = tabFragmentCache.get(currentTabId);
                        BaseCourseTabFragment1 fragment = tabFragmentCache.get(checkedId);
                        if (fragment == null) {
                            CourseTab1 tab = courseTabsCache.get(checkedId);
                            fragment = (BaseCourseTabFragment1)
                                    tab.getFragmentClass().newInstance();
                            fragment.setCourse(tCourse);
                            fragment.setRpTabs(rpTabs);
                            tabFragmentCache.put(checkedId, fragment);
                            ft.hide(lastFragment);
                            ft.add(R.id.ll_course_tabs_container, fragment);
                            ft.commitAllowingStateLoss();
                        } else {
                            // Hide and show keep an existing fragment and its state instead of
                            // rebuilding it.
                            ft.hide(lastFragment);
                            ft.show(fragment);
                            ft.commitAllowingStateLoss();
                        }
                        currentTabId = checkedId;
                    }

                } catch (InstantiationException e) {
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
     * Each entry binds a radio button id to the fragment class built for that tab; rebuilt after
     * every successful load.
     */
    private void initCourseTabsCache() {
        courseTabsCache = new HashMap<>();
        courseTabsCache.put(R.id.rb_lesson, new CourseTab1(courseId, TabFragmentLesson1.class));
        courseTabsCache.put(R.id.rb_introduction, new CourseTab1(courseId, TabFragmentSummary.class));
        courseTabsCache.put(R.id.rb_comment, new CourseTab1(courseId, TabFragmentComment.class));
        courseTabsCache.put(R.id.rb_note, new CourseTab1(courseId, TabFragmentNote.class));
    }

    private void initOrUpdateView(boolean isInit) {
        setHeaderCenterTextStr(tCourse.getName());
        LoadImageUtil.loadImage(this, tCourse.getImgUrl(), R.drawable.default_attach_image,
                R.drawable.default_attach_image, ivCourseCover);

        // The course's lesson list is copied so that dropping every entry whose item type isn't 2
        // leaves the course's own list untouched.
        List<TLesson1> lessons =
                new ArrayList<TLesson1>(tCourse.getLessonList());
        for (Iterator<TLesson1> it = lessons.iterator(); it.hasNext(); ) {
            TLesson1 lesson = it.next();
            if (lesson.getItemType() != 2) {
                it.remove();
            }
        }

        // With no type-2 lessons there is nothing to learn, so the action row is hidden.
        if (lessons.size() == 0) {
            llAction.setVisibility(View.GONE);

        } else {
            // A course the user hasn't joined offers "begin learning"; a joined one offers
            // "continue learning" with the icon shown.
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
        }


        // On first load, checking the lesson tab fires the tab listener, which adds the first
        // fragment.
        if (isInit) {
            rpTabs.check(R.id.rb_lesson);

        } else {
            // On updates the tabs are left as they are and only the fragments created so far
            // receive the new course.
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_action:
                // The learning screen gets the current course object, including any changes made
                // by the event handler.
                Intent i = new Intent(this, LearnLessonActivity1.class);
                i.putExtra("tcourse", tCourse);
                startActivity(i);
                break;

            case R.id.iv_teahing_course_msg:
                // The problem list opens only for joined courses; otherwise a message is shown
                // through App.Logger.t.
                if (tCourse.hasJoined()) {
                    Intent im = new Intent(this, TProblemListActivity.class);
                    im.putExtra("tcourse", tCourse);
                    startActivity(im);
                } else {
                    App.Logger.t(this, R.string.no_learn_course_answer);
                }
                break;
            default:
                break;
        }

    }

    private void loadOrUpdateCourseData() {
        loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>(true,
                getSimpleLoadingView()) {

            // Switches the prompt view to its loading state before the background work starts.
            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                try {
                    // Waits 700 ms before fetching; an interruption just ends the wait early.
                    Thread.sleep(700);
                } catch (InterruptedException e1) {
                }

                // The course is fetched first and its lessons after it, and the lesson list is
                // attached to the new course object.
                tCourse = TeachingBiz1.getCourseInfo(courseId);

                List<TLesson1> lessonList = TeachingBiz1.getAllLessonsByCourseId(courseId);
                tCourse.setLessonList(lessonList);

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A false result shows the error prompt, whose reload listener restarts this task.
                if (!result) {
                    promptView.showForError();
                } else {
                    promptView.hide();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                initCourseTabsCache();
                initOrUpdateView(true);
            }

        };

        loadOrUpdateCourseDataTask.execute();
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddSpaceEvent(AddSpaceEvent1 event) {
        TSpace1 tSpace = event.gettSpace();
        // Only events whose space relates to this course apply; the course is marked as studied,
        // its last lesson is set from the event, and the view refreshes without re-checking tabs.
        if (tCourse != null && tCourse.getId().equals(tSpace.getRelbevanceId())) {
            tCourse.setIsStudy(1);

            tCourse.setLastStudyId(event.gettLesson().getId());
            initOrUpdateView(false);
        }
    }


    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }


    @Override
    protected void onDestroy() {
        // Cancels a load still running, so it doesn't run its callbacks against a destroyed
        // screen.
        if (loadOrUpdateCourseDataTask != null) {
            loadOrUpdateCourseDataTask.cancel(true);
        }
        super.onDestroy();
    }

}
