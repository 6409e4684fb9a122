/*
 * Variant of the course tab base fragment that carries only a TCourse1, with no course result or
 * lesson data. Subclasses supply the layout id and an update hook. The base inflates that layout
 * at full size and logs lifecycle events. It registers with EventBus from onCreate to onDestroy
 * when needRegisterEventBus returns true.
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

import de.greenrobot.event.EventBus;

public abstract class BaseCourseTabFragment1 extends Fragment {
	protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";
	protected TCourse1 tCourse;
	protected View baseView;
	protected RadioGroup rpTabs;
	/**
	 * needRegisterEventBus is asked again in onDestroy, so its answer must not change during the
	 * fragment's life, or register and unregister won't match.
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

		// A null parent discards the root's layout_ attributes, which is why match_parent is
		// applied by hand right after.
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
	 * Uses getView() only when baseView is still null; before onCreateView both are null, so call
	 * this only after the view is created.
	 */
	protected View findViewById(int id) {
		if (baseView == null) {
			baseView = getView();
		}
		return baseView.findViewById(id);	
	}
	
	
	/**
	 * Stores the course without triggering onUpdateCourseData, unlike updateCourseData below.
	 */
	public void setCourse(TCourse1 tCourse) {
		this.tCourse = tCourse;
	}
	
	/**
	 * Assigns first and then calls the hook, so the subclass sees the new course in
	 * onUpdateCourseData.
	 */
	public void updateCourseData(TCourse1 tCourse) {
		this.tCourse = tCourse;
		onUpdateCourseData();
	}
	
	protected abstract void onUpdateCourseData();
	
	/**
	 * Off by default; override to return true for subclasses that handle EventBus events.
	 */
	protected boolean needRegisterEventBus() {
		return false;
	}

	public void setRpTabs(RadioGroup rpTabs) {
		this.rpTabs = rpTabs;
	}
}
