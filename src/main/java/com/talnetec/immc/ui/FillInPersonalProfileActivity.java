/*
 * Shows the current user's profile items as rows, hands each row's click to that item, and on
 * confirm either saves an edited copy of the user or goes straight to MainActivity. Edits arrive
 * as PersonalProfileSettingEvent on the main thread, are written into modifiedUser, and trigger a
 * rebuild of the rows from that copy. This class never writes to rawUser; modifiedUser is what
 * gets sent and cached. isMoreChanged decides whether confirming makes the update call.
 */
package com.talnetec.immc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;
import com.talnetec.immc.ui.mdoel.PersonalProfilePerfectionItem;
import com.talnetec.immc.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.immc.util.PersonalProfilePerfectionUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改个人资料
 *
 * @description : 提示完善个人资料
 */
public class FillInPersonalProfileActivity extends BaseHeaderActivity {


    private LinearLayout llContainer;
    private User rawUser;
    private User modifiedUser;
    // 是否更新过除姓名，用户名，和身份ID之外的一些资料
    private boolean isMoreChanged = false;

    /**
     * Replaced, not appended to, on each initList call, so it matches the rows currently shown,
     * which the required-value check in onClickHeaderRight relies on.
     */
    private List<PersonalProfilePerfectionItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fill_in_personal_profile);

        // Must follow setContentView because initData looks up ll_container; initData builds rows
        // from rawUser, then updateUserView clears them and rebuilds from modifiedUser.
        initData();
        updateUserView();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        rawUser = App.getCurrentUser();

        modifiedUser = new User(rawUser);

        setHeaderCenterTextRes(R.string.please_fill_in_personal_profile);
        setHeaderRightTextRes(R.string.ok);
        setHeaderLeftTextRes(R.string.logout);

        llContainer = ((LinearLayout) findViewById(R.id.ll_container));

        itemList = PersonalProfilePerfectionUtil.initList(this, rawUser);

        fillItemsView();
    }

    /**
     * 填充可点击的信息项提示
     */
    public void fillItemsView() {
        for (final PersonalProfilePerfectionItem itemProfile : itemList) {
            llContainer.addView(genClickableInfoItemVeiw(itemProfile));
            llContainer.addView(genInfoItemLineView());
        }
    }

    private View genClickableInfoItemVeiw(final PersonalProfilePerfectionItem itemProfile) {
        RelativeLayout infoItemView = (RelativeLayout) View.inflate(this, R.layout.item_personal_profile_perfection, null);
        TextView tvRequiredSign = (TextView) infoItemView.findViewById(R.id.tv_personal_profile_perfection_required_sign);
        TextView tvLable = (TextView) infoItemView.findViewById(R.id.tv_personal_profile_perfection_label);
        TextView tvValue = (TextView) infoItemView.findViewById(R.id.tv_personal_profile_perfection_value);
        TextView tvDesc = (TextView) infoItemView.findViewById(R.id.tv_personal_profile_perfection_desc);

        String label = itemProfile.getLabel();
        // For a required item the label's first character goes into its own marker view and the
        // rest into the label view, so such a label must be at least one character long or
        // substring throws; a five-character label shows one character as the marker and four as
        // text.
        if (itemProfile.isRequired()) {
            tvRequiredSign.setText(label.substring(0, 1));
            tvLable.setText(label.substring(1));
        } else {
            tvLable.setText(label);
        }

        tvValue.setText(itemProfile.getValue());

        // An empty description hides the description view so the row leaves no blank line.
        if (StringUtil.isEmpty(itemProfile.getDesc())) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(itemProfile.getDesc());
        }

        infoItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemProfile.onClickItem(FillInPersonalProfileActivity.this);
            }
        });

        return infoItemView;
    }

    /**
     * 条目之间的分割线
     */
    private View genInfoItemLineView() {
        View v = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.5f));
        // The margins are raw pixels, 15 each side, while the height is converted from dp, so the
        // inset does not scale with screen density.
        lp.setMargins(15, 0, 15, 0);
        v.setLayoutParams(lp);
        v.setBackgroundColor(0xffe6e6e6);

        return v;
    }

    @Override
    protected void onClickHeaderRight() {

        //验证必填项
        for (PersonalProfilePerfectionItem profileItem : itemList) {
            // The first required item with an empty value stops the confirm and reports its label
            // without the marker character; nothing is cached and no save starts.
            if (profileItem.isRequired() && StringUtil.isEmpty(profileItem.getValue())) {
                App.Logger.t(this, getString(R.string.personal_profile_perfection_prompt_msg, profileItem.getLabel().substring(1)));
                return;
            }
        }

        // Set after validation but before the save, so the flag stays set even if UserBiz.update
        // fails.
        AppLocalCache.setNoLongerPromptFillInPersonalProfile();

        // With no change recorded from a setting event there is nothing to send, so the screen
        // just moves on.
        if (isMoreChanged) {
            updatePersonalProfile();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * 登出
     */
    @Override
    protected void onClickHeaderLeft() {
        UserDao.getInstance().clearUser();
        startActivity(new Intent(this, LoginActivity.class));

        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * 提交资料修改
     */
    private void updatePersonalProfile() {
        // Only onExecuteSucceeded updates the cache, posts the event and leaves, so after a
        // failure this screen stays open with modifiedUser and isMoreChanged kept, and confirming
        // again retries.
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.update(modifiedUser);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                App.updateCacheUser(modifiedUser);

                // 通知用户资料已经被修改
                EventBus.getDefault().post(new OnCurrentUserModifiedEvent());

                startActivity(new Intent(FillInPersonalProfileActivity.this, MainActivity.class));
                finish();
            }

        }.execute();
    }

    /**
     * 刷新页面
     */
    private void updateUserView() {
        // fillItemsView only appends, so without this clear each refresh would duplicate every row
        // and divider.
        llContainer.removeAllViews();
        itemList = PersonalProfilePerfectionUtil.initList(this, modifiedUser);
        fillItemsView();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * 资料设置事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPersonalProfileSettingEvent(PersonalProfileSettingEvent event) {

        // An empty incoming value never clears a field, and a value equal to the current edited
        // value is ignored. Each comparison calls equals on the incoming value, which the empty
        // check has already shown to be non-null.
        if (!StringUtil.isEmpty(event.getProvince()) && !event.getProvince().equals(modifiedUser.getProvince())) {
            modifiedUser.setProvince(event.getProvince());
            isMoreChanged = true;
        }

        if (!StringUtil.isEmpty(event.getCity()) && !event.getCity().equals(modifiedUser.getCity())) {
            modifiedUser.setCity(event.getCity());
            isMoreChanged = true;
        }

        if (!StringUtil.isEmpty(event.getInstructorCode()) && !event.getInstructorCode().equals(modifiedUser.getInstructorCode())) {
            modifiedUser.setInstructorCode(event.getInstructorCode());
            isMoreChanged = true;
        }

        if (!StringUtil.isEmpty(event.getInstructorName()) && !event.getInstructorName().equals(modifiedUser.getInstructorName())) {
            modifiedUser.setInstructorName(event.getInstructorName());
            isMoreChanged = true;
        }

        if (!StringUtil.isEmpty(event.getHeadTeacherCode()) && !event.getHeadTeacherCode().equals(modifiedUser.getHeadTeacherCode())) {
            modifiedUser.setHeadTeacherCode(event.getHeadTeacherCode());
            isMoreChanged = true;
        }

        if (!StringUtil.isEmpty(event.getHeadTeacherName()) && !event.getHeadTeacherName().equals(modifiedUser.getHeadTeacherName())) {
            modifiedUser.setHeadTeacherName(event.getHeadTeacherName());
            isMoreChanged = true;
        }

        // Unlike the fields above, a non-empty phone number is set and marks a change even when it
        // equals the current value, so resending the same number still leads to a save on confirm.
        if(!StringUtil.isEmpty(event.getPhoneNumber())){
            modifiedUser.setPhoneNumber(event.getPhoneNumber());
            isMoreChanged = true;
        }

        // isMoreChanged is never reset here, so once one change exists every later event rebuilds
        // the rows, even one that changed nothing.
        if (isMoreChanged) {
            updateUserView();
        }
    }
}
