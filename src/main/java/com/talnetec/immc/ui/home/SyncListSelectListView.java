/*
 * A list view that loads the organization list on refresh and can drop the current user's default
 * organization. It hands the result to a listener and then returns it for display. Load-more is
 * reported as not supplied, and the footer refresh returns no data, so only the refresh path
 * produces items.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class SyncListSelectListView extends BaseListView {
    private boolean needFilterCurOrg;
    private OnPostRefreshNewListener onPostRefreshNewListener;
    public static final int SINA_WEIBO_ORG_ID = -11;

    public SyncListSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<BaseModel> bms = OrganizationBiz.retrieveOrganizations();

        if (needFilterCurOrg) {
            // Removes the first entry equal to an Organization built from the default org id; if
            // no entry is equal, the list is unchanged.
            bms.remove(new Organization(App.getCurrentUser().getDefaultOrgId(), ""));
        }

        // Called with no null check, so setOnPostRefreshNewListener must be called before any
        // refresh; whatever the listener changes on the items is in place before the list is
        // returned.
        onPostRefreshNewListener.onPostRefreshNew(bms);
        return bms;
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return null;
    }

    /**
     * Read on each refresh, so it must be set before the first refresh to affect it.
     */
    public void setNeedFilterCurOrg(boolean needFilterCurOrg) {
        this.needFilterCurOrg = needFilterCurOrg;
    }

    public void setOnPostRefreshNewListener(OnPostRefreshNewListener onPostRefreshNewListener) {
        this.onPostRefreshNewListener = onPostRefreshNewListener;
    }

    public interface OnPostRefreshNewListener {
        void onPostRefreshNew(List<BaseModel> newList);
    }
}
