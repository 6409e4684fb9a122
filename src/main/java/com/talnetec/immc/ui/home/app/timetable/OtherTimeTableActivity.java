/*
 * Displays another person's timetable, chosen by the student or staff code in the launching
 * intent, as a seven-column grid of course cells for one selected week. On creation the view is
 * built and twelve lesson labels are laid out. A loading task then fetches the current school
 * calendar and its course list, splitting the courses into seven per-weekday lists. When that
 * succeeds, the current week is computed, the horizontal week strip is filled, and switchWeek
 * redraws the header, the date row and the grid. Tapping a week or collapsing the strip calls
 * switchWeek again, and tapping a cell opens its detail overlay.
 */
package com.talnetec.immc.ui.home.app.timetable;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TimeTableBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.timetable.model.Course;
import com.talnetec.immc.ui.home.app.timetable.model.CourseCell;
import com.talnetec.immc.ui.home.app.timetable.model.SchoolCalendar;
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

public class OtherTimeTableActivity extends BaseActivity {

    /**
     * Scratch calendar reused by updateDateIndicatorView to turn millisecond timestamps into month
     * and day numbers.
     */
    private Calendar calendar = Calendar.getInstance();
    private LinearLayout llLessonIndicatorContainer;// 课时提示部分容器
    private LinearLayout llDateIndicatorContainer;// 日期提示部分容器
    private RelativeLayout rlCourseCellContainer;// 课程格子容器
    private int cellWidth; // 课程格子宽度
    private int cellHeight; // 课程格子高度
    private RecyclerView rvWeeks;
    private List<WeekCell> weekcells = new ArrayList<WeekCell>();
    private WeekAdapter weeksAdapter;
    private int currentWeekNum; // 当前实际的周次。
    private int currentSelectedWeekNum; // 当前选中的周次，滑动到最左端时的周次为1，依次递增.
    public static final int MAX_LESSON_NUM = 12; // 一天最多12节课
    private ImageView ivCourseCellArrow;// 课程格子顶部的向下箭头
    /**
     * Static, so every instance of this activity shares it. It is written in doExecute of
     * loadTimeTableData and read afterwards by the header, date row and week strip code.
     */
    private static SchoolCalendar currentSchoolCalendar;
    private String staffCode;
    private String studentCode;
    /**
     * Tracks whether the week strip is shown. The header-center click flips it after starting the
     * matching animation.
     */
    private boolean isllContainerVisizble = false;
    private TextView tvCourseWeek, tvCourseYearTerm;
    private LinearLayout llCourseCellContainer;
    /**
     * Seven lists, with index 0 for weekday 1 through index 6 for weekday 7. The whole list is
     * replaced when loading succeeds.
     */
    private List<List<Course>> allCourseList = new ArrayList<List<Course>>();
    /**
     * Derived from allCourseList as one list of cells per weekday. It is rebuilt on every week
     * switch because which course leads each cell depends on the selected week.
     */
    private List<List<CourseCell>> allCourseCellList = new ArrayList<List<CourseCell>>();

    // 比较两个课程的优先级。
    private Comparator<Course> courseComparator = new Comparator<Course>() {
        @Override
        public int compare(Course lhs, Course rhs) {
            // Subtracts the lhs value from the rhs value, so sorting puts the highest priority for
            // the selected week first. genOneDayCourseCellData relies on this to make the top
            // course lead each cell.
            return TimeTableUtil.calculateCoursePriorityValue(rhs,
                    currentSelectedWeekNum)
                    - TimeTableUtil.calculateCoursePriorityValue(lhs,
                    currentSelectedWeekNum);
        }
    };
    private CourseCellDetailView cellDetailView;
    // 课程格子点击事件监听器
    private View.OnClickListener onClickCourseCellLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each cell view carries its CourseCell as its tag, set in initOrUpdateCourseView.
            CourseCell cell = (CourseCell) v.getTag();
            cellDetailView.showCellDetailView(cell, currentSelectedWeekNum,
                    true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_timetable);

        Intent i = getIntent();
        studentCode = i.getStringExtra("student_code");
        // getStringExtra gives null when a code is absent. Both codes are passed on as they are to
        // the TimeTableBiz calls.
        staffCode = i.getStringExtra("staff_code");

        // Screen width minus the left label column, split into seven day columns. For example, a
        // 1080 px screen with a 120 px label column gives (1080 - 120) / 7 = 137 px per column,
        // and cells are 1.2 times that, 164 px, tall.
        cellWidth = (App.getScreenWidth() - getResources()
                .getDimensionPixelSize(R.dimen.timetable_left_label_width)) / 7;
        cellHeight = (int) (cellWidth * 1.2f);

