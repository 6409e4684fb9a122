/*
 * Profile screen for a user identified by an id or a code from the Intent. A pull-down refresh,
 * triggered 200 ms after creation, runs retrieveUserDetail. That task loads a UserDetail, stores
 * its User in the shared user field, adopts its id, and refreshes the app's cached user when it is
 * the logged-in one. On success, updateUserView fills the header, counts, detail rows and follow
 * icon, and attaches click listeners once. Clicks open the avatar viewer, post, following or
 * follower lists, or toggle following through followOrNot. onDestroy cancels both tasks.
 */
package com.talnetec.immc.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.FollowedUserDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.UserDetail;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.MyCloudFileActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import java.util.ArrayList;

/**
 * 类描述：
 *         用户个人信息Activity
 * 
 */
public class UserInfoActivity extends BaseHeaderActivity {

    /**
     * Null until the first successful load; the click handlers that need it check for null first.
     * It is assigned inside the detail task's doExecute.
     */
    private User user;

    /**
     * -1 means no id was passed, and the code is used instead. It is overwritten with the loaded
     * user's id.
     */
    private int userId;
    private String userCode;
    private ImageView ivAvatar;
    private ImageView ivSex;
    private TextView tvName;
    private TextView tvSummary;
    private LinearLayout llDetailInfoContainer;
    private LinearLayout llWeiboCount;
    private TextView tvWeiboCount;
    private LinearLayout llFollowedCount;
    private TextView tvFollowedCount;
    private LinearLayout llFollowerCount;
    private TextView tvFollowerCount;
    private ImageView ivFollowState;
    /**
     * The caller passes either KEY_USER_ID or KEY_USER_CODE; the id wins when both are present.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_CODE = "key_user_code";
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * 用户信息详情的异步加载任务
     */
    private BizDataAsyncTask<UserDetail> detailTask;
    /**
     * A new task is created on every follow tap, and only the latest one is kept for onDestroy to
     * cancel.
     */
    private BizDataAsyncTask<String> followOrNotTask;
    /**
     * Set by initListener so that later refreshes do not register the listeners again.
     */
    private boolean listenerHasInited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setHeaderRightTextRes(R.string.pl_msg);
        // Hidden until updateUserView finds the page belongs to another user, so the message
        // action needs a loaded user.
        tvHeaderRight.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        userId = intent.getIntExtra(KEY_USER_ID, -1);
        userCode = intent.getStringExtra(KEY_USER_CODE);

        initView();

