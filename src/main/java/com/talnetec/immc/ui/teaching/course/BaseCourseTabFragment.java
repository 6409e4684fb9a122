/*
 * Base fragment for tabs on the course detail screen. A subclass supplies a layout id through
 * getContentViewID and reacts to new data in onUpdateCourseData. The host hands over course
 * result, lesson data and the tab RadioGroup through the setters before adding the fragment, then
 * pushes refreshed data through updateCourseData. The base inflates the layout at full size, logs
 * lifecycle events, and registers with EventBus between onCreate and onDestroy if the subclass
 * asks for it.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talnetec.immc.App;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TCourseResult;
import com.talnetec.immc.ui.teaching.model.TLessonsResult;

import de.greenrobot.event.EventBus;

public abstract class BaseCourseTabFragment extends Fragment {
	protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";
	protected TCourse1 tCourse;
	protected TCourseResult courseResult;
	protected TLessonsResult lessonData;
	protected View baseView;
	protected RadioGroup rpTabs;
	/**
	 * Registration here and unregistration in onDestroy both ask needRegisterEventBus, so a
	 * subclass must return the same value for the fragment's whole life or the two calls get out
	 * of step.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.Logger.e(TAG, "ONCEATE_" + this.getClass().getName());
		if (needRegisterEventBus()) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		App.Logger.e(TAG, "ONCEATEVIEW_" + this.getClass().getName());

		// Inflating with a null parent drops the layout root's own layout_ attributes, so the next
		// line sets match_parent in both directions explicitly.
		baseView = inflater.inflate(getContentViewID(), null);
		baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return baseView;
	}

	
	@Override
	public void onResume() {
		App.Logger.e(TAG, "ONRESUME_" + this.getClass().getName());
		super.onResume();
	}

	@Override
	public void onDestroy() {
		App.Logger.e(TAG, "ONDESTROY_" + this.getClass().getName());
		if (needRegisterEventBus()) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		App.Logger.e(TAG, "ONPAUSE_" + this.getClass().getName());		
		super.onPause();
	}

	protected abstract int getContentViewID();

	/**
	 * Falls back to getView() when baseView is unset; both are null before onCreateView runs, so
	 * this may only be called once the view exists.
	 */
	protected View findViewById(int id) {
		if (baseView == null) {
			baseView = getView();
		}
		return baseView.findViewById(id);	
	}
	
	/**
	 * Plain setters only store the value and do not call onUpdateCourseData; they are meant for
	 * seeding data before the fragment is shown.
	 */
	public void setCourseResult(TCourseResult courseResult) {
		this.courseResult = courseResult;
	}
	
	public void setCourse(TCourse1 tCourse) {
		this.tCourse = tCourse;
	}
	
	public void setLessonData(TLessonsResult lessonData) {
		this.lessonData = lessonData;
	}
	
	/**
	 * The fields are assigned before the hook runs, so onUpdateCourseData always reads the new
	 * values.
	 */
	public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonData) {
		this.courseResult = courseResult;
		this.lessonData = lessonData;		
		onUpdateCourseData();
	}
	
	/**
	 * Same as the two-argument form, but also replaces tCourse before the hook runs.
	 */
	public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonData,
			TCourse1 tCourse) {
		this.courseResult = courseResult;
		this.lessonData = lessonData;
		this.tCourse = tCourse;
		onUpdateCourseData();
	}
	
	protected abstract void onUpdateCourseData();
	
	/**
	 * Defaults to no EventBus registration; subclasses that receive events override this to return
	 * true.
	 */
	protected boolean needRegisterEventBus() {
		return false;
	}

	public void setRpTabs(RadioGroup rpTabs) {
		this.rpTabs = rpTabs;
	}
}
