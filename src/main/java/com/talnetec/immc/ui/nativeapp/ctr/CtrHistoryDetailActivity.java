/*
 * Shows one stored roll call: it reads the CtrHistory passed in the intent, writes its date and
 * kind in the header, then loads the students from the server on a background task and lists one
 * row per student. Each row keeps its Student as its tag. Tapping a row sends the opposite status
 * to the server, and the model and row text change only after that call succeeds. Any load failure
 * puts the loading view in its error state, and its reload runs the same fetch again. Leaving by
 * the cancel button or by back finishes with a slide-down animation.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.CtrHistory;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.List;

/**
 * 点名详情: the students of one roll call with their result (0 attended, 1 absent); tapping a
 * student turns the result over on the server.
 */
public class CtrHistoryDetailActivity extends BaseActivity {
	/**
	 * The roll call shown here, from the "ctr_history" extra. Its course id, time and course type
	 * key the fetch, and its course id, time and type key every status update, so a missing extra
	 * makes init fail.
	 */
	private CtrHistory history;
	private CtrLoadingView loadingView;
	private LinearLayout llContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctr_history_detail);
		llContentContainer.setBackgroundColor(0xF2FFFFFF);
		init();
	}

	private void init() {
		history = (CtrHistory) getIntent().getSerializableExtra("ctr_history");
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
		// A reload from the error state calls getDetail again. getDetail empties the list before
		// it adds rows, so a retry replaces rows instead of doubling them.
		loadingView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				getDetail();
			}
		});

		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		TextView tvType = (TextView) findViewById(R.id.tv_type);
		tvTime.setText(DatetimeUtil.toTimeString(history.getCtrTime(), "yyyy-MM-dd"));
		int type = history.getCtrType();
		// A type other than 0, 1 or 2 leaves the type text as the layout sets it.
		if (type == 0) {
			tvType.setText(R.string.random_ctr);
		} else if (type == 1) {
			tvType.setText(R.string.auto_ctr);
		} else if (type == 2) {
			tvType.setText(R.string.nfc_ctr);
		}

		// The activity itself is the listener, and onClick below reacts to this button's id.
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		getDetail();
	}

	/**
	 * Each call starts a new task. onPreExecute shows the loading state, and the four failure
	 * callbacks (exception, business failure, no network, timeout) each show the error state.
	 */
	private void getDetail() {
		new BizDataAsyncTask<List<BaseModel>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return CtrBiz.getCtrHistoryDetail(history.getCourseId(), history.getCtrTime(),
						history.getCourseType());
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				loadingView.hide();
				// Clearing first makes a reload rebuild the list from scratch.
				llContent.removeAllViews();
				for (BaseModel bm : result) {
					// The cast assumes every element is a Student, and any other BaseModel throws
					// ClassCastException.
					Student student = (Student) bm;
					View item = View.inflate(CtrHistoryDetailActivity.this,
							R.layout.item_ctr_history_student, null);
					// The tag lets the one shared click listener find the row's student and change
					// that same object's status.
					item.setTag(student);
					item.setOnClickListener(studentClickLis);
					llContent.addView(item);
					bindStudent(item, student);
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

	/**
	 * Status 0 shows attended, and any other value shows absent.
	 */
	private void bindStudent(View item, Student student) {
		((TextView) item.findViewById(R.id.tv_name)).setText(student.getName());
		((TextView) item.findViewById(R.id.tv_status)).setText(
				student.getStatus() == 0 ? R.string.ctr_attended : R.string.ctr_absent);
	}

	private View.OnClickListener studentClickLis = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Student student = (Student) v.getTag();
			// The value sent is the opposite of the current one: 0 becomes 1, and any other value
			// becomes 0. For example, a row shown absent with status 1 sends 0.
			final int status = student.getStatus() == 0 ? 1 : 0;
			new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					CtrBiz.updateOneCtrHistoryStatus(history.getCourseId(), history.getCtrTime(),
							student.getId(), status, history.getCtrType(), student.getName());
					return null;
				}

				@Override
				protected void onExecuteSucceeded(Void result) {
					// The model changes only after the server accepted the update, so a failed
					// call leaves the row's old text. v is the tapped row, so rebinding it updates
					// only that row.
					student.setStatus(status);
					bindStudent(v, student);
				}
			}.execute();
		}
	};

	@Override
	public void onClick(View v) {
		// The base class sees every click first, then the cancel button leaves.
		super.onClick(v);
		if (v.getId() == R.id.btn_cancel) {
			back();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back press goes through back() and uses the same exit animation
		// as the cancel button.
		back();
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}
