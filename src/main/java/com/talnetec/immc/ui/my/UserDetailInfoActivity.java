/*
 * Shows a colleague's profile from a User passed in the launching Intent under KEY_USER_INSTANCE,
 * with no network call. onCreate reads that User and then init fills the name, avatar and a
 * vertical list of label/value rows. The signature row is always shown. Identity, college,
 * specialty, grade, class, location and enrollment time each get a row only when non-empty. A
 * divider follows every row, and the last divider is removed at the end.
 */
package com.talnetec.immc.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;

/**
 * 
 * 类描述：同事的个人详细信息activity
 * 
 */
@SuppressLint("SimpleDateFormat") 
public class UserDetailInfoActivity extends BaseHeaderActivity {
    /**
     * Intent extra key; the caller must put a Serializable User under it, since init uses the
     * value without a null check.
     */
    public static final String KEY_USER_INSTANCE = "key_user_instance";

    private User rawUser;
    private ImageView ivAvatar;

    private TextView tvOtherName;

    private ImageView ivOtherSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_info);

        // Must run before init, which reads every field from rawUser.
        rawUser = (User) getIntent().getSerializableExtra(KEY_USER_INSTANCE);

        init();
        setHeaderCenterTextRes(R.string.detail_info);
    }

    private void init() {
        ivAvatar = (ImageView) findViewById(R.id.iv_colleague_photo);
        ivOtherSex = (ImageView) findViewById(R.id.iv_colleague_sex);
        tvOtherName = (TextView) findViewById(R.id.tv_colleague_name);

        tvOtherName.setText(rawUser.getUserName());
        // Sex 1 picks the male icon and any other value picks female, but the view is INVISIBLE,
        // so it keeps its space without being drawn.
        ivOtherSex.setVisibility(View.INVISIBLE);
        ivOtherSex.setImageResource(rawUser.getSex() == 1 ? R.drawable.male
                : R.drawable.female);

        // The avatar is only requested for a non-empty face URL; the default avatar serves as both
        // placeholder and error image.
        if (!StringUtil.isEmpty(rawUser.getFace())) {
            LoadImageUtil.loadImage(this, rawUser.getFace(),
                    R.drawable.default_avatar, R.drawable.default_avatar,
                    ivAvatar);
        }

        LinearLayout llInfoItemContainer = (LinearLayout) findViewById(R.id.ll_info_item_container);

        // Reused for each row's text in turn.
        String value;

        // 个人签名
        if (StringUtil.isEmpty(rawUser.getMood().trim())) {
            // Reached when the mood is blank after trimming, so "  " shows the hint; otherwise the
            // untrimmed mood is shown. getMood must not return null because trim is called on it.
            value = getString(R.string.user_info_null_hint);
        } else {
            value = rawUser.getMood();
        }
        llInfoItemContainer.addView(genInfoItemView(R.string.my_signature,
                value));
        // Only the signature row is added unconditionally, so a trailing divider always exists for
        // the final removeViewAt. With only identity set, the children are signature, line,
        // identity, line, and the last line is dropped.
        llInfoItemContainer.addView(genInfoItemLineView());

        // 身份
        value = rawUser.getIdentity();
        // From here on, each field adds a row plus a divider only when its value is non-empty;
        // absent fields leave no gap.
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.identity,
                    value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // 学院
        value = rawUser.getCollege();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.college, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // 专业
        value = rawUser.getSpecialty();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.specialty,
                    value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // 年级
        value = rawUser.getGrade();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.grade, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // 班级
        value = rawUser.getClazz();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.clazz, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // 所在地
        value = rawUser.getLocation();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.my_location, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }
        
        // 入学时间
        value = rawUser.getEnrollmentTime();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.enrollment_time, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // 移除最后一条线
        llInfoItemContainer.removeViewAt(llInfoItemContainer.getChildCount() - 1);
    }

    /**
     * Inflated without a parent, so the item layout's root layout attributes are not applied;
     * addView gives the row the container's default params.
     */
    private View genInfoItemView(int lableRes, String value) {
        LinearLayout infoItemView = (LinearLayout) View.inflate(this,
                R.layout.user_detail_info_item, null);
        TextView tvLable = (TextView) infoItemView.findViewById(R.id.tv_label);
        TextView tvValue = (TextView) infoItemView.findViewById(R.id.tv_value);

        tvLable.setText(lableRes);
        tvValue.setText(value);
        return infoItemView;
    }

    /**
     * Builds a full-width divider 0.5dp tall, converted to pixels by DensityUtil, in an opaque
     * light gray.
     */
    private View genInfoItemLineView() {
        View v = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 0.5f));
        v.setLayoutParams(lp);
        v.setBackgroundColor(0xffe6e6e6);

        return v;
    }
}
