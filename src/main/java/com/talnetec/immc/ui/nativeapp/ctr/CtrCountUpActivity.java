/*
 * Builds an attendance tally for one course from its roll-call history. init reads the Course
 * extra, fills the header and calls countUp. The countUp task fetches the history list, then each
 * roll call's students, and adds up present and absent counts for every student. On success it
 * shows the number of roll calls and one row per student. Any error, failure, missing network or
 * timeout puts the loading view in its error state, and its reload listener reruns countUp.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.model.CtrHistory;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程签到统计表
 */
public class CtrCountUpActivity extends BaseActivity {
	private Course course;
	private CtrLoadingView loadingView;
	private LinearLayout llContent;
	private TextView tvCtrCount;

	/** one student's tally over the course's roll calls */
	private static class StudentCount {
		String name;
		int attended;
		int absent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctr_count_up);
		llContentContainer.setBackgroundColor(0xF2FFFFFF);
		init();
	}

	private void init() {
		course = (Course) getIntent().getSerializableExtra("course");
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		tvCtrCount = (TextView) findViewById(R.id.tv_ctr_count);
		loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
		loadingView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				countUp();
			}
		});

		TextView tvCourseName = (TextView) findViewById(R.id.tv_course_name);
		TextView tvCourseDesc = (TextView) findViewById(R.id.tv_course_desc);
		tvCourseName.setText(course.getName());
		// Only type 0 courses show a description; for other types the line is removed along with
		// its space.
		if (course.getType() == 0) {
			tvCourseDesc.setText(course.getDescription());
		} else {
			tvCourseDesc.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		countUp();
	}

	/**
	 * Reads the course's roll-call history and each roll call's students, and counts for every
	 * student the times present (status 0) and absent (any other status).
	 */
	private void countUp() {
		new BizDataAsyncTask<List<StudentCount>>() {
			// Set while the result is built and read when it is shown, so the total on screen
			// always comes from the same run as the rows.
			private int ctrCount;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
			}

			@Override
			protected List<StudentCount> doExecute() throws ZYException, BizFailure {
				List<BaseModel> historyList = CtrBiz.getCtrHistory(course.getId(), course.getType());
				// Keyed by student id. LinkedHashMap keeps the order in which students were first
				// met, and that order becomes the row order.
				Map<String, StudentCount> counts = new LinkedHashMap<String, StudentCount>();
				for (BaseModel bm : historyList) {
					CtrHistory history = (CtrHistory) bm;
					// Each roll call costs one more request, identified by the course id plus that
					// roll call's time.
					for (BaseModel sm : CtrBiz.getCtrHistoryDetail(course.getId(), history.getCtrTime(),
							course.getType())) {
						Student student = (Student) sm;
						StudentCount count = counts.get(student.getId());
						if (count == null) {
							count = new StudentCount();
							count.name = student.getName();
							counts.put(student.getId(), count);
						}
						// For example, a student listed in two roll calls with statuses 0 and then
						// 2 ends with attended 1 and absent 1. A student left out of a roll call's
						// list gets neither count for it.
						if (student.getStatus() == 0) {
							count.attended++;
						} else {
							count.absent++;
						}
					}
				}
				// Counts every roll call, including any whose student list came back empty.
				ctrCount = historyList.size();
				return new ArrayList<StudentCount>(counts.values());
			}

			@Override
			protected void onExecuteSucceeded(List<StudentCount> result) {
				loadingView.hide();
				tvCtrCount.setText(getString(R.string.ctr_count_up_total, ctrCount));
				// Rows are cleared first so that a reload after a success does not add duplicate
				// rows.
				llContent.removeAllViews();
				for (StudentCount count : result) {
					View item = View.inflate(CtrCountUpActivity.this, R.layout.item_ctr_count_up, null);
					((TextView) item.findViewById(R.id.tv_name)).setText(count.name);
					((TextView) item.findViewById(R.id.tv_attended_count)).setText(String.valueOf(count.attended));
					((TextView) item.findViewById(R.id.tv_absent_count)).setText(String.valueOf(count.absent));
					llContent.addView(item);
				}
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
		// The base handler runs first; this override adds only the cancel button.
		super.onClick(v);
		if (v.getId() == R.id.btn_cancel) {
			back();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
		// The finishing screen slides down and out while the one beneath stays still.
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}
