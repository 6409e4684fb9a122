/*
 * Shows the course list from which a course is chosen for a roll call. On creation the activity
 * reads the app_id extra and calls getCourseList. getCourseList shows the loading view, hides the
 * list, fetches that app's courses through CtrBiz and binds them to the list through
 * CourseAdapter. The error, failure, no-network and timeout callbacks all switch the loading view
 * to its error state, and its reload listener runs getCourseList again. Tapping a row opens
 * CtrModeActivity with that row's Course, while the cancel button and the back key both just
 * finish.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点名-->选课页面
 */
public class CourseActivity extends BaseActivity {
    private TextView tvEmptyView;
    private CtrLoadingView loadingView;
    private ListView lvCourse;
    /**
     * Each successful fetch replaces this list wholesale, and a new adapter is then built over it,
     * so the assignment must come before the adapter is created.
     */
    private List<BaseModel> courseList = new ArrayList<BaseModel>();
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        // Gives the inherited container a nearly opaque white background (alpha 0xF2) instead of
        // plain white.
        llContentContainer.setBackgroundColor(0xF2FFFFFF);

        appId = getIntent().getStringExtra("app_id");
        init();
    }

    private void init() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        lvCourse = (ListView) findViewById(R.id.lv_course);
        tvEmptyView = (TextView) findViewById(R.id.tv_emptey_view);
        loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
        loadingView.setOnReloadListener(new OnReloadListener() {

            @Override
            public void onReload() {
                getCourseList();
            }
        });

        getCourseList();
    }

    private void getCourseList() {
        new BizDataAsyncTask<List<BaseModel>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();

                // The list stays hidden while loading, so a previous list and its empty view don't
                // show behind the loading view.
                lvCourse.setVisibility(View.GONE);
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return CtrBiz.retrieveCourses(appId);
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                loadingView.hide();

                lvCourse.setVisibility(View.VISIBLE);
                // The empty view is attached only on success, so the empty text can show only
                // after a fetch that returned no courses, not during loading or after an error.
                lvCourse.setEmptyView(tvEmptyView);
                courseList = result;
                // Every success builds a new adapter rather than refreshing an existing one.
                lvCourse.setAdapter(new CourseAdapter(courseList, CourseActivity.this));
            }

            @Override
            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);

                loadingView.showForError();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);

                loadingView.showForError();
            }

            @Override
            protected void onNetworkNotAvailable() {
                super.onNetworkNotAvailable();

                loadingView.showForError();
            }

            @Override
            protected void onOperationTimeout() {
                super.onOperationTimeout();
                loadingView.showForError();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                back();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        finish();
    }

    private class CourseAdapter extends ZYAdapter {
        public CourseAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }

        @SuppressLint("ViewTag")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its holder under a resource-id tag key, so findViewById runs
            // only when a row is first inflated.
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(CourseActivity.this, R.layout.item_course, null);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_course_name);
                vh.tvDesc = (TextView) convertView.findViewById(R.id.tv_course_desc);
                convertView.setTag(R.string.convertview_viewholder_tag, vh);
            } else {
                vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
            }

            // Each list item is cast to Course, so any other BaseModel subclass in the result
            // would throw ClassCastException here.
            final Course course = (Course) baseModelList.get(position);
            vh.tvName.setText(course.getName());

            // Type 1 courses show no description. INVISIBLE rather than GONE keeps the row the
            // same height as other rows.
            if (course.getType() == 1) {
                vh.tvDesc.setVisibility(View.INVISIBLE);
            } else {
                vh.tvDesc.setVisibility(View.VISIBLE);
                //如果是今天的课程
                if (course.getDayOfWeek().equals(Course.getDayOfWeek(System.currentTimeMillis()))) {
                    // One day-of-week value comes from the course and the other is computed from
                    // the current time. When they are equal, the course falls on today and gets
                    // the highlighted description.
                    vh.tvDesc.setText(course.getDescriptionWithHeightLightStyle());
                } else {
                    vh.tvDesc.setText(course.getDescription());
                }
            }


            // The course is stored under a second tag key so that the one shared clickLis can tell
            // which row was tapped. It is reset on every bind because a recycled row may now show
            // a different course.
            convertView.setTag(R.string.convertview_clicklistener_tag, course);
            convertView.setOnClickListener(clickLis);

            return convertView;
        }

        private View.OnClickListener clickLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Course course = (Course) v.getTag(R.string.convertview_clicklistener_tag);
                Intent i = new Intent(CourseActivity.this, CtrModeActivity.class);
                i.putExtra("course", course);
                startActivity(i);
                // The new screen slides up from the bottom while this one stays still.
                overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
            }
        };

        private class ViewHolder {
            TextView tvName;
            TextView tvDesc;
        }
    }
}
