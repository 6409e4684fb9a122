/*
 * Shows a semester timetable as a seven-column grid of course cells, plus a horizontal strip of
 * week thumbnails for choosing which week to view. On start it loads the school calendar and
 * course list from the local cache and database, or from the network when those are empty. It
 * groups courses by weekday into allCourseList, builds one WeekCell per week for the strip, and
 * renders the selected week. A second background task then refetches both from the network and
 * rebuilds everything. switchWeek is the single render path: it needs currentSchoolCalendar and
 * allCourseList set, and it updates currentSelectedWeekNum before anything that reads it.
 */
package com.talnetec.immc.ui.home.app.timetable;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TimeTableBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.TimeTableDao;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.timetable.model.Course;
import com.talnetec.immc.ui.home.app.timetable.model.CourseCell;
import com.talnetec.immc.ui.home.app.timetable.model.SchoolCalendar;
import com.talnetec.immc.ui.home.app.timetable.model.SchoolCalendarResult;
import com.talnetec.immc.ui.home.app.timetable.model.WeekCell;
import com.talnetec.immc.ui.home.app.timetable.util.TimeTableUtil;
import com.talnetec.immc.ui.home.app.timetable.util.view.CourseCellDetailView;
import com.talnetec.immc.ui.home.app.timetable.view.WeekAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The grid is drawn with absolute margins inside a RelativeLayout; each course cell's column and
 * row offsets come from cellWidth and cellHeight.
 */
@SuppressLint("SimpleDateFormat")
public class TimeTableActivity extends BaseActivity {
	public static final int MAX_LESSON_NUM = 12; // 总共有12节课

	/** view */
	private TextView tvCourseWeek, tvCourseYearTerm; // 第几周，学年、学期
	/**
	 * Its child 0 shows the month and children 1 to 7 show Monday to Sunday.
	 */
	private LinearLayout llLessonIndicatorContainer, // 课程节次指示器容器
			llDateIndicatorContainer, llCourseCellContainer;
	private RelativeLayout rlCourseCellContainer;
	private RecyclerView rvWeeks; // 周数据
	private WeekAdapter weeksAdapter;
	private ImageView ivCourseCellArrow;
	private CourseCellDetailView cellDetailView; // 课程点击后的详情框

	private Calendar calendar = Calendar.getInstance(); // 用来计算日期指示栏上的日期

	/** data */
	private List<WeekCell> weekcells = new ArrayList<>(); // 一个学期所有周数据
	/**
	 * Static, so the value is shared by every instance of this activity and stays set after one is
	 * finished.
	 */
	private static SchoolCalendar currentSchoolCalendar;
	/**
	 * currentWeekNum is derived from the calendar start date; currentSelectedWeekNum changes on
	 * each week switch and is read by the comparator and by the cell colour lookups.
	 */
	private int currentWeekNum, // 当前周数
			currentSelectedWeekNum; // 显示的是哪一周的数据，该周数是从1开始的，不是索引
	private int cellWidth, cellHeight; // 控制了课程单元格的宽度和高度
	/**
	 * Tracks whether the week strip is pulled open; the header-center click toggles it.
	 */
	private boolean isllContainerVisizble = false;

	/** 下面两个集合的下标都代表周几，从0开始，所以星期一为0，星期二为1，以此类推，即实际值减1 */
	// 所有课程集合, List<List<Course> > -> List<Course1, Course2 ...>
	// 外层集合代表天数，内层集合代表一天里的所有课程
	private List<List<Course>> allCourseList = new ArrayList<>();

	// 所有课程数据对应的单元格集合
	private List<List<CourseCell>> allCourseCellList = new ArrayList<>();

	// 课程优先级比较器，优先级高的放在显示在上面
	private Comparator<Course> courseComparator = new Comparator<Course>() {
		// Subtracting lhs's priority from rhs's sorts in descending priority, so the
		// highest-priority course for the displayed week comes first and becomes the head of its
		// cell.
		public int compare(Course lhs, Course rhs) {
			return TimeTableUtil.calculateCoursePriorityValue(rhs, currentSelectedWeekNum)
					- TimeTableUtil.calculateCoursePriorityValue(lhs, currentSelectedWeekNum);
		}
	};

