/*
 * Shows a user's profile as a column of label/value rows and lets the user edit name, sex, email
 * and signature in child screens, bind a mobile number, open extra profile settings and replace
 * the avatar. Edits go into modifiedUser and are compared against rawUser, and per-field flags
 * record which fields still differ. back() reads those flags to either finish at once or ask
 * whether to save. Saving passes modifiedUser to the server on a task, refreshes the cached user
 * and posts OnCurrentUserModifiedEvent. Avatar selection, mobile binding and the extra settings
 * come back through EventBus events rather than activity results.
 */
package com.talnetec.immc.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.api.biz.task.FileTransferProgressTask;
import com.talnetec.immc.event.OnPostBindMobileEvent;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;
import com.talnetec.immc.ui.init.BindMobileActivity;
import com.talnetec.immc.ui.mdoel.PersonalProfilePerfectionItem;
import com.talnetec.immc.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.immc.util.PersonalProfilePerfectionUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "CutPasteId"})
public class MyDetailInfoActivity extends BaseHeaderActivity {

    private ImageView ivAvatar;
    // Kept as the baseline: every change flag is computed by comparing a returned value with this
    // object, and only onPostBindMobileEvent writes to it.
    private User rawUser; //原始用户数据不能修改
    // Collects every edit and is what saveMyInfo sends. It also supplies the values handed to the
    // child editing screens, so a second edit starts from the first edit's result.
    private User modifiedUser; //待修改后，传给服务器的数据
    // Id returned by SelectImageUtil.selectImageSingle. Only a selection event carrying this id
    // starts an upload, so events from other requesters are ignored.
    private long requesterId;
    // Held so onDestroy can cancel a save that is still running.
    private BizDataAsyncTask<Void> saveTask;
    private TextView tvSignature; //用户签名控件
    private TextView tvName; // 用户名
    private TextView tvMobile;
    private TextView tvSex;
    private TextView tvEmail;
    // One flag per editable group, ORed by isInfoChanged. Avatar and mobile changes never set a
    // flag, so they do not trigger the save prompt.
    private boolean isSignatureChanged = false;
    private boolean isNameChanged = false;
    private boolean isMoreChanged = false;
    private boolean isSexChanged = false;
    private boolean isEmailChanged = false;

