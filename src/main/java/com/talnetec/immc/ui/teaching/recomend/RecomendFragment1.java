/*
 * Shows a vertical stack of recommended course cards, one for each TColumn1 returned by
 * TeachingBiz1.getRecomendCourse. Each card has a horizontal course list and a "more" link to
 * TopicCourseActivity1. A BizDataAsyncTask fetches the columns off the main thread after a 700 ms
 * pause, and on success the container is cleared and rebuilt. The first load and the error reload
 * show the loading view, while pull-down refresh reruns the task without it. Every run fetches
 * again, and there are no banners or teacher cards.
 */
package com.talnetec.immc.ui.teaching.recomend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.immc.ui.teaching.TopicCourseActivity1;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.model.TColumn1;
import com.talnetec.immc.ui.teaching.util.SpaceItemDecoration;
import com.talnetec.immc.ui.teaching.view.TeachingTopicCourseAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecomendFragment1 extends BaseTeachingChannelFragment {

    private LinearLayout llRecomendContainer;
    private LoadingView promptView;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Holds the latest run so onDestroy can cancel it; each retrieveRecomendDetail call replaces
     * it.
     */
    private BizDataAsyncTask<Void> retrieveRecomendDetailTask;

    /**
     * Created once and refilled in place: doExecute clears and fills it on the worker thread, and
     * onExecuteSucceeded reads it on the main thread.
     */
    private List<TColumn1> columns = new ArrayList<>();

    /**
     * The clicked header's tag carries its TColumn1. Only its key and name go to
     * TopicCourseActivity1, under "key" and "recomend_column_name".
     */
    private View.OnClickListener moreCourseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TColumn1 tColumn = (TColumn1) v.getTag();
            Intent i = new Intent(getContext(), TopicCourseActivity1.class);
            i.putExtra("key", tColumn.getKey());
            i.putExtra("recomend_column_name", tColumn.getName());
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
                // Reloading after an error passes false so the full loading view returns.
                retrieveRecomendDetail(false);
            }
        });
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                App.Logger.e("cccc", "ccccc");
                App.Logger.e("123123123123", "pullToRefreshScrollView.setOnRefreshListener");
                // Passes true because the pull header already shows progress.
                retrieveRecomendDetail(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
        // Lets the old cards keep scrolling while new data loads.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

        llRecomendContainer = (LinearLayout) findViewById(R.id.ll_recomend_container);
        // The first load uses the full loading view.
        retrieveRecomendDetail(false);
    }

    private void retrieveRecomendDetail(final boolean isPullToRefresh) {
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
                    // A fixed 700 ms pause before the request; an interrupt is only printed, and
                    // the fetch still runs.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The list is cleared before the fetch runs. If getRecomendCourse throws, columns
                // stays empty, the error view shows, and the old cards remain until a later run
                // succeeds.
                columns.clear();
                columns.addAll(TeachingBiz1.getRecomendCourse());

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a true result reaches the base handler; false shows the error view with its
                // reload action.
                if (result) {
                    super.onPostExecute(result);
                    promptView.hide();
                } else {
                    promptView.showForError();
                }

            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Ends the pull-header animation before the cards are rebuilt.
                pullToRefreshScrollView.onRefreshComplete();
                // 清空列表
                llRecomendContainer.removeAllViews();

                // One card per column, in the order the server returned them.
                for (TColumn1 tColumn : columns) {
                    showCourseCard(tColumn);
                }

            }
        };

        retrieveRecomendDetailTask.execute();
    }

    private void showCourseCard(TColumn1 tColumn) {
        // A null course list gives no card, while an empty list still gives a titled card with a
        // "more" link.
        if (tColumn.getCourse() != null) {
            View courseView = View.inflate(getActivity(), R.layout.recomend_course_card, null);

            RecyclerView rvTopicCourse = (RecyclerView) courseView.findViewById(R.id.rv_topic_course);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvTopicCourse.setLayoutManager(linearLayoutManager);
            // Puts 10 dp between course items, converted to pixels for the current density.
            rvTopicCourse.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(getActivity(), 10)));
            TeachingTopicCourseAdapter teachingTopicCourseAdapter = new TeachingTopicCourseAdapter(getActivity(), tColumn);
            rvTopicCourse.setAdapter(teachingTopicCourseAdapter);

            TextView tvRecomendCourse = (TextView) courseView.findViewById(R.id.tv_recomend_course);
            // The card title comes from the column's name, which is also what the "more" page
            // receives.
            tvRecomendCourse.setText(tColumn.getName());
            RelativeLayout rlRecomendCourseMore = (RelativeLayout) courseView.findViewById(R.id.rl_recomend_course);
            // The tag is how the shared moreCourseListener finds the clicked column.
            rlRecomendCourseMore.setTag(tColumn);
            rlRecomendCourseMore.setOnClickListener(moreCourseListener);
            llRecomendContainer.addView(courseView);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the last started run so its result does not rebuild views after the fragment is
        // destroyed.
        if (retrieveRecomendDetailTask != null) {
            retrieveRecomendDetailTask.cancel(true);
        }
        super.onDestroy();
    }
}