        // 稍微延迟一点，先让页面跑起来
        pullToRefreshScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshingFromStart();
            }
        }, 200);
    }

    /**
     * The activity itself handles these clicks in onClick. This is only called from
     * updateUserView, so nothing responds before data arrives.
     */
    private void initListener() {
        ivAvatar.setOnClickListener(this);
        llWeiboCount.setOnClickListener(this);
        llFollowedCount.setOnClickListener(this);
        llFollowerCount.setOnClickListener(this);
        ivFollowState.setOnClickListener(this);

        listenerHasInited = true;
    }

    @Override
    protected void onClickHeaderRight() {
        CommonOperation.sendPersonalLetter(this, user);
    }

    public void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        llDetailInfoContainer = (LinearLayout) findViewById(R.id.ll_detail_info_container);
        llWeiboCount = (LinearLayout) findViewById(R.id.ll_weibo);
        tvWeiboCount = (TextView) findViewById(R.id.tv_weibo_count);
        llFollowedCount = (LinearLayout) findViewById(R.id.ll_followed);
        tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
        llFollowerCount = (LinearLayout) findViewById(R.id.ll_follower);
        tvFollowerCount = (TextView) findViewById(R.id.tv_follower_count);
        ivFollowState = (ImageView) findViewById(R.id.iv_follow_state);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // OnRefreshListener2 separates the two pull directions; only pull-down reloads, and
        // pull-up does nothing.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                retrieveUserDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.ic_progress_one));
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_avatar:
            if (user != null) {
                Intent intent = new Intent(this, ImageBrowserActivity.class);
                ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
                // Wraps the single avatar URL in a one-item AttachPic list under the "pics" extra
                // for the image browser.
                picList.add(new AttachPic(null, null, user.getFace()));
                intent.putExtra("pics", picList);
                startActivity(intent);
            }
            break;
        case R.id.iv_follow_state:
            if (user != null) {
                followOrNot();
            }
            break;
        case R.id.ll_weibo:
            if (user != null) {
                Intent intent = new Intent(this, UserWeiboActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
            break;
        case R.id.ll_followed:
            if (user != null) {
                Intent intent = new Intent(this, FollowedActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
            break;
        case R.id.ll_follower:
            if (user != null) {
                Intent intent = new Intent(this, FollowerActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
            break;
        case R.id.tv_action_name:
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + user.getPhoneNumber()));
            startActivity(intent);
            break;
        }
    }

    /**
     * Builds one icon/label/value row; the callers pass only non-empty values, apart from the
     * cloud-disk row's empty value.
     */
    private View genInfoItemView(int iconRes, int lableRes, String value) {
        LinearLayout infoItemView = (LinearLayout) View.inflate(this,
                R.layout.item_user_detail_info, null);
        ImageView ivIcon = (ImageView) infoItemView.findViewById(R.id.iv_icon);
        TextView tvLable = (TextView) infoItemView
                .findViewById(R.id.tv_lable_name);
        TextView tvValue = (TextView) infoItemView
                .findViewById(R.id.tv_lable_content);

        ivIcon.setImageResource(iconRes);
        tvLable.setText(lableRes);
        tvValue.setText(value);
        return infoItemView;
    }

    private void retrieveUserDetail() {
        // At most one detail load runs at a time. A pull while a task is pending starts nothing
        // new, because onPostExecute clears detailTask.
        if (detailTask == null) {
            detailTask = new BizDataAsyncTask<UserDetail>() {

                @Override
                protected UserDetail doExecute() throws ZYException,
                        BizFailure {
                    UserDetail result;
                    // Picks the request. With userId 42 and the logged-in id 42, the argument-free
                    // detail() is used. With another id, detail(userId) is used. With -1,
                    // detail(userCode) is used.
                    if (userId != -1) {
                        if (isLoginUser()) {
                            result = UserBiz.detail();
                        } else {
                            result = UserBiz.detail(userId);
                        }
                    } else {
                        result = UserBiz.detail(userCode);
                    }
                    
                    user = result.getUser();
                    if (result != null && user != null) {
                        // Adopting the loaded id means a page opened by code can then match the
                        // logged-in user and address follow calls by id.
                        userId = user.getId();
                        if (isLoginUser()) {
                            // 当前登录用户时，保留defaultOrgId并缓存用户信息
                            user.setDefaultOrgId(App.getCurrentUser().getDefaultOrgId());
                            App.updateCacheUser(user);
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Clearing the field lets the next pull start a new task, and the spinner
                    // stops whatever the Boolean outcome.
                    detailTask = null;
                    pullToRefreshScrollView.onRefreshComplete();
                }

                @Override
                protected void onExecuteSucceeded(UserDetail result) {
                    // Renders from the user field set in doExecute rather than from the result
                    // argument.
                    updateUserView();
                }

            };
            detailTask.execute();
        }
    }

    /**
     * 异步关注/取消关注
     */
    private void followOrNot() {
        followOrNotTask = new BizDataAsyncTask<String>(
                getSimpleLoadingView()) {

            @Override
            protected void onExecuteSucceeded(String result) {
                // 关注、取消关注成功后，修改缓存表
                FollowedUserDao followedUserDao = FollowedUserDao.getInstance();
                // The server replies with the new state: "unfollow" removes the user from the
                // local followed table, and any other reply adds them. The icon changes only for
                // the three known states.
                if (result.equals("unfollow")) {
                    ivFollowState
                            .setImageResource(R.drawable.icon_user_info_unfollow);
                    followedUserDao.deleteFollowedUserByUId(user.getId());
                } else {
                    followedUserDao.addFollowedUser(user);
                    if (result.equals("havefollow")) {
                        ivFollowState
                                .setImageResource(R.drawable.icon_user_info_has_followed);
                    } else if (result.equals("eachfollow")) {
                        ivFollowState
                                .setImageResource(R.drawable.icon_user_info_each_follow);
                    }
                }
                // Storing the new state makes the next tap call the opposite operation.
                user.setIsFollowed(result);
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String result;
                // Toggles: "unfollow" leads to follow, and "havefollow" or "eachfollow" lead to
                // unfollow. getIsFollowed must not return null.
                if (user.getIsFollowed().equals("unfollow")) {
                    result = FriendsBiz.follow(user.getId());
                } else {
                    result = FriendsBiz.unfollow(user.getId());
                }
                return result;
            }
        };
        followOrNotTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending loads so they do not complete after the screen is gone.
        if (detailTask != null) {
            detailTask.cancel(true);
        }
        if (followOrNotTask != null) {
            followOrNotTask.cancel(true);
        }
    }

    /**
     * Requires a non-null user; it is called only after a successful load.
     */
    private void updateUserView() {
        String userName = user.getUserName();
        String userFace = user.getFace();

        tvName.setText(userName);
        setHeaderCenterTextStr(userName);

        if (!StringUtil.isEmpty(userFace)) {
            LoadImageUtil.loadImage(this, userFace,
                    R.drawable.user_center_avatar_default, R.drawable.user_center_avatar_default,
                    ivAvatar);
        }

        int sex = user.getSex();
        ivSex.setVisibility(View.VISIBLE);
        // 1 shows male and 0 shows female; any other value hides the icon while keeping its space.
        if (sex == 1) {
            ivSex.setImageResource(R.drawable.male);
        } else if (sex == 0) {
            ivSex.setImageResource(R.drawable.female);
        } else {
            ivSex.setVisibility(View.INVISIBLE);
        }

        String signature = user.getMood();
        tvSummary.setVisibility(View.VISIBLE);
        if(!StringUtil.isEmpty(signature)){
            tvSummary.setText(signature);
        }else{
            tvSummary.setText(R.string.no_summary);
        }

        // Concatenating "" turns each count into a String, so setText shows the number instead of
        // treating the int as a resource id.
        tvWeiboCount.setText(user.getWeiboCount() + "");
        tvFollowedCount.setText(user.getFollowingCount() + "");
        tvFollowerCount.setText(user.getFollowerCount() + "");

        // Cleared first so that repeated refreshes do not stack duplicate rows.
        llDetailInfoContainer.removeAllViews();

        // 创建个人详细信息条目
        // 云盘
        if (user.getUserType() == 1 && getResources().getBoolean(R.bool.is_support_new_teaching)) {
            View item = genInfoItemView(R.drawable.icon_user_info_cloud_disk,
                    R.string.courseware, "");
            LinearLayout.LayoutParams groupFirstItemLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            groupFirstItemLp.setMargins(0, 0, 0, getResources()
                    .getDimensionPixelSize(R.dimen.lable_margin_in_my_fragment));
            llDetailInfoContainer.addView(item, groupFirstItemLp);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this,
                            MyCloudFileActivity.class);
                    intent.putExtra("key_int", user.getId());
                    startActivity(intent);
                }
            });
        } // if end

        // 身份
        String value = user.getIdentity();
        if (!StringUtil.isEmpty(value)) {
            // Appends the identity parameter in parentheses; identity "A" with parameter "B" shows
            // "A(B)".
            llDetailInfoContainer.addView(genInfoItemView(
                    R.drawable.icon_user_info_identity, R.string.identity,
                    value + "(" + user.getUserIdentityParam() + ")"));
        }

        // 邮箱
        value = user.getEmail();
        if (!StringUtil.isEmpty(value)) {
            llDetailInfoContainer.addView(genInfoItemView(
                    R.drawable.icon_user_info_email, R.string.email, value));
        }

        // 学院
        value = user.getCollege();
        if (!StringUtil.isEmpty(value)) {
            llDetailInfoContainer.addView(genInfoItemView(
                    R.drawable.icon_user_info_yuan, R.string.college, value));
        }

        // 专业
        value = user.getSpecialty();
        if (!StringUtil.isEmpty(value)) {
            llDetailInfoContainer.addView(genInfoItemView(
                    R.drawable.icon_user_info_xi, R.string.specialty, value));
        }

        // 年级
        value = user.getGrade();
        if (!StringUtil.isEmpty(value)) {
            llDetailInfoContainer.addView(genInfoItemView(
                    R.drawable.icon_user_info_ji, R.string.grade, value));
        }

        // 班级
        value = user.getClazz();
        if (!StringUtil.isEmpty(value)) {
            llDetailInfoContainer.addView(genInfoItemView(
                    R.drawable.icon_user_info_ban, R.string.clazz, value));
        }

        int count = llDetailInfoContainer.getChildCount();
        // When at least one row exists, the last row gets the common selector background.
        if (count > 0) {
            llDetailInfoContainer
                    .getChildAt(llDetailInfoContainer.getChildCount() - 1)
                    .setBackgroundResource(R.drawable.common_item_selector);
        }

        // 如果是当前用户，隐藏关注/私信按钮
        if (!isLoginUser()) {
            // For another user, this reveals the message button and the follow icon. For the
            // logged-in user, the header button stays hidden as set in onCreate.
            tvHeaderRight.setVisibility(View.VISIBLE);
            ivFollowState.setVisibility(View.VISIBLE);
            String followState = user.getIsFollowed();
            // getIsFollowed must not return null. Any value other than the three known ones leaves
            // the icon as it was.
            if (followState.equals("unfollow")) {
                ivFollowState
                        .setImageResource(R.drawable.icon_user_info_unfollow);
            } else if (followState.equals("havefollow")) {
                ivFollowState
                        .setImageResource(R.drawable.icon_user_info_has_followed);
            } else if (followState.equals("eachfollow")) {
                ivFollowState
                        .setImageResource(R.drawable.icon_user_info_each_follow);
            }
        }

        // Listeners are attached after the first successful load and never again.
        if (!listenerHasInited) {
            initListener();
        }
    }

    private boolean isLoginUser() {
        User loginUser = App.getCurrentUser();
        // Before a load that started from a code, userId is still -1, so this is false unless the
        // current user's id is -1. App.getCurrentUser must not return null.
        return userId == loginUser.getId();
    }
}
