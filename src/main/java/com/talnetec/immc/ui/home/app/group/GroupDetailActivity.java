/*
 * Shows one organization's logo, name, creator and description, with a header action to join or
 * exit and rows for messages, members and editing. The Organization arrives in the 'organization'
 * extra and setData redraws every view from it; that happens on create, after a join, and whenever
 * an InsertOrUpdateOrgEvent for an equal organization arrives, including the ones this screen
 * posts itself. Exit and join run OrganizationBiz calls through BizDataAsyncTask, and a delete
 * event closes the screen. On finishing, the current organization is returned as the result under
 * 'org'.
 */
package com.talnetec.immc.ui.home.app.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.immc.ui.my.MyColleagueActivity;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 功能描述：微群详情界面
 */
public class GroupDetailActivity extends BaseHeaderActivity {
    public static final String GROUP_BUNDLE_ITEM = "GROUP_BUNDLE_ITEM";

    private Organization org;

    private ImageView mIvLogo;
    private TextView mTvGroupName, mTvGroupMaster, mTvGroupContent;
    private LinearLayout mLlMsg, mLlEditInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        org = (Organization) getIntent().getSerializableExtra("organization");

        // The extra must hold an Organization, or this call fails; wee-course organizations get
        // their own title here and their own description label in setData.
        if (org.isWeeCourse()) {
            setHeaderCenterTextRes(R.string.wee_course_detail);
        } else {
            setHeaderCenterTextRes(R.string.group_detail);
        }

        init();
        setData();
    }

    private final void init() {
        mIvLogo = (ImageView) findViewById(R.id.iv_group_detail_logo);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_detail_name);
        mTvGroupMaster = (TextView) findViewById(R.id.tv_group_detail_master);
        mTvGroupContent = (TextView) findViewById(R.id.tv_group_detail_content);
        mLlMsg = ((LinearLayout) findViewById(R.id.ll_group_detail_msg));
        mLlEditInfo = ((LinearLayout) findViewById(R.id.ll_edit));

        // All four clickable views route to onClick below, which dispatches on view id.
        mLlMsg.setOnClickListener(this);
        mLlEditInfo.setOnClickListener(this);

        mTvGroupMaster.setOnClickListener(this);
        findViewById(R.id.ll_group_detail_member).setOnClickListener(this);
    }

    private final void setData() {
        LoadImageUtil.loadImage(this, org.getLogUrl(),
                R.drawable.default_group_logo, R.drawable.default_group_logo,
                mIvLogo);
        mTvGroupName.setText(org.getName());
        mTvGroupMaster.setText(getString(R.string.creator)
                + org.getCreatorName());
        String content = null;
        if (org.isWeeCourse()) {
            content = getString(R.string.wee_course_content) + org.getRemark();
        } else {
            content = getString(R.string.group_content) + org.getRemark();
        }
        mTvGroupContent.setText(content);

        // Header action and message row follow the join state: joined shows exit and the message
        // row, not joined shows join, approving shows a label; other states leave both unchanged.
        int state = org.getState();
        if (state == 1) {
            setHeaderRightTextRes(R.string.exit);
            mLlMsg.setVisibility(View.VISIBLE);
        } else if (state == 0) {
            mLlMsg.setVisibility(View.GONE);
            setHeaderRightTextRes(R.string.join_group);
        } else if (state == 2) {
            mLlMsg.setVisibility(View.GONE);
            setHeaderRightTextRes(R.string.approving);
        }

        // The edit row shows only when the current user's id is in the organization's admin id
        // list.
        if (org.getAdminIdList().contains(App.getCurrentUser().getId())) {
            mLlEditInfo.setVisibility(View.VISIBLE);
        } else {
            mLlEditInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        int state = org.getState();
        // Only 0 (join) and 1 (exit) act; approving and other states ignore the header tap.
        switch (state) {
            case 0:
                add();
                break;
            case 1:
                exit();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_group_detail_master:
                // Tapping the creator line opens that user's info through CommonOperation.
                CommonOperation.showUserInfo(org.getCreatorId(), this);
                break;
            case R.id.ll_group_detail_msg:
                // Opening messages for an organization other than the user's default first makes
                // it the cached user's current organization, saves its id and clears the
                // server-modified flag, then returns to HomeActivity and closes this screen.
                if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
                    App.updateCacheUser(
                            App.getCurrentUser().getOrganizations(),
                            org.getId());
                    AppLocalCache.saveCurrentOrgId(org.getId());
                    AppLocalCache.saveServerOrgIdModified(false);
                }
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case R.id.ll_group_detail_member:
                Intent i = new Intent(this, MyColleagueActivity.class);
                i.putExtra("organization", org);
                startActivity(i);
                break;
            case R.id.ll_edit:
                Intent editIntent = new Intent(this, CreateGroupActivity.class);
                editIntent.putExtra("organization", org);
                startActivity(editIntent);
                break;
            default:
                break;
        }
    }

    private final void exit() {
        new PromptOkCancel(this) {

            @Override
            protected void onOk() {
                doExitGroup();
            }
        }.show(R.string.prompt, R.string.confirm_exit_group);
    }

    private void doExitGroup() {
        // The loading view comes from the base activity.
        new BizDataAsyncTask<Integer>(getSimpleLoadingView()) {

            @Override
            protected Integer doExecute() throws ZYException, BizFailure {
                // The user loses the organization and is saved whatever the result; only result 1
                // keeps the organization, now marked not joined.
                int result = OrganizationBiz.exitOrganization(org.getId());

                App.removeOneOrgFromCurrentUser(org);
                UserDao.getInstance().updateUser(App.getCurrentUser());

                if (result == 1)
                {
                    org.setState(0);
                }

                return result;
            }

            @Override
            protected void onExecuteSucceeded(Integer result) {
                // This screen does not redraw here: its own subscriber receives the event,
                // redrawing for result 1 and finishing on DELETE_ORG for any other result.
                EventBus.getDefault().post(
                        new InsertOrUpdateOrgEvent(org)
                                .setExtraAction(result == 1 ? null
                                        : ExtraAction.DELETE_ORG));
            }
        }.execute();
    }

    private final void add() {
        new BizDataAsyncTask<Integer>(getSimpleLoadingView()) {

            @Override
            protected Integer doExecute() throws ZYException, BizFailure {
                // Only a result of 1 adds the organization to the current user and saves the user;
                // other results do not.
                int result = OrganizationBiz.joinOrganization(org.getId(), "");

                if (result == 1) {
                    App.addOneOrgToCurrentUser(org);
                    UserDao.getInstance().updateUser(App.getCurrentUser());
                }

                return result;
            }

            @Override
            protected void onExecuteSucceeded(Integer result) {
                //服务器状态通知已加入或者审核中
                org.setState(result);
                // Redraw now; the posted event reaches this screen's subscriber as well and
                // redraws again.
                setData();

                EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org));
            }
        }.execute();
    }

    @Override
    protected void onPreFinish() {
        // The possibly updated organization goes back to the caller under 'org' with RESULT_OK.
        Intent i = new Intent();
        i.putExtra("org", org);
        setResult(Activity.RESULT_OK,i);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateOrgEvent(InsertOrUpdateOrgEvent event) {
        Organization org = event.getOrg();
        // Match by Organization.equals; the event's instance then replaces the held one so later
        // reads see its state.
        if (org != null && org.equals(this.org)) {
            this.org = org;
            if (event.getExtraAction() != null
                    && event.getExtraAction() == ExtraAction.DELETE_ORG) {
                finish();
            } else {
                setData();
            }
        }
    }
}