	// 课程单元格点击监听器
	private View.OnClickListener onClickCourseCellLis = new View.OnClickListener() {
		// The tag is the CourseCell set when the cell view was inflated.
		@Override
		public void onClick(View v) {
			CourseCell cell = (CourseCell) v.getTag();
			cellDetailView.showCellDetailView(cell, currentSelectedWeekNum);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable);
		// Seven equal columns share the screen width left of the lesson labels, using integer
		// division. For example, (1080 - 60) / 7 = 145 px wide, and the height becomes 145 * 1.2 =
		// 174 px.
		cellWidth = (App.getScreenWidth() - getResources() // 计算课程单元格宽度
				.getDimensionPixelSize(R.dimen.timetable_left_label_width)) / 7;
		cellHeight = (int) (cellWidth * 1.2f); // 根据单元格宽度计算高度

		initView();
		// Must follow the size calculation, because the indicator rows use cellHeight so that they
		// line up with the course rows.
		initOrUpdateLessonIndicatorView();
		// Starts asynchronously; nothing week-dependent is drawn until it succeeds.
		loadTimeTableData();
	}

	private void initView() {
		findViewById(R.id.tv_course_cell_header_left).setOnClickListener(this);
		findViewById(R.id.ll_course_cell_header_center).setOnClickListener(this);
		findViewById(R.id.tv_course_cell_header_right).setOnClickListener(this);
		ivCourseCellArrow = (ImageView) findViewById(R.id.iv_course_cell_arrow);
		// Setting even a null listener makes the header clickable, so taps on its empty area are
		// consumed instead of reaching views underneath.
		findViewById(R.id.re_course_cell_header).setOnClickListener(null);
		tvCourseWeek = (TextView) findViewById(R.id.tv_course_week);
		tvCourseYearTerm = (TextView) findViewById(R.id.tv_course_year_term);
		// The detail view is added full-size over the container and is shown when a course cell is
		// tapped.
		cellDetailView = new CourseCellDetailView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		((FrameLayout) findViewById(R.id.fl_continer)).addView(cellDetailView, lp);

		llLessonIndicatorContainer = (LinearLayout) findViewById(R.id.ll_lesson); // 课程节次指示器容器
		llDateIndicatorContainer = (LinearLayout) findViewById(R.id.ll_timetable_date_indicator_container);
		rlCourseCellContainer = (RelativeLayout) findViewById(R.id.rl_course); // 课程表的容器
		rvWeeks = (RecyclerView) findViewById(R.id.rv_weeks);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvWeeks.setLayoutManager(linearLayoutManager);
		llCourseCellContainer = (LinearLayout) findViewById(R.id.ll_course_cell_container);
	}

