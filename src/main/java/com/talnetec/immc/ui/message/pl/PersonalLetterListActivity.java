/*
 * Shows one personal-letter conversation. The group passed in the "pl_group" extra is first
 * resolved against stored two-person groups on a background task. The same task binds an adapter
 * over plList to the PersonalLetterListView. The floating keyboard, emoji panel, voice recorder
 * and attachment pickers all feed PublishPersonalLetterHelper. EventBus handlers run on the main
 * thread, update the shown group and its letters or finish the screen, and the lifecycle methods
 * keep an IMRelatedActivityStatus current, posting it after every change. The draft is read from
 * AppLocalCache in init, saved back in onDestroy, and the final group is returned as the activity
 * result.
 */
package com.talnetec.immc.ui.message.pl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.ChooseCloudFileActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.message.event.ClearPlMsgEvent;
import com.talnetec.immc.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishPersonalLetterHelper;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.FloatingSoftKeyboardView;
import com.talnetec.immc.util.ui.WebAppActivity;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * 类描述：详细页面
 * </p>
 */
public class PersonalLetterListActivity extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, FloatingSoftKeyboardView.FloatingSoftKeyboardCallback {

    /**
     * Loads stored letters for the group id it is given; the id is set once loading succeeds and
     * again whenever an event updates the shown group.
     */
    private PersonalLetterListView lvPl;

    private PersonalLetterAdapter adapter;
    //数据
    private List<BaseModel> plList = new ArrayList<>();

    private PublishPersonalLetterHelper publishHelper;

    /**
     * Current group; it may be replaced by a stored group in processPlMessage or by an event's
     * group, and each replacement is also pushed into publishHelper.
     */
    private PLMessage plMessage;

    /**
     * Posted through UpdateIMRelatedActivityStatusEvent every time its open, foreground or
     * group-id flags change here.
     */
    private IMRelatedActivityStatus activityStatus;

    private EditText edtContent;

    private FrameLayout flContent;


    private RecordVoiceView recordVoiceView;
    private Button btnRecord;

