/*
 * Shows a full-screen overlay holding a horizontally paged set of course cards for one timetable
 * cell. The constructor inflates the layout once, leaves the overlay hidden and swallows its
 * clicks. showCellDetailView then fades the overlay in and swaps in a fresh CourseCellPagerAdapter
 * for the tapped cell and week. Taps on either of the two side views call setGone, which fades the
 * overlay out and hides it. The pager's width is fixed once at construction from the screen width.
 */
package com.talnetec.immc.ui.home.app.timetable.util.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.timetable.model.CourseCell;
import com.talnetec.immc.ui.home.app.timetable.view.CourseCellPagerAdapter;

/*
 * 课程详情(课程卡) 主布局
 */
public class CourseCellDetailView extends LinearLayout{
	
	/**
	 * Kept from the constructor because init and every new adapter need it for inflation; it is
	 * assigned before init runs.
	 */
	private Context context;
	private ViewPager vpCourseCellDetail;
	//课程卡每一页内容的适配器
	private CourseCellPagerAdapter courseCellPagerAdapter;
	private LinearLayout llCourseCellDetail;

	public CourseCellDetailView(Context context) {
		super(context);
		this.context = context;
		init();
		setVisibility(GONE);
		//拦截点击，不让点击传到后面的视图
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
	}
	
	public void init() {
		View stubView = View.inflate(context, 
				R.layout.course_cell_detail, null);
		llCourseCellDetail = (LinearLayout) stubView
				.findViewById(R.id.ll_course_cell_detail);
		// 两个半透明的view 让用户点一下半透明的半就关闭课程卡
		stubView.findViewById(R.id.view_course_cell_gone1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setGone();
					}
				});
		stubView.findViewById(R.id.view_course_cell_gone2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setGone();
					}
				});
		vpCourseCellDetail = (ViewPager) stubView
				.findViewById(R.id.vp_course_cell_detail);
		//设置pager最多可以预加载页面的个数
		vpCourseCellDetail.setOffscreenPageLimit(3);
		
		//获取课程卡的宽度
		int pagerWidth = (int) (App.getScreenWidth()*7.0f/10);
		// The cards take 70% of the screen width, truncated to whole pixels: on a 1080-pixel-wide
		// screen, 1080*7.0/10 gives 756. The cast assumes the pager's parent in the inflated
		// layout is a LinearLayout; any other parent type would throw ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vpCourseCellDetail.getLayoutParams();
		if (lp == null) {
			// With no params yet, the height is set to fill the parent; otherwise only the width
			// is replaced and the layout's own height is kept.
			lp = new LinearLayout.LayoutParams(pagerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		}else{
			lp.width=pagerWidth;
		}
		vpCourseCellDetail.setLayoutParams(lp);
		// The gap between neighbouring cards is given in raw pixels, not dp.
		vpCourseCellDetail.setPageMargin(50);
		
		// The tree was inflated without a parent, so it is attached here as this view's child.
		addView(stubView);
	}
	
	public void setVisiable() {
		ObjectAnimator.ofFloat(this, "alpha", 0.0f,1.0f).setDuration(500).start();
		setVisibility(VISIBLE);
	}
	
	public void setGone() {
		ObjectAnimator.ofFloat(this, "alpha", 1.0f,0.0f).setDuration(500).start();
		setVisibility(GONE);
	}

	/**
	 * Same as the three-argument form with isOther false, so card and teacher taps stay active.
	 */
	public void showCellDetailView(CourseCell cell, int currentSelectedWeekNum) {
		showCellDetailView(cell, currentSelectedWeekNum, false);
	}
	
	public void showCellDetailView(CourseCell cell, int currentSelectedWeekNum, boolean isOther) {
		setVisiable();
		// Each call builds a new adapter, which inflates one page per course of the cell right
		// away and replaces whatever the pager showed before.
		courseCellPagerAdapter = new CourseCellPagerAdapter(context, cell, currentSelectedWeekNum);
		// Set after construction; the adapter reads the flag only when a tap happens, so it still
		// takes effect here.
		courseCellPagerAdapter.setOther(isOther);
		vpCourseCellDetail.setAdapter(courseCellPagerAdapter);
	}
}