	/**
	 * 初始化或更新单元格视图
	 */
	private void initOrUpdateCourseView() {
		int paddingTopAndBottom = DensityUtil.dip2px(this, 4f);
		int paddingLeftAndRight = DensityUtil.dip2px(this, 3f);

		initOrUpdateCourseCellData(); // 更新课程单元格数据集合

		// Clearing first keeps repeated week switches from stacking old cells under new ones.
		rlCourseCellContainer.removeAllViews(); // 清空原来的课程单元格
		for (int i = 0; i < allCourseCellList.size(); i++) {
			List<CourseCell> cellList = allCourseCellList.get(i);
			for (int j = 0; j < cellList.size(); j++) {
				CourseCell cell = cellList.get(j);
				View item = View.inflate(this, R.layout.item_timetable_course_cell, null);
				item.setTag(cell);
				TextView tvCell = (TextView) item.findViewById(R.id.tv_cell);
				tvCell.setText(cell.getCellName());
				item.setOnClickListener(onClickCourseCellLis);
				// Background and text colour depend on the displayed week, so the same cell looks
				// different in weeks where its course does not meet.
				tvCell.setBackgroundResource(cell.getCellBgRes(currentSelectedWeekNum)); // 设置背景
				tvCell.setTextColor(cell.getTextColor(currentSelectedWeekNum)); // 设置字体颜色
				tvCell.setPadding(paddingLeftAndRight, paddingTopAndBottom,
						paddingLeftAndRight, paddingTopAndBottom); // 设置padding
																			// 形成上下左右边距
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						cellWidth, (cell.getEndLesson() - cell.getStrtLesson() + 1)
						* cellHeight);
				// The column offset is the weekday index times the cell width; the row offset is
				// one row per lesson before the start. A cell for lessons 3 to 4 on Wednesday
				// (index 2) is 2 * cellHeight tall and sits 2 * cellWidth left and 2 * cellHeight
				// down.
				rlp.setMargins(cellWidth * i, (cell.getStrtLesson() - 1) * cellHeight, 0, 0);
				rlCourseCellContainer.addView(item, rlp);
			}
		}
	}


	/**
	 * 初始化 或 更新周数据
	 */
	private void initOrUpdateWeekCellData() {
		// The list is cleared and refilled in place because the adapter keeps this same list
		// instance.
		weekcells.clear();
		for (int i = 1; i <= currentSchoolCalendar.getWeeks(); i++) {
			weekcells.add(new WeekCell(i, buildWeekData(i)));
		}
		// The adapter is created only once. It opens on currentWeekNum, so that field must be
		// computed before the first call.
		if (weeksAdapter == null) {
			weeksAdapter = new WeekAdapter(this,weekcells,currentWeekNum,currentWeekNum);
			rvWeeks.setAdapter(weeksAdapter);
			weeksAdapter.setOnItemClickListener(new WeekAdapter.OnItemClickListener() {
				@Override
				public void itemClickLstener(View view, int position) {
					// Adapter positions start at 0 while week numbers start at 1, so position 0 is
					// week 1.
					weeksAdapter.setSelectedWeek(position+1);
					weeksAdapter.notifyDataSetChanged();
					switchWeek(position+1);
				}
			});
		}else{
			weeksAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 生成每周数据，每两节课一格，有课的位置为1
	 */
	private int[][] buildWeekData(int week) {
		// One row per weekday and one slot per pair of lessons; allCourseList must already hold
		// the seven weekday lists.
		int[][] weekData = new int[7][MAX_LESSON_NUM / 2];
		for (int i = 0; i < weekData.length; i++) {
			// j takes the values 0, 2, 4, 6 and 8. Each slot j/2 tests lessons j+1 and j+2; for
			// example, j=4 tests lessons 5 and 6 and marks slot 2.
			for (int j = 0; j < 10; j += 2) {
				for (Course course : allCourseList.get(i)) {
					if (course.isNeedLearnAtSelectedWeek(week)
							&& (course.isNeedlearnAtSelectedLesson(j+1)
									|| course.isNeedlearnAtSelectedLesson(j + 2))) {
						// One matching course is enough to mark the slot, so the loop stops
						// searching.
						weekData[i][j/2] = 1;
						break;
					}
				}
			}
		}
		return weekData;
	}


	/**
	 * 切换当前视图 所显示的周次数据
	 */
	private void switchWeek(int currentSelectedWeekNum) {
		// Set first because the header, the dates and the comparator used during cell building all
		// read this field.
		this.currentSelectedWeekNum = currentSelectedWeekNum;
		setHeaderText(currentSelectedWeekNum);
		updateDateIndicatorView();
		initOrUpdateCourseView();
	}

	/**
	 * 设置顶部文本
	 */
	private void setHeaderText(int currentSelectedWeekNum) {
		// Viewing another week marks both labels selected and swaps the year-term text for the
		// back-to-current-week prompt.
		if (currentWeekNum == currentSelectedWeekNum) {
			tvCourseWeek.setSelected(false);
			tvCourseYearTerm.setSelected(false);
			tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
			tvCourseWeek.setText(getString(R.string.course_week, currentSelectedWeekNum));
		} else {
			tvCourseWeek.setSelected(true);
			tvCourseYearTerm.setSelected(true);
			tvCourseYearTerm.setText(getString(R.string.course_back_current_week));
			tvCourseWeek.setText(getString(R.string.course_week, currentSelectedWeekNum));
		}
	}

	/**
	 * 初始化 或 更新 课程节次指示器，固定从1到12
	 */
	private void initOrUpdateLessonIndicatorView() {
		llLessonIndicatorContainer.removeAllViews();
		// The rows are fixed at 12 lessons regardless of the loaded data.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
		for (int i = 1; i <= MAX_LESSON_NUM; i++) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(i + "");
			llLessonIndicatorContainer.addView(tv, lp);
		}
	}

	/**
	 * 更新每日的日期显示
	 */
	private void updateDateIndicatorView() {
		// Weeks are counted from the class start date in 7-day steps. Week 3 starts 2 *
		// 604,800,000 ms after the start, and the int product is widened to long by the final
		// 1000L.
		long weekStartTime = currentSchoolCalendar.getClassStartDateValue()
				+ (currentSelectedWeekNum - 1) * 7 * 24 * 60 * 60 * 1000L;
		calendar.setTimeInMillis(weekStartTime);
		int month = calendar.get(Calendar.MONTH) + 1;
		// The month is taken from the first day of the week, so a week that crosses a month
		// boundary shows only its starting month.
		TextView tvMonth = (TextView) llDateIndicatorContainer.getChildAt(0);
		tvMonth.setText(month + "\n月");
		for (int i = 1; i <= 7; i++) {
			View item = llDateIndicatorContainer.getChildAt(i);
			TextView tvLabel = (TextView) item.findViewById(R.id.tv_label);
			TextView tvValue = (TextView) item.findViewById(R.id.tv_value);
			tvLabel.setText(TimeTableUtil.getWeekdayName(i)); // 设置星期标签
			long time = weekStartTime + (i - 1) * 86400000L;
			// Highlights the column for today's date, if it falls in the displayed week.
			item.setSelected(DatetimeUtil.isToday(time));
			calendar.setTimeInMillis(time);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			tvValue.setText(day + "日");
		}
	}

	/**
	 * 初始化或更新课程显示单元格集合数据， allCourseCellList
	 */
	private void initOrUpdateCourseCellData() {
		// Rebuilt from allCourseList on every render because grouping depends on priorities for
		// the displayed week.
		allCourseCellList.clear(); // 先清空
		for (List<Course> courseList : allCourseList) {
			allCourseCellList.add(genOneDayCourseCellData(courseList));
		}
	}

	/**
	 * 生成一天的课程单元格 数据集合
	 */
	private List<CourseCell> genOneDayCourseCellData(List<Course> oneDayCourseList) {
		List<CourseCell> cellList = new ArrayList<>(); // 用来存放一天内的多有课程单元格
		// 生成课程数据副本集合
		List<Course> courseListTemp = new ArrayList<>();
		// Sorting and removing work on a copy, so allCourseList keeps its courses for later weeks
		// and for buildWeekData.
		courseListTemp.addAll(oneDayCourseList);
		// 先对副本集合进行排序，优先级高的放在前面
		Collections.sort(courseListTemp, courseComparator);
		// Each pass removes at least the head course, so the loop ends, and each course lands in
		// exactly one cell.
		while (courseListTemp.size() > 0) {
			CourseCell cell = new CourseCell();
			Course cellFirstCourse = courseListTemp.get(0); // 取得cell视图的第一个课程

			// The head has the highest remaining priority, so it defines the cell. Other courses
			// join the cell only when hasSameLesson matches them against this head.
			cell.addCourse(cellFirstCourse); // 将其添加进cell视图里以作为开始
			Iterator<Course> it = courseListTemp.iterator();
			it.next();
			it.remove();
			// 以上两行代码后迭代器指向第二个课程的位置
			while (it.hasNext()) {
				Course course = it.next();
				// For example, with sorted courses A, B, C where only B matches A, the first pass
				// yields the cell [A, B] and the second yields [C].
				if (cellFirstCourse.hasSameLesson(course)) {
					cell.addCourse(course);
					it.remove();
				}
			}
			cellList.add(cell);
		}
		return cellList;
	}

	private void loadTimeTableData() {
		// doExecute runs in the background; the success and post-execute callbacks touch the
		// views.
		new BizDataAsyncTask<List<List<Course>>>(getSimpleLoadingView()) {
			private boolean needUpdate = true;

			@Override
			protected List<List<Course>> doExecute() throws ZYException, BizFailure {
				// Exactly one of the two codes is set, depending on whether the current user is a
				// student.
				String studentCode = null, staffCode = null;
				User user = App.getCurrentUser();
				boolean isStudent = user.isStudent();
				if (isStudent)
					studentCode = user.getCode();
				if (!isStudent)
					staffCode = user.getCode();
				TimeTableDao dao = TimeTableDao.getInstance();
				List<Course> courseList;
				String currentSCJson = AppLocalCache.getCurrentSchoolCalendar();
				// On an empty cache the calendar is fetched and stored as JSON, and the courses
				// for its year and term are fetched and saved to the database.
				if (StringUtil.isEmpty(currentSCJson)) { // 缓存中没有，从网络获取并缓存
					needUpdate = false;
					currentSchoolCalendar = TimeTableBiz.getSchoolCalendarData(studentCode, staffCode)
							.getCurrentSchoolCalendar();
					AppLocalCache.saveCureentSchoolCalendar(new GsonBuilder().create().toJson(currentSchoolCalendar));
					courseList = TimeTableBiz.getCourseList(currentSchoolCalendar.getYear(),
							currentSchoolCalendar.getTerm(), studentCode, staffCode);
					dao.saveCourseList(courseList, currentSchoolCalendar.getYear(),
							currentSchoolCalendar.getTerm());
				} else { // 缓存中有直接使用
					// On a cache hit the stored JSON is used directly, and the network is
					// contacted only if the database has no courses for that year and term.
					currentSchoolCalendar = new GsonBuilder().create().fromJson(currentSCJson, SchoolCalendar.class);
					courseList = dao.getCourseList(currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm());
					if (courseList.size() == 0) { // 数据库中没有数据，从网络获取并缓存
						courseList = TimeTableBiz.getCourseList(currentSchoolCalendar.getYear(),
								currentSchoolCalendar.getTerm(), studentCode, staffCode);
						dao.saveCourseList(courseList, currentSchoolCalendar.getYear(),
								currentSchoolCalendar.getTerm());
					}
				}
				List<List<Course>> result = new ArrayList<List<Course>>();
				// Weekday values 1 to 7 map to indexes 0 to 6. Matched courses are removed from
				// courseList as they are placed, so courses with any other weekday are left out of
				// the result.
				for (int i = 0; i < 7; i++) {
					List<Course> tempList = new ArrayList<>();
					Iterator<Course> it = courseList.iterator();
					while (it.hasNext()) {
						Course course = it.next();
						if (course.getWeekday() == i + 1) {
							tempList.add(course);
							it.remove();
						}
					}
					result.add(tempList);
				}
				return result;
			}

			// Closes the screen when the load fails or no calendar is available.
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result && currentSchoolCalendar != null) {
					tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
					tvCourseWeek.setText(getString(R.string.course_week, currentWeekNum));
				} else {
					TimeTableActivity.this.finish();
				}
			}

			@Override
			protected void onExecuteSucceeded(List<List<Course>> result) {
				// Assigned before initOrUpdateWeekCellData, because buildWeekData reads it.
				allCourseList = result;
				// Computed before the week strip is built, because the adapter is created with
				// this week selected.
				currentWeekNum = TimeTableUtil.calculateCurrentWeek(
						currentSchoolCalendar.getClassStartDateValue(),
						currentSchoolCalendar.getWeeks());
				initOrUpdateWeekCellData();
				switchWeek(currentWeekNum);
                // The silent refresh starts only after a first successful load, so some data is
                // already on screen.
                loadTimeTableDataSilently(); // 静默更新课程数据
			}
		}.execute();
	}

	/**
	 * 静默更新课程数据
	 */
	private void loadTimeTableDataSilently() {
		new BizDataAsyncTask<List<List<Course>>>(true, getSimpleLoadingView()) {
			private SchoolCalendar fetchedCalendar;

			@Override
			protected List<List<Course>> doExecute() throws ZYException, BizFailure {
				String studentCode = null, staffCode = null;
				User user = App.getCurrentUser();
				boolean isStudent = user.isStudent();
				if (isStudent)
					studentCode = user.getCode();
				if (!isStudent)
					staffCode = user.getCode();
				SchoolCalendarResult scr = TimeTableBiz.getSchoolCalendarData(studentCode,
						staffCode);
				// Replaces the cache with the server's calendar. The in-memory
				// currentSchoolCalendar is replaced on success, so week numbers below use the
				// server's calendar.
				SchoolCalendar currentSC = scr.getCurrentSchoolCalendar();
				// Kept in a task field so the calendar is applied to the activity only in the
				// success callback.
				fetchedCalendar = currentSC;
				AppLocalCache.saveCureentSchoolCalendar(new GsonBuilder().create().toJson(
						currentSC));
				List<Course> courseList = TimeTableBiz.getCourseList(currentSC.getYear(),
						currentSC.getTerm(), studentCode, staffCode);
				// Stored courses are cleared through clearCourseWithoutTypeOther before the new
				// list is saved.
				TimeTableDao.getInstance().clearCourseWithoutTypeOther();
				TimeTableDao.getInstance().saveCourseList(courseList, currentSC.getYear(),
						currentSC.getTerm());
				// Same weekday grouping as the initial load: indexes 0 to 6, with other weekday
				// values dropped.
				List<List<Course>> result = new ArrayList<List<Course>>();
				for (int i = 0; i < 7; i++) {
					List<Course> tempList = new ArrayList<>();
					Iterator<Course> it = courseList.iterator();
					while (it.hasNext()) {
						Course course = it.next();
						if (course.getWeekday() == i + 1) {
							tempList.add(course);
							it.remove();
						}
					}
					result.add(tempList);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Unlike the initial load, a failure here closes the screen only when no calendar
				// was ever loaded, so earlier data stays visible.
				if (result && currentSchoolCalendar != null) {
					tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
					tvCourseWeek.setText(getString(R.string.course_week, currentWeekNum));
				} else if (currentSchoolCalendar == null) {
					TimeTableActivity.this.finish();
				}
			}

			@Override
			protected void onExecuteSucceeded(List<List<Course>> result) {
				allCourseList = result;
				// Recomputing the current week from the refreshed calendar means the view may jump
				// to a different week after the refresh.
				if (fetchedCalendar != null) {
					currentSchoolCalendar = fetchedCalendar;
				}
				currentWeekNum = TimeTableUtil.calculateCurrentWeek(
						currentSchoolCalendar.getClassStartDateValue(),
						currentSchoolCalendar.getWeeks());
				initOrUpdateWeekCellData();
				switchWeek(currentWeekNum);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_course_cell_header_left:
				finish();
				break;
			case R.id.tv_course_cell_header_right:
				showDialog();
				break;
			case R.id.ll_course_cell_header_center:
				App.Logger.e("header_center","isllContainerVisizble="+isllContainerVisizble);
				// When closing the strip, the grid slides back up 90 dp, the arrow turns back, and
				// the view returns to the current week, with the adapter's selection updated to
				// match.
				if (isllContainerVisizble ) {
					ObjectAnimator.ofFloat(llCourseCellContainer, "translationY",
							DensityUtil.dip2px(this, 90), 0).setDuration(500).start();
					ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", 180, 0).setDuration(500)
							.start();
					switchWeek(currentWeekNum);
					weeksAdapter.setSelectedWeek(currentWeekNum);
					weeksAdapter.notifyDataSetChanged();
				} else {
					ObjectAnimator.ofFloat(llCourseCellContainer, "translationY", 0,
							DensityUtil.dip2px(this, 90)).setDuration(500).start();
					ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", 0, 180).setDuration(500)
							.start();
				}
				// Flips the flag after the branch above, so the branch reads the state from before
				// the click.
				isllContainerVisizble = !isllContainerVisizble?true:false;
				break;
			// Either tap target hides the course detail overlay.
			case R.id.view_course_cell_gone1:
			case R.id.view_course_cell_gone2:
				cellDetailView.setGone();
				break;
		}
	}

	/**
	 * Offers a single item, the add-shortcut option.
	 */
	private void showDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		String[] items = new String[] { getString(R.string.course_add_shortcut) };
		b.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		b.create().show();
	}
}