    // Intent extra holding a Serializable User. onCreate casts it directly, so the caller must
    // supply it.
    public static final String KEY_USER_INSTANCE = "key_user_instance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail_info);
        rawUser = (User) getIntent().getSerializableExtra(KEY_USER_INSTANCE);
        // modifiedUser is built from rawUser before init runs.
        modifiedUser = new User(rawUser);
        init();
        setHeaderCenterTextRes(R.string.detail_info);
    }

    @SuppressLint("CutPasteId")
    private void init() {
        findViewById(R.id.my_photo_ll).setOnClickListener(this);
        ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
        // Without a face value, the layout's own image is left in place.
        if (!StringUtil.isEmpty(rawUser.getFace())) {
            LoadImageUtil.loadImage(MyDetailInfoActivity.this, rawUser.getFace(), R.drawable.default_avatar,
                    R.drawable.default_avatar, ivAvatar);
        }

        LinearLayout llInfoItemContainer = (LinearLayout) findViewById(R.id.ll_info_item_container);

        String value = rawUser.getUserName();
        View item = genClickableInfoItemVeiw(R.string.my_name, value);
        // Each clickable row gets a fixed id so onClick can tell which field was tapped: id1 name,
        // id5 sex, id6 email, id2 signature, id3 mobile, id4 more.
        item.setId(R.id.id1);
        item.setOnClickListener(this);
        // The value TextView is kept so onActivityResult can update the row in place without
        // rebuilding the list.
        tvName = (TextView) item.findViewById(R.id.tv_value);
        llInfoItemContainer.addView(item);
        llInfoItemContainer.addView(genInfoItemLineView());

        item = genClickableInfoItemVeiw(R.string.my_sex, getSexText(rawUser.getSex()));
        item.setId(R.id.id5);
        item.setOnClickListener(this);
        tvSex = (TextView) item.findViewById(R.id.tv_value);
        llInfoItemContainer.addView(item);
        llInfoItemContainer.addView(genInfoItemLineView());

        value = rawUser.getEmail();
        item = genClickableInfoItemVeiw(R.string.my_email, StringUtil.isEmpty(value) ? getString(R.string.user_info_null_hint) : value);
        item.setId(R.id.id6);
        item.setOnClickListener(this);
        tvEmail = (TextView) item.findViewById(R.id.tv_value);
        llInfoItemContainer.addView(item);
        llInfoItemContainer.addView(genInfoItemLineView());

        // A signature made only of whitespace is shown as the empty-value hint.
        if (StringUtil.isEmpty(rawUser.getMood().trim()))
            value = getString(R.string.user_info_null_hint);
        else
            value = rawUser.getMood();
        item = genClickableInfoItemVeiw(R.string.my_signature, value);
        item.setId(R.id.id2);
        item.setOnClickListener(this);
        tvSignature = (TextView) item.findViewById(R.id.tv_value);
        llInfoItemContainer.addView(item);
        llInfoItemContainer.addView(genInfoItemLineView());

        value = rawUser.getPhoneNumber();
        if (StringUtil.isEmpty(value))
            value = getString(R.string.not_bind_mobile);
        item = genClickableInfoItemVeiw(R.string.my_mobile, value);
        item.setId(R.id.id3);
        item.setOnClickListener(this);
        tvMobile = (TextView) item.findViewById(R.id.tv_value);
        llInfoItemContainer.addView(item);
        llInfoItemContainer.addView(genInfoItemLineView());

        // Rows from here on are read-only: they are built with genInfoItemView and have no click
        // handler. Each is added only when its value is non-empty, with a divider after it.
        value = rawUser.getIdentity() + "(" + rawUser.getCode() + ")";
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.identity, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        value = rawUser.getCollege();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.college, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        value = rawUser.getSpecialty();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.specialty, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        value = rawUser.getGrade();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.grade, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        value = rawUser.getClazz();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.clazz, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        value = rawUser.getLocation();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.my_location, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        value = rawUser.getEnrollmentTime();
        if (!StringUtil.isEmpty(value)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.enrollment_time, value));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // The More row appears only when the perfection list has entries and the user type is 2,
        // 3, 4 or 7. Both checks read App.getCurrentUser(), not rawUser.
        List<PersonalProfilePerfectionItem> list = PersonalProfilePerfectionUtil.initList(this, App.getCurrentUser());
        if (list.size() != 0) {
            int userType = App.getCurrentUser().getUserType();
            if (userType == 2 || userType == 3 || userType == 4 || userType == 7) {
                item = genClickableInfoItemVeiw(R.string.more, "");
                item.setId(R.id.id4);
                item.setOnClickListener(this);
                llInfoItemContainer.addView(item);
                llInfoItemContainer.addView(genInfoItemLineView());
            }
        }
        //去掉最后一条分割线
        llInfoItemContainer.removeViewAt(llInfoItemContainer.getChildCount() - 1);
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first. R.id.btn_back is then routed through back() so
        // the save prompt still applies.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.my_photo_ll:
                setAvatar();
                break;
            case R.id.id1: {
                Intent intent = new Intent(this, MyNameSettingActivity.class);
                // Each editor receives the value from modifiedUser. The request code chosen here
                // selects the branch in onActivityResult: 1006 name, 1002 signature, 1005 sex,
                // 1001 email.
                intent.putExtra("key_string", modifiedUser.getUserName());
                startActivityForResult(intent, 1006);
            }
            break;
            case R.id.id2: {
                Intent intent = new Intent(this, MySignSettingActivity.class);
                intent.putExtra("key_user_signature", modifiedUser.getMood());
                startActivityForResult(intent, 1002);
            }
            break;
            case R.id.id5: {
                Intent intent = new Intent(this, MySexSettingActivity.class);
                intent.putExtra(MySexSettingActivity.KEY_USER_SEX, modifiedUser.getSex());
                startActivityForResult(intent, 1005);
            }
            break;
            case R.id.id6: {
                Intent intent = new Intent(this, MyEmailSettingActivity.class);
                intent.putExtra(MyEmailSettingActivity.KEY_USER_EMAIL, modifiedUser.getEmail());
                startActivityForResult(intent, 1001);
            }
            break;
            case R.id.id3: {
                // Started without a result; the new number arrives through onPostBindMobileEvent
                // instead.
                Intent intent = new Intent(this, BindMobileActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.id4: {
                // Edits made in MoreInfoActivity come back as a PersonalProfileSettingEvent.
                Intent intent = new Intent(this, MoreInfoActivity.class);
                intent.putExtra("key_string", modifiedUser.getUserName());
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    private void setAvatar() {
        // The chosen image is not returned here. It arrives later as an OnSelectImageSingleEvent
        // tagged with this requester id.
        requesterId = SelectImageUtil.selectImageSingle(this, true);
    }

    private void uploadAvatar(final File file) {
        new FileTransferProgressTask<String>(this, R.string.uploading, R.string.upload) {

            @Override
            protected String doExecute() throws ZYException {
                return UserBiz.updateFace(file);
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The face value returned by UserBiz.updateFace goes into modifiedUser and the
                // cache right away, independent of the save prompt.
                modifiedUser.setFace(result);
                App.updateCacheUser(modifiedUser);
                //直接显示修改后的头像
                ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPictureToBitmap(App.getAppContext(), file)));
                // The file is deleted only after the bitmap above has been decoded from it;
                // deleting it first would leave nothing to show.
                file.delete();
                EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002: {
                String signature = data.getStringExtra("key_user_signature");
                // The change is detected against rawUser. A later edit that restores the original
                // text clears the flag again.
                if (!signature.equals(rawUser.getMood())) { //信息改变了
                    isSignatureChanged = true;
                    tvSignature.setText(signature); //修改显示
                    modifiedUser.setMood(signature); //为保存到服务器准备
                } else {
                    isSignatureChanged = false;
                    tvSignature.setText(StringUtil.isEmpty(signature.trim()) ? getString(R.string.user_info_null_hint) : signature);
                    modifiedUser.setMood(rawUser.getMood());
                }
            }
            break;
            case 1005: {
                // -1 is the default when the extra is missing; then neither branch runs, and the
                // previous sex, flag and label stay as they were. Example: raw sex 1 and returned
                // 0 sets the flag; a later return of 1 clears it.
                int sex = data.getIntExtra(MySexSettingActivity.KEY_USER_SEX, -1);
                if (sex != -1 && sex != rawUser.getSex()) {
                    isSexChanged = true;
                    tvSex.setText(getSexText(sex));
                    modifiedUser.setSex(sex);
                } else if (sex != -1) {
                    isSexChanged = false;
                    tvSex.setText(getSexText(sex));
                    modifiedUser.setSex(sex);
                }
            }
            break;
            case 1001: {
                String email = data.getStringExtra(MyEmailSettingActivity.KEY_USER_EMAIL);
                // A null email in rawUser is compared as empty text. Example: with no email
                // before, an empty field returned gives equal strings, so the flag is cleared, the
                // hint is shown and modifiedUser gets rawUser's email back, null included.
                if (!email.equals(rawUser.getEmail() == null ? "" : rawUser.getEmail())) {
                    isEmailChanged = true;
                    tvEmail.setText(email);
                    modifiedUser.setEmail(email);
                } else {
                    isEmailChanged = false;
                    tvEmail.setText(StringUtil.isEmpty(email) ? getString(R.string.user_info_null_hint) : email);
                    modifiedUser.setEmail(rawUser.getEmail());
                }
            }
            break;
            case 1006: {
                String name = data.getStringExtra("key_string");
                // An empty returned name is ignored, leaving the previous name, label and flag, so
                // the name cannot be cleared through this screen.
                if (!StringUtil.isEmpty(name) && !name.equals(rawUser.getUserName())) {
                    isNameChanged = true;
                    tvName.setText(name);
                    modifiedUser.setUserName(name);
                } else if (!StringUtil.isEmpty(name)) {
                    isNameChanged = false;
                    tvName.setText(name);
                    modifiedUser.setUserName(name);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key and the header's left button both go through back(), so leaving by
        // either one asks about unsaved edits first.
        back();
    }

    @Override
    protected void onClickHeaderLeft() {
        back();
    }

    // Read-only row from user_detail_info_item. genClickableInfoItemVeiw below differs only in the
    // layout it inflates.
    private View genInfoItemView(int lableRes, String value) {
        LinearLayout infoItemView = (LinearLayout) View.inflate(this, R.layout.user_detail_info_item, null);
        TextView tvLable = (TextView) infoItemView.findViewById(R.id.tv_label);
        TextView tvValue = (TextView) infoItemView.findViewById(R.id.tv_value);

        tvLable.setText(lableRes);
        tvValue.setText(value);

        return infoItemView;
    }

    private View genClickableInfoItemVeiw(int lableRes, String value) {
        LinearLayout infoItemView = (LinearLayout) View.inflate(this, R.layout.user_detail_info_clickable_item, null);
        TextView tvLable = (TextView) infoItemView.findViewById(R.id.tv_label);
        TextView tvValue = (TextView) infoItemView.findViewById(R.id.tv_value);

        tvLable.setText(lableRes);
        tvValue.setText(value);

        return infoItemView;
    }

    private View genInfoItemLineView() {
        // Divider placed after each row; its height is 0.5 dp converted to pixels for the device
        // density.
        View v = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 0.5f));
        v.setLayoutParams(lp);
        v.setBackgroundColor(0xffe6e6e6);

        return v;
    }

    private boolean isInfoChanged() {
        // True while any tracked field still differs from rawUser. Edits that restore the original
        // value clear their flag, except isMoreChanged, which is never reset.
        return isSignatureChanged || isNameChanged || isMoreChanged || isSexChanged || isEmailChanged;
    }

    // 1 男, 0 女 (MySexSettingActivity's codes); any other value is shown as not set
    private String getSexText(int sex) {
        return sex == 1 ? getString(R.string.male) : sex == 0 ? getString(R.string.female) : getString(R.string.user_info_null_hint);
    }

    private void back() {
        if (!isInfoChanged()) { //用户信息未修改
            finish();
        } else {
            // With changes pending, an empty user name blocks leaving: a message is shown and the
            // activity stays open. Name edits refuse empty values, so this is reached only if the
            // name was empty from the start.
            if (StringUtil.isEmpty(modifiedUser.getUserName())) {
                App.Logger.t(this, R.string.msg_user_name_empty);
                return;
            }
            // Save runs saveMyInfo, which finishes only after the update succeeds. Cancel finishes
            // at once without sending the flagged edits.
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    saveMyInfo();
                }

                @Override
                protected void onCancel() {
                    finish();
                }
            }.show(R.string.prompt, R.string.user_info_has_changed, R.string.save, R.string.cancel);
        }
    }

    private void saveMyInfo() {
        saveTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The whole modifiedUser object is passed, not only the flagged fields.
                UserBiz.update(modifiedUser);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Cache and event are updated only on success. On failure nothing here finishes
                // the activity and the flags stay set, so the next back() prompts again.
                App.updateCacheUser(modifiedUser); //原来的缓存要被更新
                EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
                finish();
            }
        };
        saveTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still in flight is cancelled when the activity is destroyed.
        if (saveTask != null)
            saveTask.cancel(true);
    }

    // Runs on the main thread, so uploadAvatar can start its task and later touch views. The id
    // check skips selections made for other requesters.
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {
            uploadAvatar(new File(event.getImage().getRealPath()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPostBindMobileEvent(OnPostBindMobileEvent event) {
        // The new number is read from the current-user cache and written to both rawUser and
        // modifiedUser, so binding a mobile never counts as an unsaved change.
        String mobile = App.getCurrentUser().getPhoneNumber();
        rawUser.setPhoneNumber(mobile);
        modifiedUser.setPhoneNumber(mobile);
        tvMobile.setText(mobile);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPersonalProfileSettingEvent(PersonalProfileSettingEvent event) {
        // Each of the six fields is compared with rawUser and copied into modifiedUser only when
        // it differs. A field that matches rawUser keeps whatever modifiedUser already had.
        if (!rawUser.getProvince().equals(event.getProvince())) {
            modifiedUser.setProvince(event.getProvince());
            isMoreChanged = true;
        }
        if (!rawUser.getCity().equals(event.getCity())) {
            modifiedUser.setCity(event.getCity());
            isMoreChanged = true;
        }
        if (!rawUser.getInstructorCode().equals(event.getInstructorCode())) {
            modifiedUser.setInstructorCode(event.getInstructorCode());
            isMoreChanged = true;
        }
        if (!rawUser.getInstructorName().equals(event.getInstructorName())) {
            modifiedUser.setInstructorName(event.getInstructorName());
            isMoreChanged = true;
        }
        if (!rawUser.getHeadTeacherCode().equals(event.getHeadTeacherCode())) {
            modifiedUser.setHeadTeacherCode(event.getHeadTeacherCode());
            isMoreChanged = true;
        }
        if (!rawUser.getHeadTeacherName().equals(event.getHeadTeacherName())) {
            modifiedUser.setHeadTeacherName(event.getHeadTeacherName());
            isMoreChanged = true;
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
