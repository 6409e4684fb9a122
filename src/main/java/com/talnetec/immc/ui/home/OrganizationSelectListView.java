/*
 * Fetches the organization list through OrganizationBiz and removes up to two entries before
 * returning it. Callers set the filters before the list refreshes: filterOfficialOrg drops the
 * entry equal to AppConfig.OFFICIAL_ORG_ID, and a non-zero needFilterOrgId drops that organization
 * too.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class OrganizationSelectListView extends BaseListView {
    private boolean filterOfficialOrg = false;
    private boolean getAllOrg = false;
    /**
     * 0, the default, means no organization is filtered out.
     */
    private int needFilterOrgId;

    public OrganizationSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load-more is reported as off; to match, doRefreshFooter returns null.
     */
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    public int getNeedFilterOrgId() {
        return this.needFilterOrgId;
    }

    public void setNeedFilterOrgId(int needFilterOrgId) {
        this.needFilterOrgId = needFilterOrgId;
    }

    public boolean isFilterOfficialOrg() {
        return this.filterOfficialOrg;
    }

    public void setFilterOfficialOrg(boolean filterOfficialOrg) {
        this.filterOfficialOrg = filterOfficialOrg;
    }

    public boolean isGetAllOrg() {
        return this.getAllOrg;
    }

    public void setGetAllOrg(boolean getAllOrg) {
        this.getAllOrg = getAllOrg;
    }

    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<BaseModel> bms = OrganizationBiz.retrieveOrganizations();
        if (this.filterOfficialOrg) {
            // List.remove(Object) drops the first element equal to this placeholder, so the
            // removal depends on how Organization defines equality; if no element is equal, the
            // list is unchanged.
            bms.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
        }
        if (this.needFilterOrgId != 0) {
            bms.remove(new Organization(this.needFilterOrgId, ""));
        }
        return bms;
    }

    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return null;
    }
}
