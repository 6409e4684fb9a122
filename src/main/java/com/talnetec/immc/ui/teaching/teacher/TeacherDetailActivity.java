/*
 * Shows one teacher's profile page. The teacher comes from the intent extras, either as a teacher
 * code or as a JSON-serialized TUser. One background task loads the teacher detail, the follow
 * status and the course list, then fills the header and selects the material tab. Each tab
 * fragment is created from teacherTabsCache the first time its tab is selected, given the loaded
 * data, and kept in tabFragmentCache so later switches only hide and show fragments. The follow
 * icon toggles between followUser and unfollowUser; each updates followStatus and posts
 * AddSpaceEvent or RemoveSpaceEvent on EventBus.
 */
package com.talnetec.immc.ui.teaching.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.model.TeacherTab;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 教师详情
 */
@SuppressLint("UseSparseArrays")
public class TeacherDetailActivity extends BaseActivity {

    /**
     * Set from the JSON teacher at startup, or by the first load when only a code was passed;
     * every request and the current-user comparison use it.
     */
    private long teacherId;
    /**
     * Non-null only when the activity was started with the "tteacher_code" extra; teacher then
     * stays null until the first load fetches it by this code.
     */
    private String teacherCode;

    /**
     * Replaced by the freshly fetched detail on each successful load; a tab fragment receives
     * whichever instance is current when that fragment is created.
     */
    private TUser teacher;
    private List<TCourse> courses;
    /**
     * Kept in fields so onDestroy can cancel them.
     */
    private BizDataAsyncTask<Void> followUserDataTask, unfollowUserDataTask;

    private RoundImageView ivTeacherAvatar;
    private TextView tvTeacherName;
    private TextView tvTeacherCollege;
    private ImageView ivUserType;
    private ImageView ivUserFollow;

    private LoadingView promptView;

    private RadioGroup rpTabs;
    /**
     * 0 means no tab fragment has been added yet; otherwise it holds the radio id of the visible
     * tab, whose fragment is in tabFragmentCache.
     */
    private int currentTabId;
    /**
     * Maps each tab radio button id to a TeacherTab holding the fragment class to instantiate;
     * stays null until initTeacherTabsCache runs in the load success callback.
     */
    private HashMap<Integer, TeacherTab> teacherTabsCache;

    /**
     * 关注状态
     */
    private int followStatus;

    /**
     * TabId--TabFragment对应
     */
    private HashMap<Integer, BaseTeacherTabFragment> tabFragmentCache = new HashMap<Integer, BaseTeacherTabFragment>();

