/*
 * Teaching channel fragment that shows a teacher's space for the id passed in the "tteacher_id"
 * argument. One background task loads the detail, the course list and the follow status, then
 * fills the header and selects the material tab. Tab fragments come from the same three classes
 * and are created the first time their tab is selected, cached per radio id, and afterwards only
 * hidden or shown in the child fragment manager. Re-showing a cached tab hands it the current
 * teacher, courses and radio group again, but not the follow status.
 */
package com.talnetec.immc.ui.teaching.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.RoundImageView;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.teaching.BaseTeachingChannelFragment;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.model.TeacherTab;

import java.util.HashMap;
import java.util.List;

/**
 * 教学模块主界面中的后选项卡之教师空间
 */
@SuppressLint("UseSparseArrays")
public class TeacherSpaceFragment extends BaseTeachingChannelFragment {

    /**
     * Taken from the arguments once in init and used for every request and each TeacherTab.
     */
    private long teacherId;

    private TUser teacher;
    private List<TCourse> courses;

    private ImageView ivTeacherAvatar;
    private TextView tvTeacherName;
    private TextView tvTeacherCollege;
    private ImageView ivUserType;

    private LoadingView promptView;

    private RadioGroup rpTabs;
    /**
     * 0 means no tab fragment has been added yet; otherwise it holds the radio id of the visible
     * tab.
     */
    private int currentTabId;
    private HashMap<Integer, TeacherTab> teacherTabsCache;

    /**
     * 关注状态
     */
    private int followStatus;

    /**
     * TabId--TabFragment对应
     */
    private HashMap<Integer, BaseTeacherTabFragment> tabFragmentCache = new HashMap<>();

    /**
     * Replaced on each reload and cancelled in onDestroy.
     */
    private BizDataAsyncTask<Void> loadTeacherDetailTask;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_teacher;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs once the host activity has been created.
        init();
    }

    private void init() {

        // Bundle.getLong returns 0 when the key is missing; getArguments must not be null here.
        teacherId = getArguments().getLong("tteacher_id");

        promptView = (LoadingView) findViewById(R.id.prompt_view);

        ivTeacherAvatar = (RoundImageView) findViewById(R.id.iv_teacher_avatar);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherCollege = (TextView) findViewById(R.id.tv_teacher_college);
        ivUserType = (ImageView) findViewById(R.id.iv_user_type);

        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadTeacherDetail();
            }
        });

        // The tab map can be built up front here because the id already comes from the arguments.
        teacherTabsCache = new HashMap<>();
        //用Map来存储Tab对应的Fragment
        teacherTabsCache.put(R.id.rb_material, new TeacherTab(teacherId, TabFragmentMaterial.class));
        teacherTabsCache.put(R.id.rb_profile, new TeacherTab(teacherId, TabFragmentProfile.class));
        teacherTabsCache.put(R.id.rb_discuss, new TeacherTab(teacherId, TabFragmentDiscuss.class));

        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // The child fragment manager keeps the tab fragments nested inside this
                    // fragment.
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    if (currentTabId == 0) {
                        BaseTeacherTabFragment currentTabFragment = teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                        setFragmentData(currentTabFragment);
                        // The follow status is passed only when a fragment is created;
                        // setFragmentData leaves it out.
                        currentTabFragment.setFollowStatus(followStatus);
                        tabFragmentCache.put(checkedId, currentTabFragment);
                        currentTabId = checkedId;
                        ft.add(R.id.ll_teacher_tabs_container, currentTabFragment);
                        ft.commitAllowingStateLoss();
                    } else {
                        // Example: the first switch from material to discuss hides material and
                        // adds discuss; returning to material refreshes its data and shows it.
                        BaseTeacherTabFragment lastTabFragment = tabFragmentCache.get(currentTabId);
                        BaseTeacherTabFragment currentTabFragment = tabFragmentCache.get(checkedId);
                        if (currentTabFragment == null) {
                            currentTabFragment = teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                            setFragmentData(currentTabFragment);
                            currentTabFragment.setFollowStatus(followStatus);
                            tabFragmentCache.put(checkedId, currentTabFragment);
                            currentTabId = checkedId;
                            ft.hide(lastTabFragment);
                            ft.add(R.id.ll_teacher_tabs_container, currentTabFragment);
                            ft.commitAllowingStateLoss();
                        } else {
                            // A reused tab gets the latest teacher and courses before it is shown.
                            setFragmentData(currentTabFragment);
                            ft.hide(lastTabFragment);
                            ft.show(currentTabFragment);
                            ft.commitAllowingStateLoss();
                        }
                        currentTabId = checkedId;
                    }
                } catch (java.lang.InstantiationException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                } catch (IllegalAccessException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                }
            }

            /**
             * 设置Tab对应的Fragment的数据
             */
            private void setFragmentData(BaseTeacherTabFragment currentTabFragment) {
                currentTabFragment.setTeacher(teacher);
                currentTabFragment.setCourses(courses);
                currentTabFragment.setRpTabs(rpTabs);
            }

        });

        // Starts the first load as soon as the views and listeners are in place.
        loadTeacherDetail();

    }

    private void loadTeacherDetail() {
        loadTeacherDetailTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The three requests run in order, so a throw from one skips the ones after it.
                teacher = TeachingBiz.getUserDetail(teacherId);
                courses = TeachingBiz.getCourseListByTeacherId(teacherId);
                // The follow status is queried even when the teacher is the current user.
                followStatus = TeachingBiz.getFollowStatus(teacherId, App.getCurrentUser().getId());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A false result shows the error view, whose reload reruns this task.
                if (result == false) promptView.showForError();
                else promptView.hide();
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Checking the material tab fires the listener, which creates the first tab
                // fragment with the data just loaded.
                rpTabs.check(R.id.rb_material);

                LoadImageUtil.loadImage(getActivity(), teacher.getLargeAvatar(), R.drawable.default_avatar_in_teacher,
                        R.drawable.default_avatar_in_teacher, ivTeacherAvatar);
                tvTeacherName.setText(teacher.getName());
                tvTeacherCollege.setText(teacher.getCollege());

                if (teacher.needShowUserTypeIcon()) {
                    ivUserType.setVisibility(View.VISIBLE);
                    ivUserType.setImageResource(teacher.getUserTypeIcon());
                } else
                    ivUserType.setVisibility(View.GONE);
            }
        };
        loadTeacherDetailTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancels the load with interrupt when the fragment is destroyed.
        if (loadTeacherDetailTask != null) loadTeacherDetailTask.cancel(true);
        super.onDestroy();
    }
}
