/*
 * Models one row of a profile completion list with a label, value and description; the label alone
 * decides whether the row is required and which screen a click opens.
 */
package com.talnetec.immc.ui.mdoel;

import android.content.Context;
import android.content.Intent;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.ProvinceChooserActivity;
import com.talnetec.immc.ui.init.BindMobileActivity;
import com.talnetec.immc.ui.my.ContactActivity;

/**
 * 完善个人资料的一项：标签（必填项以“*”开头）、当前值和说明，点击后打开对应的设置界面，
 * 设置结果通过PersonalProfileSettingEvent传回
 */
public class PersonalProfilePerfectionItem {
    /**
     * A label counts as required when it begins with this sign.
     */
    private static final String REQUIRED_SIGN = "*";

    private String label;
    private String value;
    private String desc;

    public PersonalProfilePerfectionItem(String label, String value, String desc) {
        this.label = label;
        this.value = value;
        this.desc = desc;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isRequired() {
        // Throws NullPointerException when the label is null, as onClickItem also does.
        return label.startsWith(REQUIRED_SIGN);
    }

    public void onClickItem(Context context) {
        Intent intent = null;
        // Labels are matched exactly against the localized resource strings, so they must be built
        // from the same resources; a label matching none of them opens nothing.
        if (label.equals(context.getString(R.string.personal_profile_perfection_hometown))) {
            intent = new Intent(context, ProvinceChooserActivity.class);
        } else if (label.equals(context.getString(R.string.personal_profile_perfection_instructor))) {
            // 通讯录选择辅导员（模式1）或班主任（模式2）
            intent = new Intent(context, ContactActivity.class).putExtra("contact_mode", 1);
        } else if (label.equals(context.getString(R.string.personal_profile_perfection_head_teacher))) {
            intent = new Intent(context, ContactActivity.class).putExtra("contact_mode", 2);
        } else if (label.equals(context.getString(R.string.personal_profile_perfection_phone))) {
            intent = new Intent(context, BindMobileActivity.class);
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
