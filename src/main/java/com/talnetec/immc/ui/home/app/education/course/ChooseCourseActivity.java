/*
 * Lists the elective courses for the outline passed in the intent, split into confirmed and
 * unconfirmed tabs and optionally sorted by credit or by registered-student count. onCreate wires
 * the views and starts loadCouseList, whose async task fills allList; order() then sorts allList
 * with the comparator, splits it into the two tab lists and copies the active tab into curList,
 * the list the adapter is bound to. The sort buttons change the shared order field that the
 * comparator reads, and the tab buttons only swap curList's contents. A reload can come from the
 * header button, the loading view's retry or an UpdateCourseEvent on the event bus.
 */
package com.talnetec.immc.ui.home.app.education.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.immc.ui.home.app.education.course.view.ChooseCourseAdapter;
import com.talnetec.immc.ui.home.app.education.event.UpdateCourseEvent;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourse;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourseOrder;
import com.talnetec.immc.ui.home.app.education.model.ElectiveOutLine;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseCourseActivity extends BaseHeaderActivity {
	private ImageView ivOrderCredit; // 学分排序
	private ImageView ivOrderElectivedCount; // 选课人数排序
	private ListView lvChooseCourse;
	private TextView tvAllCourse;
	private TextView tvElectivedCourse;

	/**
	 * Full server result; it is re-sorted in place by order() and is the only source for the two
	 * tab lists below.
	 */
	private List<BaseModel> allList = new ArrayList<BaseModel>();
	private List<BaseModel> electivedList = new ArrayList<BaseModel>();
	private List<BaseModel> electiveAbleList = new ArrayList<BaseModel>();
	/**
	 * Bound to the adapter once and only cleared and refilled afterwards, so the adapter always
	 * sees the current tab through the same list object.
	 */
	private List<BaseModel> curList = new ArrayList<BaseModel>();
	/**
	 * Non-null only while a load is running; the header refresh and the tab clicks use it as a
	 * busy flag.
	 */
	private BizDataAsyncTask<List<BaseModel>> loadCourseListTask;
	private ChooseCourseAdapter adapter;
	/**
	 * Null means no sort has been picked: the comparator then returns 0 for every pair, and
	 * Collections.sort is stable, so the server order is kept.
	 */
	private ElectiveCourseOrder order;
	private boolean isAll = true;
	private ElectiveOutLine outLine;
	/**
	 * Set on the first successful load; sort and tab clicks are ignored until then, which also
	 * guarantees that adapter exists when switchTab runs.
	 */
	private boolean dataHasInited;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_course);
		setHeaderRightTextRes(R.string.refresh);
		// doExecute dereferences outLine, so this extra must be present when the activity starts.
		outLine = (ElectiveOutLine) getIntent().getSerializableExtra("eletive_one_line");
		initViews();
		loadCouseList();
	}

	private void initViews() {
		tvAllCourse = (TextView) findViewById(R.id.tv_choosable_course);
		tvAllCourse.setSelected(true);
		tvElectivedCourse = (TextView) findViewById(R.id.tv_chose_course);
		ivOrderCredit = (ImageView) findViewById(R.id.iv_order_credit);
		ivOrderElectivedCount = (ImageView) findViewById(R.id.iv_order_electived_count);

		tvAllCourse.setOnClickListener(this);
		tvElectivedCourse.setOnClickListener(this);
		findViewById(R.id.ll_order_credit).setOnClickListener(this);
		findViewById(R.id.ll_order_electived_count).setOnClickListener(this);

		lvChooseCourse = (ListView) findViewById(R.id.lv_choose_course);
		loadingView = (LoadingView) findViewById(R.id.prompt_view);
		loadingView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				loadCouseList();
			}
		});
	}

	/**
	 * Each call builds a new task and overwrites the field, so the field tracks only the latest
	 * load.
	 */
	public void loadCouseList() {
		loadCourseListTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Clearing the field here, on success or failure, re-enables the header refresh
				// and tab switching.
				loadCourseListTask = null;
				if (!result) {
					loadingView.showForError();
				} else {
					loadingView.hide();
				}
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				dataHasInited = true;
				allList.clear();
				// The result replaces the old list entirely, and order() re-applies whatever sort
				// was last chosen.
				allList.addAll(result);
				order();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return ElectiveBiz.getCourseList(outLine.getCourseCategoryCode(), outLine.getPeriodId() + "");
			}
		};
		loadCourseListTask.execute();
	}

	@Override
	protected void onClickHeaderRight() {
		// A refresh is dropped while a load is still running.
		if (loadCourseListTask == null) {
			loadCouseList();
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Credit toggle: from no sort or from either count order it starts at CREDIT_DESC, and
			// after that it alternates, e.g. null → DESC → ASC → DESC.
			case R.id.ll_order_credit:
				if (dataHasInited) {
					if (order == null) {
						order = ElectiveCourseOrder.CREDIT_DESC;
					} else {
						if (order == ElectiveCourseOrder.CREDIT_DESC) {
							order = ElectiveCourseOrder.CREDIT_ASC;
						} else if (order == ElectiveCourseOrder.CREDIT_ASC) {
							order = ElectiveCourseOrder.CREDIT_DESC;
						} else {
							order = ElectiveCourseOrder.CREDIT_DESC;
						}
					}
					// The other icon is reset to its neutral state, since only one sort key is
					// active at a time.
					updateCreditImageViewState(order);
					updateElectivedCountImaegViewState(null);
					order();
				}
				break;
			case R.id.ll_order_electived_count:
				if (dataHasInited) {
					if (order == null) {
						order = ElectiveCourseOrder.ELECTIVED_COUNT_DESC;
					} else {
						if (order == ElectiveCourseOrder.ELECTIVED_COUNT_DESC) {
							order = ElectiveCourseOrder.ELECTIVED_COUNT_ASC;
						} else if (order == ElectiveCourseOrder.ELECTIVED_COUNT_ASC) {
							order = ElectiveCourseOrder.ELECTIVED_COUNT_DESC;
						} else {
							order = ElectiveCourseOrder.ELECTIVED_COUNT_DESC;
						}
					}
					updateCreditImageViewState(null);
					updateElectivedCountImaegViewState(order);
					order();
				}
				break;
			case R.id.tv_choosable_course:
				if (dataHasInited) {
					// Switches only if this tab isn't already active and no load is running.
					if (!tvAllCourse.isSelected() && loadCourseListTask == null) {
						tvAllCourse.setSelected(true);
						tvElectivedCourse.setSelected(false);
						switchTab(true);
					}
				}

				break;
			case R.id.tv_chose_course:
				if (dataHasInited) {
					if (!tvElectivedCourse.isSelected() && loadCourseListTask == null) {
						tvAllCourse.setSelected(false);
						tvElectivedCourse.setSelected(true);
						switchTab(false);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The icon shows three states through its flags: null gives enabled and not selected, ASC
	 * gives enabled and selected, DESC gives disabled and not selected.
	 */
	private void updateCreditImageViewState(ElectiveCourseOrder order) {
		if (order == null) {
			ivOrderCredit.setSelected(false);
			ivOrderCredit.setEnabled(true);
			return;
		}
		if (order == ElectiveCourseOrder.CREDIT_ASC) {
			ivOrderCredit.setEnabled(true);
			ivOrderCredit.setSelected(true);
		} else if (order == ElectiveCourseOrder.CREDIT_DESC) {
			ivOrderCredit.setEnabled(false);
			ivOrderCredit.setSelected(false);
		}
	}

	private void updateElectivedCountImaegViewState(ElectiveCourseOrder order) {
		if (order == null) {
			ivOrderElectivedCount.setSelected(false);
			ivOrderElectivedCount.setEnabled(true);
			return;
		}
		if (order == ElectiveCourseOrder.ELECTIVED_COUNT_ASC) {
			ivOrderElectivedCount.setEnabled(true);
			ivOrderElectivedCount.setSelected(true);
		} else if (order == ElectiveCourseOrder.ELECTIVED_COUNT_DESC) {
			ivOrderElectivedCount.setEnabled(false);
			ivOrderElectivedCount.setSelected(false);
		}
	}

	/**
	 * No re-sort happens here; the tab lists from the last order() call are reused, so they are
	 * already sorted.
	 */
	private void switchTab(boolean isAll) {
		this.isAll = isAll;
		curList.clear();
		if (isAll) {
			curList.addAll(electiveAbleList);
		} else {
			curList.addAll(electivedList);
		}
		adapter.notifyDataSetChanged();
	}

	private void order() {
		Collections.sort(allList, comparator);
		// The split walks the sorted allList, so both tab lists keep the sort order.
		genElectivedAndElectivAbleListCourseList();
		curList.clear();
		if (isAll) {
			curList.addAll(electiveAbleList);
		} else {
			curList.addAll(electivedList);
		}
		// The first successful load creates the adapter; later calls notify it and scroll back to
		// the top.
		if (adapter == null) {
			adapter = new ChooseCourseAdapter(curList, this);
			lvChooseCourse.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			lvChooseCourse.setSelection(0);
		}
	}

	/**
	 * Assumes every element is an ElectiveCourse. Descending orders swap the arguments, e.g. under
	 * CREDIT_DESC with credits 2.0 (lhs) and 3.5 (rhs), Float.compare(3.5, 2.0) is positive, so
	 * the 3.5 course comes first.
	 */
	private Comparator<BaseModel> comparator = new Comparator<BaseModel>() {

		@Override
		public int compare(BaseModel lhs, BaseModel rhs) {
			int result = 0;
			if (order != null) {
				ElectiveCourse l = (ElectiveCourse) lhs;
				ElectiveCourse r = (ElectiveCourse) rhs;
				switch (order) {
					case CREDIT_ASC: // 按选修学分升序
						result = Float.compare(l.getCreditsValue(), r.getCreditsValue());
						break;
					case CREDIT_DESC: // 按选修学分降序
						result = Float.compare(r.getCreditsValue(), l.getCreditsValue());
						break;
					case ELECTIVED_COUNT_ASC: // 按选修人数升序
						result = Float.compare(l.getRegStuCountValue(), r.getRegStuCountValue());
						break;
					case ELECTIVED_COUNT_DESC: // 按选修人数降序
						result = Float.compare(r.getRegStuCountValue(), l.getRegStuCountValue());
						break;
					default:
						break;
				}
			}
			return result;
		}

	};

	@Override
	protected int getHeaderViewRes() {
		return R.layout.base_choose_course_header;
	}


	/**
	 * Confirmed courses go to the elected tab, and all others to the choosable tab.
	 */
	private void genElectivedAndElectivAbleListCourseList() {
		electivedList.clear();
		electiveAbleList.clear();
		for (BaseModel b : allList) {
			ElectiveCourse ec = (ElectiveCourse) b;
			if (ec.isConfirmed()) {
				electivedList.add(b);
			} else {
				electiveAbleList.add(b);
			}
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	/**
	 * Runs on the main thread because the handler touches views and the adapter's lists.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void UpdateCourseEvent(UpdateCourseEvent event) {
		loadCouseList();
	}

}