    /**
     * Replaced on every reload and cancelled in onDestroy.
     */
    private BizDataAsyncTask<Void> loadOrUpdateTeacherDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuser_detail);
        init();
    }

    private void init() {

        //获取用户信息，若只传入了教师编号，那么就应该使用该编号来
        //请求用户详情信息以获得id
        Intent i = getIntent();
        // When the code extra is present, the JSON extra is not read and teacherId stays 0 until
        // the load task resolves it.
        teacherCode = i.getStringExtra("tteacher_code");
        if (teacherCode == null) {
            Gson gson = new GsonBuilder().create();
            teacher = gson.fromJson(i.getStringExtra("tteacher"), TUser.class);
            teacherId = teacher.getId();
        }

        // The activity itself handles clicks; onClick dispatches on the view id.
        findViewById(R.id.iv_back).setOnClickListener(this);

        ivTeacherAvatar = (RoundImageView) findViewById(R.id.iv_teacher_avatar);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherCollege = (TextView) findViewById(R.id.tv_teacher_college);
        ivUserType = (ImageView) findViewById(R.id.iv_user_type);

        ivUserFollow = (ImageView) findViewById(R.id.iv_user_follow);
        ivUserFollow.setOnClickListener(this);

        promptView = (LoadingView) findViewById(R.id.prompt_view);
        // Reloading from the error state reruns the whole detail, follow-status and course load.
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadTeacherDetail();
            }
        });

        rpTabs = (RadioGroup) findViewById(R.id.rp_tabs);
        rpTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Path for the very first selection, when there is no visible fragment to
                    // hide.
                    if (currentTabId == 0) {
                        // The fragment is created by reflection from the class stored in
                        // teacherTabsCache, so it needs an accessible no-argument constructor; the
                        // two reflection exceptions are logged below.
                        BaseTeacherTabFragment currentTabFragment = teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                        currentTabFragment.setTeacher(teacher);
                        currentTabFragment.setCourses(courses);
                        currentTabFragment.setRpTabs(rpTabs);
                        // The follow status is handed over only at creation, so later follow or
                        // unfollow clicks in this activity do not reach fragments that already
                        // exist.
                        currentTabFragment.setFollowStatus(followStatus);
                        tabFragmentCache.put(checkedId, currentTabFragment);
                        currentTabId = checkedId;
                        ft.add(R.id.ll_teacher_tabs_container, currentTabFragment);
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity state has been saved, at the risk that the change is not
                        // restored.
                        ft.commitAllowingStateLoss();
                    } else {
                        // Example: the first switch from material to profile hides the material
                        // fragment and adds a new profile fragment; switching back to material
                        // finds it in tabFragmentCache and only shows it again.
                        BaseTeacherTabFragment lastTabFragment = tabFragmentCache.get(currentTabId);
                        BaseTeacherTabFragment currentTabFragment = tabFragmentCache.get(checkedId);
                        if (currentTabFragment == null) {
                            currentTabFragment = teacherTabsCache.get(checkedId).getFragmentClass().newInstance();
                            currentTabFragment.setTeacher(teacher);
                            currentTabFragment.setCourses(courses);
                            currentTabFragment.setRpTabs(rpTabs);
                            currentTabFragment.setFollowStatus(followStatus);
                            tabFragmentCache.put(checkedId, currentTabFragment);
                            currentTabId = checkedId;
                            ft.hide(lastTabFragment);
                            ft.add(R.id.ll_teacher_tabs_container, currentTabFragment);
                            ft.commitAllowingStateLoss();
                        } else {
                            // A reused fragment keeps the teacher and courses it got when it was
                            // created.
                            ft.hide(lastTabFragment);
                            ft.show(currentTabFragment);
                            ft.commitAllowingStateLoss();
                        }
                        currentTabId = checkedId;
                    }
                } catch (InstantiationException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                } catch (IllegalAccessException e) {
                    App.Logger.e("TeacherSpaceFragment", "", e);
                }
            }

        });

        loadTeacherDetail();

    }

    /**
     * Every TeacherTab is built with teacherId, so this runs after the load has set that id,
     * including the case where the id came from a lookup by code.
     */
    private void initTeacherTabsCache() {
        teacherTabsCache = new HashMap<>();
        //用Map来存储Tab对应的Fragment
        teacherTabsCache.put(R.id.rb_material, new TeacherTab(teacherId, TabFragmentMaterial.class));
        teacherTabsCache.put(R.id.rb_profile, new TeacherTab(teacherId, TabFragmentProfile.class));
        teacherTabsCache.put(R.id.rb_discuss, new TeacherTab(teacherId, TabFragmentDiscuss.class));
    }

    private void loadTeacherDetail() {
        loadOrUpdateTeacherDataTask = new BizDataAsyncTask<Void>(true, getSimpleLoadingView()) {

            @Override
            protected void onPreExecute() {
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                try {
                    // Pauses 700 ms on the worker thread before the requests; an interrupt only
                    // ends the pause early.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                }
                // A null teacher means only a code was passed, so the detail is fetched by code
                // and the id is taken from the result; otherwise the detail is refreshed by id.
                if (teacher == null) {
                    teacher = TeachingBiz.getUserDetail(teacherCode);
                    teacherId = teacher.getId();
                } else {
                    teacher = TeachingBiz.getUserDetail(teacherId);
                }
                // Follow status is queried only for other users; when the page shows the current
                // user, followStatus keeps its previous value, 0 on the first load.
                if (teacherId != App.getCurrentUser().getId())
                    followStatus = TeachingBiz.getFollowStatus(teacherId, App.getCurrentUser().getId());
                courses = TeachingBiz.getCourseListByTeacherId(teacherId);

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A false result shows the error view with its reload action; success hides the
                // prompt.
                if (result == false) promptView.showForError();
                else promptView.hide();
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Builds the tab map on each success because teacherId may only now be known.
                initTeacherTabsCache();
                // Checking the material tab fires the listener above, which creates the first tab
                // fragment with the teacher and courses just loaded.
                rpTabs.check(R.id.rb_material);

                //如果是当前用户，就不用显示关注图标
                if (teacherId == App.getCurrentUser().getId())
                    ivUserFollow.setVisibility(View.GONE);
                else {
                    ivUserFollow.setVisibility(View.VISIBLE);
                    // Any non-zero status counts as followed and shows the icon selected.
                    ivUserFollow.setSelected(followStatus != 0);
                }

                // The default teacher avatar is passed for both drawable arguments while the large
                // avatar URL is loaded.
                LoadImageUtil.loadImage(TeacherDetailActivity.this, teacher.getLargeAvatar(), R.drawable.default_avatar_in_teacher,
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
        loadOrUpdateTeacherDataTask.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The follow icon is a toggle: status 0 follows, and any other value unfollows.
            case R.id.iv_user_follow:
                //如果当前状态是未关注
                if (followStatus == 0) followUser();
                else unfollowUser();
                break;
        }
    }

    /**
     * 关注指定用户
     */
    private void followUser() {
        // Before the first load has resolved a teacher passed only by code, teacher is null and
        // the click does nothing.
        if (teacher != null) {
            followUserDataTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

                @Override
                protected Void doExecute() throws ZYException, BizFailure {
                    TeachingBiz.followUser(teacherId);
                    return null;
                }

                @Override
                protected void onExecuteSucceeded(Void result) {
                    ivUserFollow.setSelected(true);
                    // Setting 1 makes the next click on the icon unfollow.
                    followStatus = 1;
                    TSpace tSpace = new TSpace(teacher.getId(), teacher.getName(), "teacher", 0, true);
                    // EventBus subscribers receive this teacher's TSpace so they can add it to
                    // their list of followed spaces.
                    EventBus.getDefault().post(new AddSpaceEvent(tSpace));
                }

            };
            followUserDataTask.execute();
        }
    }

    /**
     * 取消关注指定用户
     */
    private void unfollowUser() {
        if (teacher != null) {
            unfollowUserDataTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

                @Override
                protected Void doExecute() throws ZYException, BizFailure {
                    TeachingBiz.unfollowUser(teacherId);
                    return null;
                }

                @Override
                protected void onExecuteSucceeded(Void result) {
                    ivUserFollow.setSelected(false);
                    // Resetting to 0 makes the next click on the icon follow again.
                    followStatus = 0;
                    TSpace tSpace = new TSpace(teacher.getId(), teacher.getName(), "teacher", 0, true);
                    // Posts the same TSpace shape as followUser, wrapped in a RemoveSpaceEvent.
                    EventBus.getDefault().post(new RemoveSpaceEvent(tSpace));
                }

            };
            unfollowUserDataTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels, with interrupt, whichever of the three tasks have been started before the
        // activity is torn down.
        if (loadOrUpdateTeacherDataTask != null) loadOrUpdateTeacherDataTask.cancel(true);
        if (followUserDataTask != null)
            followUserDataTask.cancel(true);
        if (unfollowUserDataTask != null) unfollowUserDataTask.cancel(true);
        super.onDestroy();
    }
}
