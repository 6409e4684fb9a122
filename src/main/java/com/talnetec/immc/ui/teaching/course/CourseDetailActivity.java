/*
 * Course detail screen. It reads the course identity from the launching intent, loads course info
 * and lessons on a background task, then binds the header, the cover, the action button and the
 * tab fragments. The radio group switches tabs by hiding the previous fragment and adding or
 * showing the checked one. Fragments are cached by radio button id, so each tab is instantiated
 * once and later selections reuse it. The action button opens the lesson player, and the message
 * icon opens the problem list. A loading view covers the screen during loading and retries the
 * whole load on reload.
 */
package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.immc.ui.teaching.model.CourseTab;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TCourseResult;
import com.talnetec.immc.ui.teaching.model.TLesson;
import com.talnetec.immc.ui.teaching.model.TLessonsResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CourseDetailActivity extends BaseHeaderActivity {
	private LoadingView promptView;
	private TCourse1 tCourse;
	private TCourseResult courseResult;
	private TLessonsResult lessonData;
	private String courseId;
	private String courseCode;
	private String teacherCode;
	private ImageView ivCourseCover, ivTeahingCourseMsg;
	private TextView tvAction;
	private ImageView ivAction;
	private RadioGroup rpTabs;
	/**
	 * Kept so onDestroy can cancel the load if it is still running.
	 */
	private BizDataAsyncTask<Void> loadOrUpdateCourseDataTask;
	private BizDataAsyncTask<Void> joinCourseTask;
	private LinearLayout llAction;
	/**
	 * Maps a radio button id to the CourseTab whose fragment class is instantiated the first time
	 * that tab is checked.
	 */
	private HashMap<Integer, CourseTab> courseTabsCache;
	/**
	 * Fragments already added to the container, keyed by radio button id; reused on reselection
	 * and refreshed by initOrUpdateView.
	 */
	private HashMap<Integer, BaseCourseTabFragment> tabFragmentCache = new HashMap<Integer, BaseCourseTabFragment>();
	/**
	 * Zero means no tab has been selected yet, which sends the first selection down the add-only
	 * path.
	 */
	private int currentTabId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcourse_detail);
		init();
	}
	
	private void init() {
		Intent i = getIntent();
		teacherCode = i.getStringExtra("tteacher_code");
		// Without a teacher code the course comes as JSON in the "tcourse" extra, and courseId is
		// taken from it; in the other branch it is looked up by the teacher and course codes.
		if (teacherCode == null) {
			Gson gson = new GsonBuilder().create();
			tCourse = gson.fromJson(i.getStringExtra("tcourse"), TCourse1.class);
			// courseId must end up a numeric string, because doExecute passes it to
			// Long.parseLong.
			courseId = tCourse.getId();
			setHeaderCenterTextStr(tCourse.getName());
		} else {
			// In this branch courseId stays null until doExecute resolves it from the course
			// detail lookup.
			courseCode = i.getStringExtra("course_code");
		}
		
		ivCourseCover = (ImageView) findViewById(R.id.iv_course_cover);
		ivTeahingCourseMsg = (ImageView) findViewById(R.id.iv_teahing_course_msg);
		ivTeahingCourseMsg.setOnClickListener(this);
		//设置封面
		int coverHeight = App.getScreenWidth() * 26 / 75;
		ivCourseCover.setLayoutParams(new RelativeLayout.LayoutParams(App.getScreenWidth(), coverHeight));
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		// Retrying reruns the whole load, including the teacher-code lookup when that path
		// applies.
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
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();		
					// The button's position in the group, not its id, decides action-bar
					// visibility, so reordering the radio buttons changes which tab shows it.
					int indexOfChild = group.indexOfChild(group.findViewById(checkedId));
							
					//仅第一个tab显示操作按钮
					if (indexOfChild == 0) {
						llAction.setVisibility(View.VISIBLE);
					} else {
						llAction.setVisibility(View.GONE);
					}
					
					if (currentTabId == 0) {//选中之前没有选中过radioButton
						// The new fragment receives courseResult and lessonData as they stand now;
						// later changes reach it only through updateCourseData.
						BaseCourseTabFragment currentTabFragment = (BaseCourseTabFragment) courseTabsCache.get(checkedId).getFragmentClass().newInstance();
						currentTabFragment.setCourseResult(courseResult);	
						currentTabFragment.setLessonData(lessonData);
						currentTabFragment.setRpTabs(rpTabs);
						tabFragmentCache.put(checkedId, currentTabFragment);
						currentTabId = checkedId;
						ft.add(R.id.ll_course_tabs_container, currentTabFragment);
						// commitAllowingStateLoss avoids the IllegalStateException a plain commit
						// throws if the check fires after the activity's state was saved.
						ft.commitAllowingStateLoss();
						
					} else {//选中之前已经选中过radioButton
						BaseCourseTabFragment lastTabFragment = tabFragmentCache.get(currentTabId);
						BaseCourseTabFragment currentTabFragment = tabFragmentCache.get(checkedId);
						// First visit to this tab creates and adds it; otherwise only hide and
						// show are used, so each fragment keeps its view and state.
						if (currentTabFragment == null) {
							BaseCourseTabFragment newTabFragment = (BaseCourseTabFragment) courseTabsCache.get(checkedId).getFragmentClass().newInstance();
							newTabFragment.setCourseResult(courseResult);
							newTabFragment.setLessonData(lessonData);
							newTabFragment.setRpTabs(rpTabs);
							tabFragmentCache.put(checkedId, newTabFragment);
							ft.hide(lastTabFragment);
							ft.add(R.id.ll_course_tabs_container, newTabFragment);
							ft.commitAllowingStateLoss();
						} else {
							ft.hide(lastTabFragment);
							ft.show(currentTabFragment);
							ft.commitAllowingStateLoss();
						}						
						// Set after the transaction in both branches, so the next switch hides the
						// fragment just shown.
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
		
		//加载课程信息,成功后初始tab对应碎片动态添加到fragmentManager
		loadOrUpdateCourseData();
	}
	
	
	/**
	 * 初始化课程tab
	 */
	private void initCourseTabsCache() {
		courseTabsCache = new HashMap<Integer, CourseTab>();		
	}
	
	/**
	 * 初始化或者更新界面,界面首次初始化要重新绑定初始空间所有view和数据
	 * @param isInit
	 */
	private void initOrUpdateView(boolean isInit) {
		// tCourse and lessonData must already be loaded.
		setHeaderCenterTextStr(tCourse.getName());
		
		//设置封面图片
		LoadImageUtil.loadImage(this,
				tCourse.getImgUrl(),
				R.drawable.default_attach_image,
				R.drawable.default_attach_image,
				ivCourseCover);
		//设置action
		if (!tCourse.hasJoined()){
			// The action button has three states: not joined shows the join label; joined and
			// started shows continue with the current lesson number and the icon; joined but not
			// started shows begin learning.
			llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
			ivAction.setVisibility(View.GONE);
			tvAction.setText(R.string.join_tcourse);
		} else if (lessonData.hasBeganLearning()) {
			llAction.setBackgroundResource(R.drawable.course_action_learning);
			ivAction.setVisibility(View.VISIBLE);
			tvAction.setText(getString(R.string.continue_learning_format,
					lessonData.getCurrentLesson().getNumber()));
		} else {
			llAction.setBackgroundResource(R.drawable.course_action_unlearning_selector);
			ivAction.setVisibility(View.GONE);
			tvAction.setText(R.string.begin_learning);
		}
				
		if (isInit) {
			// Checking the lesson tab fires the OnCheckedChangeListener, which creates and adds
			// the first tab fragment.
			rpTabs.check(R.id.rb_lesson);
		} else {
			// Every already-created fragment gets the fresh data; tabs not yet opened take the
			// current fields when they are instantiated.
			Iterator<Integer> it = tabFragmentCache.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();
				BaseCourseTabFragment fragment = tabFragmentCache.get(key);
				if (fragment != null) {
					fragment.updateCourseData(courseResult, lessonData);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_action:
			// Clicking does nothing unless the course is joined; an empty lesson list reports
			// empty_lesson instead of opening the player.
			if (courseResult.hasJoined()) {
				List<TLesson> lessons = lessonData.getLessons();
				if (lessons.size() == 0) {
					App.Logger.t(this, R.string.empty_lesson);
				} else {
					Gson gson = new GsonBuilder().create();
					Intent i = new Intent(this, LearnLessonActivity.class);
					
					i.putExtra("tcourse_id", courseResult.getCourse().getId());
					i.putExtra("tlesson_list_json", gson.toJson(lessons));
					// The current lesson is passed only once learning has begun, so otherwise
					// LearnLessonActivity gets no tlesson_json extra.
					if (lessonData.hasBeganLearning()) {
						i.putExtra("tlesson_json", gson.toJson(lessonData.getCurrentLesson()));
					}
					
					startActivity(i);
				}
			}
			break;
		case R.id.iv_teahing_course_msg:
			Intent i = new Intent(this, TProblemListActivity.class);
			// Passes the course as JSON under "tcourse", the same key init reads when no teacher
			// code is given.
			i.putExtra("tcourse", new GsonBuilder().create().toJson(tCourse));
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载课程信息
	 */
	private void loadOrUpdateCourseData() {
		loadOrUpdateCourseDataTask = new BizDataAsyncTask<Void>(true,
				getSimpleLoadingView()) {
			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}
			
			//取出课程信息
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				try {Thread.sleep(700);} catch (InterruptedException e) {}
				// With a teacher code, the course is first resolved by teacher and course code to
				// obtain courseId; both paths then fetch course info and lessons by that id, so
				// this step must come first.
				if (teacherCode != null) {
					courseResult = TeachingBiz.getCourseDetail(teacherCode, courseCode);
					courseId = String.valueOf(courseResult.getCourse().getId());
				}
				tCourse = TeachingBiz1.getCourseInfo(courseId);
				lessonData = TeachingBiz.getLessonsByCourseId(Long.parseLong(courseId));
				return null;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {				
				super.onPostExecute(result);
				// A false result shows the error state, whose reload listener starts the load
				// again.
				if (!result) {
					promptView.showForError();
				} else {
					promptView.hide();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// A successful load recreates the tab map and binds the view as a first-time init.
				initCourseTabsCache();
				initOrUpdateView(true);
			}
		};
		loadOrUpdateCourseDataTask.execute();
	}
	
	@Override
	protected void onDestroy() {		
		// Pending tasks are cancelled so their callbacks don't touch views of a destroyed
		// activity.
		if (loadOrUpdateCourseDataTask != null) {
			loadOrUpdateCourseDataTask.cancel(true);
		}
		if (joinCourseTask != null) {
			joinCourseTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
}