        // initView must run first so the containers exist. The lesson labels need cellHeight,
        // which is set just above.
        initView();
        // 课时提示数没有从服务器获取，，而是固定为12，所以可以直接调用下面的方法初始化课时提示视图。
        initOrUpdateLessonIndicatorView();
        loadTimeTableData();
    }


    private void initView() {
        findViewById(R.id.tv_course_cell_header_left).setOnClickListener(this);
        findViewById(R.id.ll_course_cell_header_center).setOnClickListener(this);
        findViewById(R.id.tv_course_cell_header_right).setOnClickListener(this);
        ivCourseCellArrow = (ImageView) findViewById(R.id.iv_course_cell_arrow);
        findViewById(R.id.re_course_cell_header).setOnClickListener(null);
        tvCourseWeek = (TextView) findViewById(R.id.tv_course_week);
        tvCourseYearTerm = (TextView) findViewById(R.id.tv_course_year_term);

        cellDetailView = new CourseCellDetailView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_continer);
        container.addView(cellDetailView, lp);

        llLessonIndicatorContainer = (LinearLayout) findViewById(R.id.ll_lesson);
        llDateIndicatorContainer = (LinearLayout) findViewById(R.id.ll_timetable_date_indicator_container);
        rlCourseCellContainer = (RelativeLayout) findViewById(R.id.rl_course);
        rvWeeks = (RecyclerView) findViewById(R.id.rv_weeks);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvWeeks.setLayoutManager(linearLayoutManager);
        llCourseCellContainer = (LinearLayout) findViewById(R.id.ll_course_cell_container);
    }

    // 初始化或更新整个课程表部分的视图：
    // 情形一：用户点击了其他周次按钮
    // 情形二：第一次进入课程表界面。
    private void initOrUpdateCourseView() {

        // Padding is converted from dp so the cell text keeps the same spacing across screen
        // densities.
        int paddingTopAndBottom = DensityUtil.dip2px(this, 4);
        int paddingLeftAndRight = DensityUtil.dip2px(this, 3);
        initOrUpdateCourseCellData();
        rlCourseCellContainer.removeAllViews(); // 此处使用Removeall可不用判断当前是"初始化"视图还是"更新"视图
        // The outer index i is the weekday and becomes the left offset. Each cell is placed
        // absolutely inside the RelativeLayout by its margins.
        for (int i = 0; i < allCourseCellList.size(); i++) {
            List<CourseCell> cellList = allCourseCellList.get(i);
            for (int j = 0; j < cellList.size(); j++) {
                CourseCell cell = cellList.get(j);
                View item = View.inflate(this,
                        R.layout.item_timetable_course_cell, null);
                item.setTag(cell);
                TextView tvCell = (TextView) item.findViewById(R.id.tv_cell);
                tvCell.setText(cell.getCellName());
                item.setOnClickListener(onClickCourseCellLis);
                tvCell.setBackgroundResource(cell
                        .getCellBgRes(currentSelectedWeekNum));
                tvCell.setTextColor(cell.getTextColor(currentSelectedWeekNum));
                tvCell.setPadding(paddingLeftAndRight, paddingTopAndBottom,
                        paddingLeftAndRight, paddingTopAndBottom);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        cellWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The height spans every lesson the cell covers, and the top margin skips the
                // lessons before it. A cell for lessons 3 to 4 with cellHeight 164 gets height 2 *
                // 164 = 328 and top margin 2 * 164 = 328, which lines it up with the lesson
                // labels.
                rlp.height = (cell.getEndLesson() - cell.getStrtLesson() + 1)
                        * cellHeight;
                rlp.setMargins(cellWidth * i, (cell.getStrtLesson() - 1)
                        * cellHeight, 0, 0);
                rlCourseCellContainer.addView(item, rlp);

            }
        }

    }

    private void initOrUpdateWeekCellData() {
        // 防止多次加载
        weekcells.clear();
        // One WeekCell per teaching week, numbered from 1 up to the calendar's week count, each
        // holding its per-day busy grid.
        for (int i = 1; i <= currentSchoolCalendar.getWeeks(); i++) {
            weekcells.add(new WeekCell(i, buildWeekData(i)));
        }
        // 如果还没设置adapter，则进行初始化
        if (weeksAdapter == null) {
            // The click listener is attached only when the adapter is first created. Later calls
            // just refresh the same adapter over the refilled weekcells list.
            weeksAdapter = new WeekAdapter(this, weekcells, currentWeekNum,
                    currentWeekNum);
            rvWeeks.setAdapter(weeksAdapter);

            // 监听点击事件
            weeksAdapter
                    .setOnItemClickListener(new WeekAdapter.OnItemClickListener() {
                        @Override
                        public void itemClickLstener(View view, int position) {

                            // Adapter positions start at 0 while week numbers start at 1, so
                            // position 0 selects week 1.
                            weeksAdapter.setSelectedWeek(position + 1);
                            weeksAdapter.notifyDataSetChanged();

                            switchWeek(position + 1);
                        }
                    });
        } else {// adapter已经存在,通知数据更新刷新界面即可
            weeksAdapter.notifyDataSetChanged();
        }
    }

    // 每周的课表数据，每天按两节课一组统计
    private int[][] buildWeekData(int week) {
        // 返回数组中0代表没课,1代表有课
        int[][] weekData = new int[7][MAX_LESSON_NUM / 2];
        // 循环为每一天赋值
        for (int i = 0; i < weekData.length; i++) {
            // Walks the lessons in pairs, with j as the zero-based first lesson of the pair. For
            // example, j = 0 checks lessons 1 and 2 and writes slot 0, and j = 2 checks lessons 3
            // and 4 and writes slot 1.
            for (int j = 0; j < MAX_LESSON_NUM - 2; j += 2) {
                // 在当天的课程中循环查找
                for (Course course : allCourseList.get(i)) {
                    // A slot is marked as soon as any course of that day runs in the given week
                    // and in either lesson of the pair. The break ends the search for that slot.
                    if (course.isNeedLearnAtSelectedWeek(week)
                            && (course.isNeedlearnAtSelectedLesson(j + 1) || course
                            .isNeedlearnAtSelectedLesson(j + 2))) {
                        weekData[i][j / 2] = 1;
                        break;
                    }
                }
            }
        }

        return weekData;
    }

    private void switchWeek(int currentSelectedWeekNum) {
        // The field is set before the redraw calls because the date row, the cell colors and the
        // cell grouping all read currentSelectedWeekNum.
        this.currentSelectedWeekNum = currentSelectedWeekNum;
        setHeaderText(currentSelectedWeekNum);
        updateDateIndicatorView();
        initOrUpdateCourseView();
    }

    /**
     * 根据选中的周次设置头部信息
     */
    private void setHeaderText(int week) {
        // In the real current week, the header shows the year and term. For any other week, both
        // labels are marked selected and the term label offers a way back to the current week.
        if (currentWeekNum == week) {
            tvCourseWeek.setSelected(false);
            tvCourseYearTerm.setSelected(false);
            tvCourseYearTerm
                    .setText(getString(R.string.course_year_term, currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm()));

            tvCourseWeek.setText(getString(R.string.course_week, week));
        } else {
            tvCourseWeek.setSelected(true);
            tvCourseYearTerm.setSelected(true);
            tvCourseYearTerm.setText(getString(R.string.course_back_current_week));
            tvCourseWeek.setText(getString(R.string.course_week, week));
        }
    }

    private void initOrUpdateLessonIndicatorView() {
        // Twelve labels, one per lesson, each cellHeight tall so they line up with the course
        // cells.
        llLessonIndicatorContainer.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
        for (int i = 1; i <= MAX_LESSON_NUM; i++) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setText("" + i);
            llLessonIndicatorContainer.addView(tv, lp);
        }
    }

    /**
     * 根据当前选中的周次初始化或更新日期提示视图
     */
    private void updateDateIndicatorView() {
        // 604800000 ms is seven days, so week n starts n - 1 weeks after the term's class start
        // date. Week 3, for example, begins 2 * 604800000 = 1209600000 ms later.
        long weekStartTime = currentSchoolCalendar.getClassStartDateValue()
                + (currentSelectedWeekNum - 1) * 604800000L;
        calendar.setTimeInMillis(weekStartTime);
        int month = calendar.get(Calendar.MONTH) + 1;
        // Child 0 of the date row holds the month, and children 1 to 7 hold the days. The month is
        // taken from the first day of the selected week.
        TextView tvMonth = (TextView) llDateIndicatorContainer.getChildAt(0);
        tvMonth.setText(month + "\n" + "月");
        // 设置星期与日期
        for (int i = 1; i <= 7; i++) {
            View item = llDateIndicatorContainer.getChildAt(i);
            TextView tvLabel = (TextView) item.findViewById(R.id.tv_label);
            TextView tvValue = (TextView) item.findViewById(R.id.tv_value);
            tvLabel.setText(TimeTableUtil.getWeekdayName(i));
            // 86400000 ms is one day, so child i shows the date i - 1 days after the week start.
            // The item for today is marked selected.
            long time = weekStartTime + (i - 1) * 86400000L;
            item.setSelected(DatetimeUtil.isToday(time));
            calendar.setTimeInMillis(time);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            tvValue.setText(day + "日");
        }
    }

    private void initOrUpdateCourseCellData() {
        // Cleared first so each week switch rebuilds all seven days instead of appending to the
        // previous grouping.
        allCourseCellList.clear();
        for (List<Course> courseList : allCourseList) {
            allCourseCellList.add(genOneDayCourseCellData(courseList));
        }
    }

    private List<CourseCell> genOneDayCourseCellData(List<Course> oneDayCourseList) {
        List<CourseCell> cellList = new ArrayList<CourseCell>();
        List<Course> courseListTemp = new ArrayList<Course>();
        courseListTemp.addAll(oneDayCourseList);
        // Sorting a copy leaves allCourseList untouched. Each pass takes the highest-priority
        // remaining course as a cell's lead and pulls every other course that hasSameLesson with
        // it into the same cell, until no courses are left.
        Collections.sort(courseListTemp, courseComparator);
        while (courseListTemp.size() > 0) {
            CourseCell cell = new CourseCell();
            Course cellFirstCourse = courseListTemp.get(0);
            cell.addCourse(cellFirstCourse);
            // Removing the lead before iterating keeps it from being compared with itself.
            courseListTemp.remove(0);
            Iterator<Course> it = courseListTemp.iterator();
            while (it.hasNext()) {
                Course course = it.next();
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
        new BizDataAsyncTask<List<List<Course>>>(getSimpleLoadingView()) {
            @Override
            protected List<List<Course>> doExecute() throws ZYException,
                    BizFailure {
                // The calendar is fetched first because its year and term choose which course list
                // to request.
                currentSchoolCalendar = TimeTableBiz.getSchoolCalendarData(
                        studentCode, staffCode).getCurrentSchoolCalendar();
                List<Course> courseList = TimeTableBiz.getCourseList(
                        currentSchoolCalendar.getYear(),
                        currentSchoolCalendar.getTerm(), studentCode,
                        staffCode);
                List<List<Course>> result = new ArrayList<List<Course>>();
                // Splits the flat list by weekday 1 to 7 into indexes 0 to 6. Matched courses are
                // removed so later passes scan fewer items. A course whose weekday falls outside 1
                // to 7 ends up in none of the lists.
                for (int i = 0; i < 7; i++) {
                    List<Course> tempList = new ArrayList<Course>();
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

                // On failure the activity closes instead of showing an empty grid.
                if (!result) {
                    finish();
                    return;
                }

                tvCourseYearTerm
                        .setText(getString(R.string.course_year_term, currentSchoolCalendar.getYear(),
                                currentSchoolCalendar.getTerm()));
                tvCourseWeek.setText(getString(R.string.course_week, currentWeekNum));
            }

            @Override
            protected void onExecuteSucceeded(List<List<Course>> result) {
                // Order matters here. The week strip needs allCourseList for its busy grid and
                // currentWeekNum for its selection, and switchWeek then draws the grid for that
                // week.
                allCourseList = result;
                currentWeekNum = TimeTableUtil.calculateCurrentWeek(
                        currentSchoolCalendar.getClassStartDateValue(),
                        currentSchoolCalendar.getWeeks());
                // 初始化周次数据
                initOrUpdateWeekCellData();

                // 切换到当前周，更新界面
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
            case R.id.ll_course_cell_header_center:
                App.Logger.e("header_center", "isllContainerVisizble=" + isllContainerVisizble);
                // Collapsing the strip also returns the grid and the strip's selection to the real
                // current week. Expanding only slides the grid down by 90 dp and turns the arrow.
                if (isllContainerVisizble) {
                    // 隐藏重置后恢复原位置
                    ObjectAnimator.ofFloat(llCourseCellContainer, "translationY", new float[]{DensityUtil.dip2px(this, 90), 0.0f}).setDuration(500L).start();
                    ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", new float[]{180, 0.0f}).setDuration(500L).start();
                    switchWeek(currentWeekNum);
                    weeksAdapter.setSelectedWeek(currentWeekNum);
                    weeksAdapter.notifyDataSetChanged();
                } else {
                    // 显示则下移
                    ObjectAnimator.ofFloat(llCourseCellContainer, "translationY", new float[]{0.0f, DensityUtil.dip2px(this, 90)}).setDuration(500L).start();
                    ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", new float[]{0.0f, 180}).setDuration(500L).start();
                }
                isllContainerVisizble = isllContainerVisizble ? false : true;

                break;
            case R.id.tv_course_cell_header_right:
                showDialog();
                break;
            // Either of these views hides the cell detail overlay.
            case R.id.view_course_cell_gone1:
            case R.id.view_course_cell_gone2:
                cellDetailView.setGone();
                break;

        }
    }

    /**
     * 显示操作选项对话框
     */
    private void showDialog() {
        // Builds an option list whose only entry is the add-shortcut label.
        AlertDialog.Builder b = new AlertDialog.Builder(this);

        String[] items = new String[]{getString(R.string.course_add_shortcut)};

        b.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        b.create().show();
    }


}