    /**
     * Requester id returned by SelectImageUtil for the last photo or camera request; picker events
     * with any other requester id are ignored, so results of other requests publish nothing here.
     */
    private long imageRequestId;
    /**
     * Set to the current time in milliseconds when the cloud-disk chooser opens and passed to it;
     * selection events carrying another id are ignored.
     */
    private long cloudFileRequestId;
    private FloatingSoftKeyboardView floatingSoftKeyboardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_letter_list1);
        // Must run before init, since it assigns parentLayout, which init reads to colour the root
        // view.
        measureSoftInputHeight();
        // Read first: activityStatus, init and processPlMessage all dereference plMessage.
        plMessage = (PLMessage) getIntent().getSerializableExtra("pl_group");
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.PL, 0));
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.PL, true, true, plMessage.getGroupId());
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        // init creates floatingSoftKeyboardView and publishHelper, which initRecordModule and
        // processPlMessage use, so these three calls must keep this order.
        init();
        initRecordModule();
        processPlMessage();
    }


    private void init() {
        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        floatingSoftKeyboardView = (FloatingSoftKeyboardView) findViewById(R.id.floating_soft_keyboard_view);
        floatingSoftKeyboardView.setActivity(this);
        floatingSoftKeyboardView.setContentView(flContent);
        floatingSoftKeyboardView.setCallback(this);
        List<KeyboarkActionItem> actionItemList = new ArrayList<>();
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_photo, R.string.keyboard_action_photo));
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_camera, R.string.keyboard_action_camera));
        // The cloud-disk and office-center actions appear only when the config flag or boolean
        // resource enables them; onActionItemClick matches items by their name resource.
        if (AppConfig.IS_SUPPORT_CLOUD_DISK) {
            actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_cloud_disk, R.string.keyboard_action_cloud_disk));
        }
        if (getResources().getBoolean(R.bool.is_support_office_center)) {
            actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_office_center, R.string.keyboard_action_office_center));
        }
        floatingSoftKeyboardView.fillActionItemView(actionItemList);
        lvPl = ((PersonalLetterListView) findViewById(R.id.lv_pl));
        // Touching the list drops input focus and closes the keyboard and bottom panels; returning
        // false leaves the touch unconsumed so the list still receives it.
        lvPl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                floatingSoftKeyboardView.getEtContent().clearFocus();
                floatingSoftKeyboardView.closeBottomAndKeyboard();
                return false;
            }
        });
        edtContent = floatingSoftKeyboardView.getEtContent();
        publishHelper = new PublishPersonalLetterHelper(this, plMessage);
        publishHelper.setEdtContent(edtContent);
        // Restores the draft saved under this group id in onDestroy; a non-empty draft swaps the
        // more button for the send button.
        String content = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.PL_GROUP.getValue(), plMessage.getGroupId());
        edtContent.setText(content);
        if (!TextUtils.isEmpty(content)) {
            floatingSoftKeyboardView.getIvMore().setVisibility(View.GONE);
            floatingSoftKeyboardView.getBtnSend().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves the group and clears its unread count off the main thread, then builds the adapter
     * once that work succeeds.
     */
    private void processPlMessage() {
        new BizDataAsyncTask<Void>(this.getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                int plGroupId = plMessage.getGroupId();//群组的id
                int plGroupType = plMessage.getType();//群组类型

                //1：单聊，3：我的电脑
                if (plGroupId < 0 && (plGroupType == 1 || plGroupType == 3)) {
                    // Reached only when the id is negative and the type is 1 or 3; if a stored
                    // group has the same member key, it replaces plMessage and its id is the one
                    // reset below.
                    PLMessage plm = PLMsgGroupDao.getInstance().getDualPlByMembers(genMemberIdsByUnderlineForDualGroup(plMessage.getMemberList()));
                    if (plm != null) {
                        plMessage = plm;
                        plGroupId = plm.getGroupId();
                    }
                }
                // Clears the unread count both on the object and in storage, using the possibly
                // replaced group id.
                plMessage.setNewMessageCount(0);
                PLMsgGroupDao.getInstance().resetUnreadCount(plGroupId);  //未读数置零
                publishHelper.setPlMessage(plMessage);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Runs only on success; until then adapter stays null, which onSoftKeyboardShowen
                // and the insert-or-update handler check before using it.
                setCenterTitle();
                lvPl.setPlGroupId(plMessage.getGroupId());  //具体id赋值给ListView
                adapter = new PersonalLetterAdapter(plList, PersonalLetterListActivity.this);
                adapter.setPlMessage(plMessage);
                lvPl.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Type 1 shows the first member's name, others show the group title or a default with the
     * member count, e.g. a 5-member untitled group gets group_chat_default_title formatted with 5.
     */
    private void setCenterTitle() {
        if (plMessage.getType() == 1) {
            tvHeaderCenter.setText(plMessage.getMemberList().get(0).getUserName()); //与他人或服务号聊天
        } else {
            String title = plMessage.getTitle();
            if (StringUtil.isEmpty(title)) {
                tvHeaderCenter.setText(getString(R.string.group_chat_default_title, plMessage.getMemberList().size()));
            } else {//有标题
                tvHeaderCenter.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvHeaderCenter.setText(getString(R.string.group_chat_title, title, plMessage.getMemberList().size() + ""));
            }
        }
        // Type 3 overrides whatever title was set above with the fixed my_pc string and gets no
        // members button.
        if (plMessage.getType() == 3) {
            setHeaderCenterTextRes(R.string.my_pc);
        } else {
            setHeaderRightBgRes(R.drawable.msg_members_selector);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecordModule() {
        recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);

        btnRecord = floatingSoftKeyboardView.getBtnAudio();
        // The record button comes from the keyboard view, so this needs init to have run.
        recordVoiceView.setup(btnRecord);
        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {
            @Override
            public void onRecordFinshed(int recordTime, File audioFile) {
                // The recorded file is wrapped as a ZYAudio with a file-prefixed local path and
                // published at once as its own message.
                ZYAudio audio = new ZYAudio();
                audio.setFileName(audioFile.getName());
                audio.setDuration(recordTime);
                audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + audioFile.getAbsolutePath());
                publishHelper.setAudioFile(audio);
                publishHelper.publish();
            }

            @Override
            public void onPreRecord() {
                btnRecord.setText(R.string.up_finish_record);
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_pre);
                // Resets the shared audio player before recording starts.
                ZYAudioPlayer.getInstance().resetPlayer();
            }

            @Override
            public void onPostRecord() {
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
                btnRecord.setText(R.string.down_start_record);
            }
        });
    }

    /**
     * 生成群聊标志
     */
    private String genMemberIdsByUnderlineForDualGroup(List<User> members) {
        // Builds the lookup key for a stored two-person group: for types other than 3, the member
        // ids plus the current user's id, sorted ascending and joined with underscores; e.g.
        // members [42] and current user 7 give "7_42".
        if (plMessage.getType() != 3) {
            List<User> toUsers = new ArrayList<>();
            toUsers.addAll(members);
            toUsers.add(App.getCurrentUser());
            Collections.sort(toUsers, new Comparator<User>() {
                @Override
                public int compare(User u1, User u2) {
                    return Integer.valueOf(u1.getId()).compareTo(u2.getId());
                }
            });
            String memberIdsByUnderline = "";
            for (User user : toUsers) {
                memberIdsByUnderline += "_" + user.getId();
            }
            // Every id is added with a leading "_", so dropping the first character removes the
            // extra one; the current user is always added, so the string is never empty here.
            return memberIdsByUnderline.substring(1);
        } else {
            // Type 3 groups are keyed by the current user's id alone.
            return String.valueOf(App.getCurrentUser().getId());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onClickHeaderRight() {
        // Opens the member list with the current group and an Organization built from its org id
        // and name.
        Intent i = new Intent(this, PlMessageMembersActivity.class);
        i.putExtra("pl_group", plMessage);
        Organization org = new Organization(plMessage.getOrgId(), plMessage.getOrgName());
        i.putExtra("organization", org);
        startActivity(i);
    }

    public void resend(final PersonalLetter pl) {
        publishHelper.publish(pl);
    }


    @Override
    public void onBackPressed() {
        // An open emoji or more panel is closed instead of leaving, and the emoji button icon is
        // reset.
        if (floatingSoftKeyboardView.isLlEmotionLayoutShown() || floatingSoftKeyboardView.isLlMoreShown()) {
            floatingSoftKeyboardView.interceptBackPress();
            floatingSoftKeyboardView.getIvEmo().setImageResource(R.drawable.ic_cheat_emo);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onPreFinish() {
        // Returns the current group, which may have been replaced since launch, as the RESULT_OK
        // data.
        super.onPreFinish();
        Intent i = new Intent();
        i.putExtra("pl_group", plMessage);
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onDestroy() {
        // Reports the screen as closed and in the background before the draft is saved.
        activityStatus.setOpen(false);
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        String content = edtContent.getText().toString().trim();
        // The draft is keyed by the current group id, which differs from the one read in init if
        // the group received a server id meanwhile; an empty trimmed text is saved as is.
        AppLocalCache.saveMessageCache(MessageGroup.MessageGroupDraftCategory.PL_GROUP.getValue(), plMessage.getGroupId(), content);
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Drops focus so the keyboard does not reopen on return, then reports the screen as in the
        // foreground.
        floatingSoftKeyboardView.getEtContent().clearFocus();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes panels and keyboard and reports the screen as in the background.
        floatingSoftKeyboardView.closeBottomAndKeyboard();
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(edtContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }

    //关闭个人信件界面
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCloseAboutPersonalLetterActivityEvent(CloseAboutPersonalLetterActivityEvent event) {
        finish();
    }

    //新建和更新个人信件相关内容
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void InsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
        // Handles both group changes and single letters; the event may carry either or both.
        PLMessage plMessageTemp = event.getPlMessage();
        PersonalLetter plTemp = event.getPersonalLetter();

        // An event without a group is ignored entirely, even if it carries a letter.
        if (plMessageTemp != null) {
            // Leaving this same group finishes the screen; leaving another group does nothing.
            if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.EXIT_PL_GROUP) {
                if (plMessage.equals(event.getPlMessage())) {
                    finish();
                }
            } else {
                if (plMessageTemp != null) {
                    // Updates for other groups are ignored, and their letters are not added to
                    // this list.
                    if (!plMessageTemp.equals(plMessage)) {
                        return;
                    }

                    //如果群聊漫游成功，把分配的groupId设置给plMessage 和 activityStatus
                    if (plMessage.getGroupId() < 0 && plMessageTemp.getGroupId() > 0) {
                        // Reached when the shown group had a negative local id and the event
                        // brings a positive one, so the status reports the assigned id from now
                        // on.
                        activityStatus.setCurGroupId(plMessageTemp.getGroupId());
                        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
                    }

                    // The event's group replaces the local one and is passed on to the list,
                    // header and helper.
                    plMessage = plMessageTemp;
                    // The list's group id is set only from events for the group shown here.
                    lvPl.setPlGroupId(plMessage.getGroupId());

                    setCenterTitle();
                    publishHelper.setPlMessage(plMessage);
                }
                // Before the first load the list is left alone: that load reads the stored letter.
                if (plTemp != null && adapter != null) {
                    // indexOf matches by equals, so an existing letter is replaced in place; a new
                    // one is appended unless it is withdrawn.
                    int index = plList.indexOf(plTemp);
                    if (index != -1) {
                        plList.set(index, plTemp);
                    } else {
                        if (!plTemp.isWithdraw()) {
                            plList.add(plTemp);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the last row after every update.
                    lvPl.setSelection(plList.size() - 1);
                }
            }
        }
    }

    //清除信件信息
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void clearPlMsgEvent(ClearPlMsgEvent event) {
        // Groups are compared by id here, not by equals.
        if (event.getPlMessage().getGroupId() == plMessage.getGroupId()) {
            plList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 上传多张图片
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        if (imageRequestId == event.getRequesterId()) {
            // An empty selection is dropped without publishing.
            if (event.getImageList().size() == 0) {
                return;
            }
            // The helper's temp list was handed to the picker as the preselection, so it is
            // replaced with the full result rather than appended to.
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish();
        }
    }

    /**
     * 拍照上传
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
        if (imageRequestId == event.getRequesterId()) {
            if (event.getImage() == null) {
                return;
            }
            // A camera shot is appended to the helper's temp images and published at once.
            publishHelper.getAddedTempImagelist().add(event.getImage());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectCloudFileEvent(OnSelectedCloudFileOkEvent event) {
        if (cloudFileRequestId == event.getRequestId()) {
            // publish is called once per selected node, so each cloud file is sent separately.
            for (CloudNode node : event.getSelectedCloudFileList()) {
                publishHelper.setCloudFile(node);
                publishHelper.publish();
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    private View parentLayout;

    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured on every layout pass; a zero result is not saved, so the last nonzero
                // height is kept.
                int measureSoftKeyboard = SoftInputUtil.measureSoftKeyboard(PersonalLetterListActivity.this);
                if (measureSoftKeyboard != 0) {
                    AppLocalCache.saveLastKeyboardHeight(measureSoftKeyboard);
                }
            }
        });
    }

    @Override
    public void send() {
        publishHelper.publish();
    }

    @Override
    public void onSoftKeyboardShowen() {
        // The 50 ms delay gives the list time to resize for the keyboard before it scrolls to the
        // last row.
        lvPl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // adapter is null until the load task succeeds
                if (adapter != null) {
                    lvPl.setSelection(adapter.getCount() - 1);
                }
            }
        }, 50);
    }

    @Override
    public void onActionItemClick(KeyboarkActionItem actionItem) {
        // Items are matched by their name string resource; unknown items run their own onClick.
        switch (actionItem.getNameRes()) {
            case R.string.keyboard_action_photo:
                imageRequestId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;
            case R.string.keyboard_action_camera:
                imageRequestId = SelectImageUtil.selectImageSingle(this, false, true);
                break;
            case R.string.keyboard_action_cloud_disk:
                // The current time serves as the request id and is sent under "key_string" so the
                // result event can be matched.
                cloudFileRequestId = System.currentTimeMillis();
                Intent i = new Intent(this, ChooseCloudFileActivity.class);
                i.putExtra("key_string", cloudFileRequestId);
                startActivity(i);
                break;
            case R.string.keyboard_action_office_center: {
                Intent intent = new Intent(this, WebAppActivity.class);
                // The office-center page URL is the configured server host followed by a string
                // resource path.
                intent.putExtra("url", AppConfig.SERVER_HOST + getString(R.string.office_center_url));
                startActivity(intent);
                break;
            }
            default:
                actionItem.onClick(this);
                break;
        }
    }
}
