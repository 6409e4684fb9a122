/*
 * Shows the weibo feed for the user's current organization and lets the user switch organizations
 * or the followed feed from a popup under the header title. onCreate picks the header arrow style
 * from the unread count, then init configures the list and loadCache fills weiboList off the main
 * thread before creating the adapter. Tapping the title opens the picker from the cached
 * organization list and refreshes that list from the server in the background. Event bus handlers
 * on the main thread keep the header arrow and the shared weiboList and adapter up to date; they
 * use fields that are set only once loadCache's onPostExecute has run.
 */
package com.talnetec.immc.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.immc.ui.home.event.TransferWeiboEvent;
import com.talnetec.immc.util.poll.PollHelper;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseSensorHeaderActivity {

    /**
     * Resolved once, when the class loads, through the application context rather than an
     * activity.
     */
    private static final int ORG_WINDOW_DIVIDER_HEIGHT = App.getAppContext().getResources().
            getDimensionPixelSize(R.dimen.org_window_divider_height);
    private static final boolean showOrgOperationView = false;

    private HomeAdapter1 adapter;
    private HomeListView lvHome;
    private List<Organization> orgList;
    private List<BaseModel> weiboList;

    /**
     * Records which arrow drawable is showing, so onUpdateNewMessageCountEvent swaps the drawable
     * only when the unread state actually changes.
     */
    boolean headerIsCommonStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        setHeaderRightBgRes(R.drawable.icon_create_selector);

        // Any unread weibo in any organization selects the arrow with the red pointer.
        if (PollHelper.getInstance().getNewMessageCount().getAllWeiboCount() > 0)
            setHeaderToNewMsgStyle();
        else {
            setHeaderToCommonStyler();
        }

        tvHeaderCenter.setOnClickListener(this);
        init();
    }

    private void init() {
        tvHeaderCenter.setText(App.getCurrentUser().getDefaultOrganization().getShortName());
        lvHome = (HomeListView) findViewById(R.id.lv_home);
        String appId = getIntent().getStringExtra("app_id");
        lvHome.setAppId(appId);
        // 10 is the organization-feed type; showOrgListWindow sets it back to 10 for an
        // organization and to 11 for the followed feed.
        lvHome.setOperateType(10);
        loadCache();
    }

    private void setHeaderToNewMsgStyle() {
        headerIsCommonStyle = false;
        Drawable dright = getResources().getDrawable(R.drawable.bottom_arrow_in_home_list_with_red_pointer);
        dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
    }

    private void setHeaderToCommonStyler() {
        headerIsCommonStyle = true;
        Drawable dright = getResources().getDrawable(R.drawable.bottom_arrow_in_home_list);
        dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
    }

    /**
     * Reads cached weibos in the background, then binds the list on the main thread in
     * onPostExecute.
     */
    private void loadCache() {
        new EasyLocalTask<Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                int newWeiboCount = PollHelper.getInstance().getNewMessageCount().
                        getWeiboCountByOrgId(AppConfig.OFFICIAL_ORG_ID);
                // If the official organization has unread posts, the list starts empty instead of
                // showing stale cached posts.
                if (newWeiboCount != 0) {
                    weiboList = new ArrayList<BaseModel>();
                } else {
                    weiboList = WeiboDao.getInstance().getWeiBoList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The adapter wraps weiboList directly, so the event handlers and the organization
                // picker change what it shows by mutating that list.
                adapter = new HomeAdapter1(weiboList, HomeActivity.this);
                lvHome.setAdapter(adapter);
                int newWeiboCount = PollHelper.getInstance().getNewMessageCount().
                        getWeiboCountByOrgId(App.getCurrentUser().getDefaultOrgId());
                // Here the count is taken for the default organization, not the official one used
                // above; a refresh starts only when there are new posts and the list already has
                // rows.
                if (newWeiboCount > 0 && weiboList.size() > 0) {
                    // Posting defers refreshNew until the list has processed the adapter just set.
                    lvHome.post(new Runnable() {
                        @Override
                        public void run() {
                            lvHome.refreshNew();
                        }
                    });
                }
            }

        }.execute();
    }

    public void setHeaderCenter(String orgName) {
        tvHeaderCenter.setText(orgName);
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(this, CreateWeiboActivity.class);
        intent.putExtra("organization_id", App.getCurrentUser().getDefaultOrgId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.header_center: {
                // Any refresh in progress is cancelled before the picker opens.
                lvHome.cancelRefreshTask();
                getOrgList();
            }
            break;
        }
    }

    private void getOrgList() {
        // The window is built from the organization list already cached; the server refresh that
        // follows only affects later openings.
        showOrgListWindow(tvHeaderCenter);
        // 异步获取一次组织列表
        updateOrgsSliently();
    }

    private void showOrgListWindow(View view) {
        orgList = App.getCurrentUser().getOrganizations();

        // 组织列表或我的关注列表的当前选择项是否是已关注
        final boolean isSelectedMyFollowed = tvHeaderCenter.getText().toString().equals(getString(R.string.my_followed));

        // A private copy, so that clearing and refilling orgList in updateOrgsSliently cannot
        // shift the indexes the window's clicks rely on.
        final List<Organization> orgs = new ArrayList<>();
        orgs.addAll(orgList);

        // 组织列表填入ActionItem
        List<ActionItem> actions = new ArrayList<>();
        NewMessageCount ncount = PollHelper.getInstance().getNewMessageCount();
        // One item per organization, carrying its unread count; the default organization is marked
        // selected unless the followed feed is showing.
        for (Organization org : orgs) {
            ActionItem action = new ActionItem(org.getShortName());
            action.setNewMsgCount(ncount.
                    getWeiboCountByOrgId(org.getId()));
            // 将当前选择的组织切换选中状态
            if (!isSelectedMyFollowed && org.getId() == App.getCurrentUser().getDefaultOrgId())
                action.setSelected(true);
            actions.add(action);
        }

        if (AppConfig.IS_WEIBO_ORG_CONTAINS_MY_FOLLOWED) {
            // The followed entry is inserted at index 1, which shifts every organization after the
            // first down by one: orgs [A, B, C] become items [A, followed, B, C].
            actions.add(1, new ActionItem(getString(R.string.my_followed)));
            if (isSelectedMyFollowed) {
                actions.get(1).setSelected(true);
            }
        }

        new CommonCategoryWindow(this, actions, true) {

            @Override
            public void onActionItemClick(int position) {
                // Choosing the followed entry while it is already showing does nothing.
                if (AppConfig.IS_WEIBO_ORG_CONTAINS_MY_FOLLOWED && position == 1) {
                    if (!isSelectedMyFollowed) {
                        lvHome.setOperateType(11);
                        setHeaderCenterTextRes(R.string.my_followed);
                        lvHome.refreshNew();
                    }
                } else {
                    lvHome.setOperateType(10);
                    Organization selectedOrg;

                    if (AppConfig.IS_WEIBO_ORG_CONTAINS_MY_FOLLOWED) {
                        // Undoes the insertion at index 1: with items [A, followed, B, C],
                        // position 2 maps to orgs.get(1), which is B.
                        if (position == 0)
                            selectedOrg = orgs.get(position);
                        else
                            selectedOrg = orgs.get(position - 1);
                    } else
                        selectedOrg = orgs.get(position);

                    // Position 0 always passes, so picking the first organization reloads even
                    // when it is already the default.
                    if (App.getCurrentUser().getDefaultOrgId() != selectedOrg.getId()
                            || position == 0) {
                        // The choice is stored in the cached user and local cache only when
                        // organizations exist; the header and list update either way.
                        if (orgList.size() != 0) {
                            int selectedOrgId = selectedOrg.getId();
                            App.updateCacheUser(orgList, selectedOrgId);
                            AppLocalCache.saveCurrentOrgId(selectedOrgId);
                            AppLocalCache.saveServerOrgIdModified(false);
                        }
                        tvHeaderCenter.setText(selectedOrg.getShortName());
                        // An organization with unread posts gets an empty list under a fresh
                        // adapter; otherwise the cached weibos are reloaded into the same list, on
                        // the main thread here.
                        if (PollHelper.getInstance().getNewMessageCount().
                                getWeiboCountByOrgId(selectedOrg.getId()) > 0) {
                            lvHome.setAdapter(adapter);
                            weiboList.clear();
                            adapter = new HomeAdapter1(weiboList, HomeActivity.this);
                            lvHome.setAdapter(adapter);

                        } else {
                            weiboList.clear();
                            weiboList.addAll(WeiboDao.getInstance().getWeiBoList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            protected int measureWindowHeight() {
                // The window height includes the divider's height in addition to the base height.
                return super.measureWindowHeight() + ORG_WINDOW_DIVIDER_HEIGHT;
            }

            @Override
            protected void setWindowView() {
                super.setWindowView();
                // Controlled by a different flag from the followed entry; the divider goes in at
                // child index 2, after the first two children of cacegoryContainer.
                if (AppConfig.IS_WEIBO_ORG_CONTAINS_MY_ORG_VIEW) {
                    View orgWindowDIvider = View.inflate(HomeActivity.this, R.layout.org_window_divider_view, null);
                    cacegoryContainer.addView(orgWindowDIvider, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ORG_WINDOW_DIVIDER_HEIGHT));
                }
            }
        }.show(view);
    }

    /**
     * Background refresh with no user feedback: network, timeout, exception and failure callbacks
     * do nothing, so orgList stays as it was.
     */
    private void updateOrgsSliently() {
        new BizDataAsyncTask<Object>() {

            @Override
            protected Object doExecute() throws ZYException, BizFailure {
                return OrganizationBiz.retrieveOrganizations();
            }

            @Override
            protected void onNetworkNotAvailable() {
            }

            @Override
            protected void onOperationTimeout() {
            }

            protected void onExecuteSucceeded(Object result) {
                // An existing list is cleared and refilled in place, so other holders of the same
                // list object see the new organizations.
                if (orgList == null) {
                    orgList = (List<Organization>) result;
                } else {
                    orgList.clear();
                    orgList.addAll((List<Organization>) result);
                }
                App.updateCacheUser(orgList);
            }

            protected void onExecuteException(ZYException exception) {
            }

            protected void onExecuteFailure(BizFailure failure) {
            }

        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
        // Only switches the arrow when the unread state has crossed zero in either direction.
        if (PollHelper.
                getInstance().getNewMessageCount().getAllWeiboCount() > 0) {
            if (headerIsCommonStyle) {
                setHeaderToNewMsgStyle();
            }
        } else {
            if (!headerIsCommonStyle) {
                setHeaderToCommonStyler();
            }
        }
    }

    /**
     * 转发
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTransferWeiboEvent(TransferWeiboEvent event) {
        // remove(Object) removes the first element equal to the event's weibo; nothing happens if
        // there is none.
        weiboList.remove(event.getWeibo());
        adapter.notifyDataSetChanged();
    }

    /**
     * 新增微博或更新微博
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
        Weibo weiboTemp = event.getWeibo();
        // Events for organizations other than the current default are ignored.
        if (weiboTemp != null && App.getCurrentUser().getDefaultOrg().getId() == weiboTemp.getCompanyId()) {
            if (weiboTemp.isDel()) {
                weiboList.remove(weiboTemp);
                adapter.notifyDataSetChanged();
            } else {
                // indexOf relies on Weibo equality, so an updated copy replaces the row it
                // matches.
                int index = weiboList.indexOf(weiboTemp);
                if (index != -1) {
                    weiboList.set(index, weiboTemp);
                } else {
                    // Unknown weibos are added only for a publish operation, and then at the top;
                    // other unknown updates are dropped.
                    if (event.isPublishNewWeiboOperate()) {//发布新微博
                        weiboList.add(0, weiboTemp);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Opting in is what makes the three @Subscribe handlers above receive events.
        return true;
    }
}
