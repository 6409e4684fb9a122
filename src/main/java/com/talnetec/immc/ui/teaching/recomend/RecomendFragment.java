/*
 * Builds the recommendation screen: a banner carousel above a vertical stack of column cards, each
 * card showing either a horizontal course list or a teacher list. A BizDataAsyncTask loads the
 * banners, the column list and each column's courses or teachers off the main thread, then
 * onExecuteSucceeded clears the container and rebuilds every card in column order. The first load
 * and the error reload cover the screen with the loading view, while pull-down refresh reruns the
 * same task without it. The request flags survive between runs, so after the first success the
 * banner and column lists are reused and only each column's courses and teachers are fetched
 * again. A followed-teacher event triggers a refresh when that teacher is on screen.
 */
package com.talnetec.immc.ui.teaching.recomend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.UnScrollableListView;
import cn.ixvaren.android.view.banner.FlyBanner;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.android.view.banner.adapter.impl.FlyBannerAdapter;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.immc.ui.teaching.TopicCourseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.event.ChangeFollowedTeacherStateEvent;
import com.talnetec.immc.ui.teaching.model.TBanner;
import com.talnetec.immc.ui.teaching.model.TColumn;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.util.SpaceItemDecoration;
import com.talnetec.immc.ui.teaching.view.TeachingRecomendCourseAdapter;
import com.talnetec.immc.ui.teaching.view.TeachingRecomendTeacherAdapter;
import com.talnetec.immc.util.AdminFilter;
import com.talnetec.immc.util.ui.WebActivity;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class RecomendFragment extends BaseTeachingChannelFragment {

    private FlyBanner fbTeachingCycleHeadline;
    private LinearLayout llRecomendContainer;
    private LoadingView promptView;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Holds the most recent run so onDestroy can cancel it; each retrieveRecomendDetail call
     * replaces it.
     */
    private BizDataAsyncTask<Void> retrieveRecomendDetailTask;

    // 请求状态
    private boolean requestTBannerState = false;
    /**
     * Once set to true, later runs skip getColumnList and refill the same TColumn objects. A throw
     * from the fetch leaves the flag false, so the next run tries again.
     */
    private boolean requestTColumnState = false;
    private boolean requestTCourseState = false;
    private boolean requestTUserState = false;

    /**
     * Written on the worker thread in doExecute and read on the main thread by onExecuteSucceeded
     * and banner clicks; a carousel position indexes straight into this list.
     */
    private List<TBanner> banners;
    /**
     * Stays null until the first column fetch returns; onChangeFolledTeacherState relies on that
     * null to ignore events that arrive too early.
     */
    private List<TColumn> columns;

    /**
     * Shared by every course card: the clicked view's tag carries its TColumn, which is passed to
     * TopicCourseActivity as JSON under "tcolumn_json".
     */
    private View.OnClickListener moreCourseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Gson gson = new GsonBuilder().create();
            TColumn tColumn = (TColumn) v.getTag();
            Intent i = new Intent(getActivity(), TopicCourseActivity.class);
            i.putExtra("tcolumn_json", gson.toJson(tColumn));
            getActivity().startActivity(i);
        }
    };

    /**
     * Shared by every teacher card; RecomendTeacherActivity parses the "tcolumn_json" extra back
     * into a TColumn to set its title and list.
     */
    private View.OnClickListener moreTeacherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Gson gson = new GsonBuilder().create();
            TColumn tColumn = (TColumn) v.getTag();
            Intent i = new Intent(getActivity(), RecomendTeacherActivity.class);
            i.putExtra("tcolumn_json", gson.toJson(tColumn));
            getActivity().startActivity(i);
        }
    };

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_recomend;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // After an error, reloading passes false so the full loading view shows again.
                retrieveRecomendDetail(false);
            }
        });
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                App.Logger.e("cccc", "ccccc");
                App.Logger.e("123123123123", "pullToRefreshScrollView.setOnRefreshListener");
                // Passes true so the loading view stays hidden, because the pull header already
                // shows progress.
                retrieveRecomendDetail(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
        // Lets the user keep scrolling the old cards while the new data loads.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

        fbTeachingCycleHeadline = (FlyBanner) findViewById(R.id.fb_teaching_cycle_headerline);
        // The banner height is fixed at 34/75 of the screen width using integer math: a 1080 px
        // wide screen gives 1080*34/75 = 489 px, so the banner keeps the same shape on every
        // screen.
        fbTeachingCycleHeadline.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, App.getScreenWidth() * 34 / 75));

        llRecomendContainer = (LinearLayout) findViewById(R.id.ll_recomend_container);
        // Starts the first load with the full loading view.
        retrieveRecomendDetail(false);
    }

    private void retrieveRecomendDetail(final boolean isPullToRefresh) {
        // Each call builds a new task. A run still in progress is neither waited for nor cancelled
        // here, and only the newest task is reachable from onDestroy.
        retrieveRecomendDetailTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                // 使用下拉刷新的时候，不显示loading
                if (!isPullToRefresh) {
                    promptView.showForLoading();
                }
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {

                try {
                    // A fixed 700 ms pause on the worker thread before any request; an interrupt
                    // is only printed, and loading continues.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The banner list is fetched only until the first fetch succeeds; later refreshes
                // show the same banners.
                if (!requestTBannerState) {
                    // 请求轮播
                    banners = TeachingBiz.getBannerList();
                    requestTBannerState = true;
                }

                if (!requestTColumnState) {
                    // 获取栏目列表
                    columns = TeachingBiz.getColumnList();
                    requestTColumnState = true;
                }

                App.Logger.e("12312312312323", String.valueOf(columns.size()));
                // Each column is filled in place according to its type; columns of any other type
                // get no data and later no card.
                for (TColumn tColumn : columns) {
                    if ("course".equals(tColumn.getType())) {
                        if (!requestTCourseState) {
                            // The course query uses the column's own category, order type and show
                            // count, so each course card can differ.
                            List<TCourse> courseList = TeachingBiz.getRecommendCourseList(tColumn.getCategoryId(), tColumn.getOrderType(), tColumn.getShowCount());
                            tColumn.setCourse(courseList);
                            requestTColumnState = true;
                        }
                    }

                    if ("teacher".equals(tColumn.getType())) {
                        if (!requestTUserState) {
                            // The teacher query uses only the column's show count, so every
                            // teacher column asks the server the same thing.
                            List<TUser> teacherList = TeachingBiz.getRecommendTeacherList(tColumn.getShowCount());
                            tColumn.setTeachers(teacherList);
                            requestTColumnState = true;
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    super.onPostExecute(result);
                    promptView.hide();
                } else {
                    promptView.showForError();
                }

            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Ends the pull-header animation; on a first load this is just a call on an idle
                // view.
                pullToRefreshScrollView.onRefreshComplete();
                // 清空列表
                llRecomendContainer.removeAllViews();
                // A null or empty banner list hides the carousel but leaves the column cards to be
                // built below.
                if (banners == null || banners.size() == 0) {
                    fbTeachingCycleHeadline.setVisibility(View.GONE);
                } else {
                    List<BaseFlyBannerAdaper.ImageInfo> infoList = new ArrayList<>();
                    for (int i = 0; i < banners.size(); i++) {
                        TBanner banner = banners.get(i);
                        // Each image is paired with its TBanner, in the same order as banners, so
                        // a click position maps back to the right banner.
                        infoList.add(new BaseFlyBannerAdaper.ImageInfo(
                                banner.getUrl(), null, banner));
                    }

                    if (infoList == null || infoList.size() == 0) {
                        return;
                    }

                    fbTeachingCycleHeadline.setup(new FlyBannerAdapter(getActivity(), infoList,
                            R.drawable.default_attach_image) {
                        @Override
                        protected void onItemClick(int position) {
                            // The position indexes banners directly; this works because infoList
                            // was built from banners in the same order.
                            TBanner banner = banners.get(position);
                            // The action "webview" opens params as a URL, and "course" treats
                            // params as a numeric course id. Any other action ignores the click,
                            // and a null action throws here.
                            if (banner.getAction().equals("webview")) {
                                Intent i = new Intent(getActivity(), WebActivity.class);
                                i.putExtra("url", banner.getParams());
                                startActivity(i);
                            } else if (banner.getAction().equals("course")) {
                                // 课程轮播
                                Intent i = new Intent(getActivity(), CourseDetailActivity1.class);
                                TCourse tCourse = new TCourse();
                                // Long.parseLong throws NumberFormatException when params is not a
                                // plain number, for example "12a".
                                tCourse.setId(Long.parseLong(banner.getParams()));
                                // The TCourse that holds only the id goes through JSON and comes
                                // back as a TCourse1. Fields with matching JSON names carry over,
                                // which gives CourseDetailActivity1 the TCourse1 extra it reads
                                // under "tcourse".
                                i.putExtra("tcourse", new GsonBuilder().create().fromJson(new GsonBuilder().create().toJson(tCourse), TCourse1.class));
                                startActivity(i);
                            }
                        }
                    });
                }

                // Cards are added in the server's column order; a column of another type adds
                // nothing.
                for (TColumn tColumn : columns) {
                    if ("course".equals(tColumn.getType())) {
                        // 栏目类型
                        showCourseCard(tColumn);
                    }

                    if ("teacher".equals(tColumn.getType())) {
                        showTeacherCard(tColumn);
                    }
                }

            }
        };

        retrieveRecomendDetailTask.execute();
    }

    private void showCourseCard(TColumn tColumn) {
        // A null course list adds no card, but an empty list still adds one with only its title
        // and "more" link.
        if (tColumn.getCourse() != null) {
            View courseView = View.inflate(getActivity(), R.layout.recomend_course_card, null);

            RecyclerView rvTopicCourse = (RecyclerView) courseView.findViewById(R.id.rv_topic_course);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvTopicCourse.setLayoutManager(linearLayoutManager);
            // Puts 10 dp between course items, converted to pixels for this screen's density.
            rvTopicCourse.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(getActivity(), 10)));
            rvTopicCourse.setAdapter(new TeachingRecomendCourseAdapter(getActivity(), tColumn));

            TextView tvRecomendCourse = (TextView) courseView.findViewById(R.id.tv_recomend_course);
            tvRecomendCourse.setText(tColumn.getTitle());
            RelativeLayout rlRecomendCourseMore = (RelativeLayout) courseView.findViewById(R.id.rl_recomend_course);
            // The tag is how the shared moreCourseListener knows which column was clicked.
            rlRecomendCourseMore.setTag(tColumn);
            rlRecomendCourseMore.setOnClickListener(moreCourseListener);
            llRecomendContainer.addView(courseView);
        }
    }

    private void showTeacherCard(TColumn tColumn) {
        // As with courses, only a null teacher list skips the card.
        if (tColumn.getTeachers() != null) {
            View teacherView = View.inflate(getActivity(), R.layout.recomend_teacher_card, null);

            // 过滤管理员账号
            UnScrollableListView lvRecomendTeacher = (UnScrollableListView) teacherView.findViewById(R.id.lv_recomend_teacher);
            TeachingRecomendTeacherAdapter teachingRecomendTeacherAdapter = new TeachingRecomendTeacherAdapter(getActivity());
            // AdminFilter decides which of the column's teachers are shown; the "more" page is
            // given the whole column.
            List<TUser> users = AdminFilter.getFilteredAdminTUsers(tColumn.getTeachers());
            teachingRecomendTeacherAdapter.setTeachers(users);
            lvRecomendTeacher.setAdapter(teachingRecomendTeacherAdapter);

            TextView tvRecomendTeacher = (TextView) teacherView.findViewById(R.id.tv_recomend_teacher);
            tvRecomendTeacher.setText(tColumn.getTitle());

            RelativeLayout rvRecomentTeacherMore = (RelativeLayout) teacherView.findViewById(R.id.rl_recomend_teacher);
            rvRecomentTeacherMore.setTag(tColumn);
            rvRecomentTeacherMore.setOnClickListener(moreTeacherListener);
            llRecomendContainer.addView(teacherView);
        }
    }

    @Override
    public void onDestroy() {
        // The task is null only if initViews never ran; cancelling keeps a late result from
        // touching views of a destroyed fragment.
        if (retrieveRecomendDetailTask != null) {
            retrieveRecomendDetailTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true asks the base fragment to register this instance on the event bus, which
        // onChangeFolledTeacherState needs in order to receive events.
        return true;
    }

    /**
     * When a followed teacher appears in any column, a refresh is triggered after 200 ms; the event
     * is ignored until columns have been loaded.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onChangeFolledTeacherState(ChangeFollowedTeacherStateEvent event) {
        // 更新推荐教师列表
        if (columns == null) {
            return;
        }
        for (TColumn tColumn : columns) {
            List<TUser> teachers = tColumn.getTeachers();
            if (teachers == null || teachers.size() == 0) {
                continue;
            }
            // contains depends on TUser.equals. A teacher listed in several columns posts one
            // delayed refresh for each of those columns.
            if (teachers.contains(event.gettUser())) {
                // The refresh is posted 200 ms later on the scroll view's message queue instead of
                // being started inside the event callback.
                pullToRefreshScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshScrollView.setRefreshingFromStart();
                    }
                }, 200);
            }
        }
    }
}
