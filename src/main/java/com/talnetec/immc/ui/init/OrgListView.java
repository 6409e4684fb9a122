/*
 * Shows a paged list of organizations matching orgName, with a layout shown when the result is
 * empty. The first page is searched starting from id 0. Each further page starts from the id of
 * the last loaded Organization, so listData must hold only Organization items.
 * setNoDataPromptLayout must be called before any refresh, because both refresh and promptNoData
 * touch that layout.
 */
package com.talnetec.immc.ui.init;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class OrgListView extends BaseListView {

    private String orgName;
    private ViewGroup llNoDataPrompt;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setNoDataPromptLayout(ViewGroup llNoDataPrompt) {
        this.llNoDataPrompt = llNoDataPrompt;
    }

    @Override
    protected void promptNoData() {
        // The prompt appears only when nothing at all is loaded; if earlier pages exist, an empty
        // next page leaves it hidden.
        if (listData.size() == 0) llNoDataPrompt.setVisibility(View.VISIBLE);
    }

    public OrgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void refresh(int operateType) {
        // Only when operateType is 1 is the prompt hidden before the base refresh runs; other
        // values leave it as it was.
        if (operateType == 1) llNoDataPrompt.setVisibility(View.GONE);
        super.refresh(operateType);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return OrganizationBiz.searchOrganization(orgName, 0, true, getPageCount(), "0");
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Uses the id of the last item in listData as the cursor. orgName, the page size and the
        // trailing "0" are passed the same way as for the first page.
        return OrganizationBiz.searchOrganization(orgName, ((Organization) (listData.get(listData.size() - 1))).getId(), true,
                getPageCount(), "0");
    }

}
