/*
 * Base class for the teacher tabs. Each subclass supplies a layout ID, which is inflated to fill
 * its container, and a data-update hook that updateCourseData calls. The host pushes in the
 * teacher, the course list, the tab RadioGroup and the follow status through setters, and
 * subclasses read these once their views exist. A subclass that returns true from
 * needRegisterEventBus is subscribed to the default EventBus from onCreate until onDestroy.
 */
package com.talnetec.immc.ui.teaching.teacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talnetec.immc.App;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseResult;
import com.talnetec.immc.ui.teaching.model.TLessonsResult;
import com.talnetec.immc.ui.teaching.model.TUser;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseTeacherTabFragment extends Fragment {
    protected View baseView;
    protected TUser teacher;
    protected List<TCourse> courses;
    protected RadioGroup rpTabs;
    public BaseTeacherTabFragment() {
        super();
    }

    protected static final String TAG = "BASE_COURSE_TAB_FRAGMENT";
    protected int followStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.Logger.e(TAG, "ONCEATE_" + this.getClass().getName());
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        App.Logger.e(TAG, "ONCEATEVIEW_" + this.getClass().getName());
        // Inflating with a null root drops the layout's own root parameters, so MATCH_PARENT in
        // both directions is set by hand on the next line.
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
        App.Logger.e(TAG, "ONDESTROY_"+this.getClass().getName());
        // This check must give the same answer as the one in onCreate, so overrides should return
        // a constant; otherwise registering and unregistering fall out of step.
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

    /**
     * Uses the stored inflated view when present and falls back to getView(), so lookups work
     * whether or not onCreateView has set baseView.
     */
    protected View findViewById(int id) {
        if (baseView == null) {
            baseView = getView();
        }
        return baseView.findViewById(id);
    }

    protected abstract int getContentViewID();

    protected abstract void onUpdateCourseData();

    /**
     * Both result arguments are ignored here; only the subclass hook runs, and it must read any
     * data it needs from its own fields.
     */
    public void updateCourseData(TCourseResult courseResult, TLessonsResult lessonData) {
        onUpdateCourseData();
    }


    protected boolean needRegisterEventBus() {
        return false;
    }

    public void setTeacher(TUser teacher) {
        this.teacher = teacher;
    }

    public void setCourses(List<TCourse> courses) {
        this.courses = courses;
    }

    public void setRpTabs(RadioGroup rpTabs) {
        this.rpTabs = rpTabs;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
