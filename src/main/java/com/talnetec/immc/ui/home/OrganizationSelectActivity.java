/*
 * Lets the user pick organizations and act on them in one of five modes set by the int extra under
 * ACTION_KEY: share an app model, a weibo or a string, switch the current organization, or move a
 * weibo. onCreate reads the mode's extras, and init sets the list's filters and binds an
 * OrgSelectAdapter over orgList. Row clicks either toggle selection or act at once. In share modes
 * the header-right button runs share, then a comment dialog, then a BizDataAsyncTask that sends
 * the comma-joined selected ids and closes the screen.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.event.TransferWeiboEvent;
import com.talnetec.immc.util.ShareCommentDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrganizationSelectActivity extends BaseHeaderActivity {
    /**
     * Extra key whose int value picks the mode; a missing or unknown value makes onCreate throw.
     */
    public static final String ACTION_KEY = "share_action_key";
    public static final int ACTION_SHARE_APP = 12;
    public static final int ACTION_SHARE_WEIBO = 13;
    public static final int ACTION_SHARE_CONTENT = 14;
    public static final int ACTION_SHOW_MORE_ORG = 15;
    public static final int ACTION_TRANSFE_WEIBO = 16;
    /**
     * Mode read once in onCreate and consulted by init, share and the row click listener.
     */
    private int action;
    /**
     * Dialog title resource that share picks from the mode before showing the comment dialog.
     */
    private int titleRes;
    private Weibo weibo;
    private String sharedContent;
    private OrganizationSelectListView lvOrgSelect;
    private OrgSelectAdapter adapter;
    /**
     * Backing list handed to the adapter; checkSelectedAnyOrg and genSelectedOrgString scan it and
     * cast every element to Organization.
     */
    private List<BaseModel> orgList;
    /**
     * Kept so onDestroy can cancel a pending share or transfer.
     */
    private BizDataAsyncTask<Void> shareTask;
    private BizDataAsyncTask<Void> transferTask;
    /**
     * Set only for ACTION_SHARE_WEIBO, from the filter_current_org extra.
     */
    private boolean filterCurrentOrg;
    private AppBaseModel appModel;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_select);
        setHeaderCenterTextRes(R.string.select_org);
        setHeaderRightTextRes(R.string.share);
        Intent i = getIntent();
        // The weibo extra is read for every mode but used only by weibo sharing and transfer; init
        // dereferences it for transfer, so that mode needs the extra.
        this.weibo = (Weibo) i.getSerializableExtra("weibo");
        this.action = i.getIntExtra(ACTION_KEY, -1);
        if (this.action == ACTION_SHARE_APP) {
            this.appModel = (AppBaseModel) i.getSerializableExtra("key_app_base_model");
        } else if (this.action == ACTION_SHARE_WEIBO) {
            this.filterCurrentOrg = i.getBooleanExtra("filter_current_org", false);
        } else if (this.action == ACTION_SHOW_MORE_ORG) {
            // 4 is INVISIBLE and 8 below is GONE: in these two modes a row click does the work, so
            // the share button is hidden.
            this.tvHeaderRight.setVisibility(4);
            setHeaderCenterTextRes(R.string.more_org);
        } else if (this.action == ACTION_TRANSFE_WEIBO) {
            this.tvHeaderRight.setVisibility(8);
        } else if (this.action == ACTION_SHARE_CONTENT) {
            this.sharedContent = i.getStringExtra("key_string");
        } else {
            throw new RuntimeException("you must set the \"action\" before use this acivity!");
        }
        init();
    }

    private void init() {
        this.lvOrgSelect = (OrganizationSelectListView) findViewById(R.id.lv_org_select);
        if (this.action == ACTION_SHARE_WEIBO) {
            this.lvOrgSelect.setFilterOfficialOrg(false);
            // Leaves the user's default organization out of the fetched list when the caller asked
            // for it.
            if (this.filterCurrentOrg) {
                this.lvOrgSelect.setNeedFilterOrgId(App.getCurrentUser().getDefaultOrgId());
            }
        }
        if (this.action == ACTION_SHOW_MORE_ORG) {
            this.lvOrgSelect.setFilterOfficialOrg(false);
        }
        if (this.action == ACTION_TRANSFE_WEIBO) {
            // The weibo's current organization is left out, so the weibo can't be moved to where
            // it already is.
            this.lvOrgSelect.setNeedFilterOrgId(this.weibo.getCompanyId());
            this.lvOrgSelect.setGetAllOrg(true);
        }
        this.orgList = new ArrayList();
        this.adapter = new OrgSelectAdapter(this.orgList, this);
        this.lvOrgSelect.setAdapter(this.adapter);
    }

    protected void onClickHeaderRight() {
        share();
    }

    /**
     * Returns true as soon as one selected organization is found; share goes no further without
     * one.
     */
    private boolean checkSelectedAnyOrg() {
        for (BaseModel item : this.orgList) {
            if (((Organization) item).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selected ids 3 and 7 give "3,7," and the trailing comma is trimmed to "3,7". With nothing
     * selected the string stays empty and substring(0, -1) throws, so share opens the dialog that
     * leads here only after checkSelectedAnyOrg has passed.
     */
    private String genSelectedOrgString() {
        String orgsStr = "";
        for (BaseModel item : this.orgList) {
            if (((Organization) item).isSelected()) {
                orgsStr = new StringBuilder(String.valueOf(orgsStr)).append(((Organization) item).getId()).append(",").toString();
            }
        }
        return orgsStr.substring(0, orgsStr.length() - 1);
    }

    protected void share() {
        if (checkSelectedAnyOrg()) {
            if (this.action == ACTION_SHARE_APP) {
                this.titleRes = R.string.share_to_app;
            } else if (this.action == ACTION_SHARE_WEIBO) {
                this.titleRes = R.string.share_to_weibo;
            } else if (this.action == 14) {
                this.titleRes = R.string.share_to_other;
            }
            // The comment the user enters reaches the mode's sending method through onOK.
            new ShareCommentDialog() {
                public void onOK(String shareComment) {
                    if (OrganizationSelectActivity.this.action == OrganizationSelectActivity.ACTION_SHARE_APP) {
                        OrganizationSelectActivity.this.shareApp(shareComment);
                        OrganizationSelectActivity.this.titleRes = R.string.share_to_app;
                    } else if (OrganizationSelectActivity.this.action == OrganizationSelectActivity.ACTION_SHARE_WEIBO) {
                        OrganizationSelectActivity.this.shareWeibo(shareComment);
                        OrganizationSelectActivity.this.titleRes = R.string.share_to_weibo;
                    } else if (OrganizationSelectActivity.this.action == OrganizationSelectActivity.ACTION_SHARE_CONTENT) {
                        OrganizationSelectActivity.this.share(shareComment);
                        OrganizationSelectActivity.this.titleRes = R.string.share_to_other;
                    }
                }
            }.show(this, this.titleRes);
            return;
        }
        // Without a selection only a prompt is shown, and the screen stays open.
        App.Logger.t(this, R.string.please_select_org_for_share);
    }

    protected void shareApp(final String shareComment) {
        // doExecute builds the id string itself, so it uses the selection as it stands when the
        // task runs.
        this.shareTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            protected Void doExecute() throws ZYException, BizFailure {
                OrganizationBiz.share(OrganizationSelectActivity.this.genSelectedOrgString(), shareComment, OrganizationSelectActivity.this.appModel);
                return null;
            }

            // Reports success and closes the screen; the success path of all three share tasks is
            // the same.
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(OrganizationSelectActivity.this, R.string.share_succeed);
                OrganizationSelectActivity.this.finish();
            }
        };
        this.shareTask.execute(new Void[0]);
    }

    private void shareWeibo(String shareComment) {
        final String comment = shareComment;
        this.shareTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            protected Void doExecute() throws ZYException, BizFailure {
                // Defaults for attachment kinds the weibo lacks: "[]" for the list fields and an
                // empty string for the single voice item.
                String fileJson = "[]";
                String picJson = "[]";
                String voiceJson = "";
                String audioJson = "[]";
                String videoJson = "[]";
                String cloudfileJson = "[]";
                if (OrganizationSelectActivity.this.weibo.getAttacheFiles().size() > 0) {
                    // This Gson serializes only fields marked @Expose; the voice object below uses
                    // a plain Gson, so all of its fields are sent.
                    fileJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(OrganizationSelectActivity.this.weibo.getAttacheFiles());
                }
                if (OrganizationSelectActivity.this.weibo.getAttachPics().size() > 0) {
                    picJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(OrganizationSelectActivity.this.weibo.getAttachPics());
                }
                if (OrganizationSelectActivity.this.weibo.getAudio() != null) {
                    voiceJson = new GsonBuilder().create().toJson(OrganizationSelectActivity.this.weibo.getAudio());
                }
                if (OrganizationSelectActivity.this.weibo.getAttachAudios().size() > 0) {
                    audioJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(OrganizationSelectActivity.this.weibo.getAttachAudios());
                }
                if (OrganizationSelectActivity.this.weibo.getAttachVideos().size() > 0) {
                    videoJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(OrganizationSelectActivity.this.weibo.getAttachVideos());
                }
                if (OrganizationSelectActivity.this.weibo.getAttachCloudFiles().size() > 0) {
                    cloudfileJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(OrganizationSelectActivity.this.weibo.getAttachCloudFiles());
                }
                String content = OrganizationSelectActivity.this.weibo.getContent();
                // A non-empty comment goes in front, joined by "//": comment "nice" and content
                // "hello" give "nice//hello". An empty comment leaves the content as it is.
                if (!StringUtil.isEmpty(comment)) {
                    content = new StringBuilder(String.valueOf(comment)).append("//").append(content).toString();
                }
                String sinaJson = OrganizationSelectActivity.this.weibo.getSinaWeiboJsonStr();
                // A weibo with Sina JSON is shared with it as its addon, as a letter shares it.
                if (sinaJson == null) {
                    // Without Sina JSON all six attachment strings are sent; with it, only
                    // pictures and files travel beside the Sina JSON.
                    WeiboBiz.shareWeiboToOrgs(OrganizationSelectActivity.this.genSelectedOrgString(), content, picJson, fileJson, voiceJson, audioJson, videoJson, cloudfileJson);
                } else {
                    WeiboBiz.shareWeiboToOrgs(OrganizationSelectActivity.this.genSelectedOrgString(), content, picJson, fileJson, sinaJson);
                }
                return null;
            }

            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(OrganizationSelectActivity.this, R.string.share_succeed);
                OrganizationSelectActivity.this.finish();
            }
        };
        this.shareTask.execute(new Void[0]);
    }

    private void share(String shareComment) {
        final String comment = shareComment;
        this.shareTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            protected Void doExecute() throws ZYException, BizFailure {
                // Plain-text sharing sends no attachments, so every attachment string keeps its
                // empty default.
                String fileJson = "[]";
                String picJson = "[]";
                String voiceJson = "";
                String audioJson = "[]";
                String videoJson = "[]";
                String cloudfileJson = "[]";
                // sharedContent comes from the key_string extra and gets the same comment prefix
                // as a weibo.
                String content = OrganizationSelectActivity.this.sharedContent;
                if (!StringUtil.isEmpty(comment)) {
                    content = new StringBuilder(String.valueOf(comment)).append("//").append(content).toString();
                }
                WeiboBiz.shareWeiboToOrgs(OrganizationSelectActivity.this.genSelectedOrgString(), content, picJson, fileJson, voiceJson, audioJson, videoJson, cloudfileJson);
                return null;
            }

            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(OrganizationSelectActivity.this, R.string.share_succeed);
                OrganizationSelectActivity.this.finish();
            }
        };
        this.shareTask.execute(new Void[0]);
    }

    private void transferWeibo(final Organization org) {
        this.transferTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            protected Void doExecute() throws ZYException, BizFailure {
                // The move is made on the server first and then copied to the local WeiboDao, so
                // the local copy changes only if the server call didn't throw.
                WeiboBiz.transferWeibo(OrganizationSelectActivity.this.weibo.getWeiboId(), org.getId());
                WeiboDao.getInstance().transferWeibo(OrganizationSelectActivity.this.weibo.getWeiboId(), org.getId());
                return null;
            }

            protected void onExecuteSucceeded(Void result) {
                // The in-memory weibo is updated before it is posted, so TransferWeiboEvent
                // subscribers see the new organization id and name.
                OrganizationSelectActivity.this.weibo.setCompanyId(org.getId());
                OrganizationSelectActivity.this.weibo.setOrgName(org.getName());
                EventBus.getDefault().post(new TransferWeiboEvent(OrganizationSelectActivity.this.weibo));
                App.Logger.t(OrganizationSelectActivity.this, R.string.transfer_success);
                OrganizationSelectActivity.this.finish();
            }
        };
        this.transferTask.execute(new Void[0]);
    }

    protected void onDestroy() {
        // cancel(true) also asks a running task to be interrupted; a task that was never created
        // is still null and is skipped.
        super.onDestroy();
        if (this.shareTask != null) {
            this.shareTask.cancel(true);
        }
        if (this.transferTask != null) {
            this.transferTask.cancel(true);
        }
    }

    /**
     * Shows each organization with its logo, short name and selection mark; one shared listener
     * reads the row's organization back from a view tag.
     */
    private class OrgSelectAdapter extends ZYAdapter {
        private View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                boolean z = false;
                // getView stored the row's organization under the convertview_clicklistener_tag
                // key, and it is read back here.
                final Organization org = (Organization) v.getTag(R.string.convertview_clicklistener_tag);
                if (OrganizationSelectActivity.this.action == OrganizationSelectActivity.ACTION_SHOW_MORE_ORG) {
                    // Picking another organization updates the cached user, saves the new current
                    // id and stores a false server-modified flag; picking the current one skips
                    // all of that. Either way the home screen starts and this one finishes.
                    if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
                        App.updateCacheUser(App.getCurrentUser().getOrganizations(), org.getId());
                        AppLocalCache.saveCurrentOrgId(org.getId());
                        AppLocalCache.saveServerOrgIdModified(false);
                    }
                    OrganizationSelectActivity.this.startActivity(new Intent(OrganizationSelectActivity.this, HomeActivity.class));
                    OrganizationSelectActivity.this.finish();
                } else if (OrganizationSelectActivity.this.action == OrganizationSelectActivity.ACTION_TRANSFE_WEIBO) {
                    // Transfer first asks for confirmation, naming the target organization, and
                    // only onOk starts transferWeibo.
                    new PromptOkCancel(OrganizationSelectActivity.this) {
                        protected void onOk() {
                            OrganizationSelectActivity.this.transferWeibo(org);
                        }
                    }.show(R.string.prompt, OrganizationSelectActivity.this.getString(R.string.confirm_transfer_weibo_prompt, org.getName()));
                } else {
                    Organization organization = org;
                    // Share modes flip the selection flag and redraw, so the mark follows the
                    // flag.
                    if (!org.isSelected()) {
                        z = true;
                    }
                    organization.setSelected(z);
                    OrgSelectAdapter.this.notifyDataSetChanged();
                }
            }
        };

        public OrgSelectAdapter(List<BaseModel> baseModelList, Context context) {
            super(baseModelList, context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_org_select, null);
                vh = new ViewHolder();
                vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
                vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
                // Two tags keyed by resource ids let the holder and the bound organization sit on
                // the same view without clashing.
                convertView.setTag(R.string.convertview_viewholder_tag, vh);
            } else {
                vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
            }
            Organization org = (Organization) this.baseModelList.get(position);
            // The logo is loaded only for a non-empty URL, with default_org_logo as both
            // placeholder and error image.
            if (!StringUtil.isEmpty(org.getLogUrl())) {
                LoadImageUtil.loadImage(this.context, org.getLogUrl(), R.drawable.default_org_logo, R.drawable.default_org_logo, vh.ivLogo);
            }
            vh.tvName.setText(org.getShortName());
            if (org.isSelected()) {
                // 0 is VISIBLE and 4 is INVISIBLE, so unselected rows keep the mark's space and
                // the name doesn't shift.
                vh.ivMarkSelected.setVisibility(0);
            } else {
                vh.ivMarkSelected.setVisibility(4);
            }
            // The organization tag is rewritten on every bind because a recycled view may have
            // shown another organization.
            convertView.setTag(R.string.convertview_clicklistener_tag, org);
            convertView.setOnClickListener(this.click);
            return convertView;
        }

        private class ViewHolder {
            ImageView ivLogo;
            ImageView ivMarkSelected;
            TextView tvName;
        }
    }
}
