/*
 * Shows the message conversation for the relation passed in the "one_step_relation" intent extra
 * and sends text, emoji, voice recordings, gallery or camera images and, when enabled, cloud-disk
 * files through one PublishOneStepRelationMessageHelper. onCreate reads the relation, posts an
 * IMRelatedActivityStatus for it, wires the floating keyboard and voice recorder, then a
 * background task clears the unread count before the adapter is attached to the list view. Picker
 * results come back as EventBus events and are accepted only when their id matches the one stored
 * when that picker was launched. Incoming message events edit the shared osrmList in place. The
 * lifecycle callbacks re-post the status with updated flags, and onDestroy stores the typed text
 * as a draft.
 */
package com.talnetec.immc.ui.message.osr;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.talnetec.immc.local.data.OneStepRelationDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.ChooseCloudFileActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.message.event.ClearRelationMsgEvent;
import com.talnetec.immc.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishOneStepRelationMessageHelper;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.FloatingSoftKeyboardView;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OneStepRelationMessageListActivity extends BaseSensorHeaderActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        FloatingSoftKeyboardView.FloatingSoftKeyboardCallback {

    /**
     * Taken from floatingSoftKeyboardView. The same instance is handed to publishHelper, receives
     * emoji input, and is read back in onDestroy to save the draft.
     */
    private EditText edtContent;
    private OneStepRelationMessageListView lvOSRM;
    private OneStepRelationMessageAdapter adapter;
    /**
     * Backing list shared with the adapter. The event handlers below change it directly and then
     * call notifyDataSetChanged.
     */
    private List<BaseModel> osrmList = new ArrayList<>();
    private OneStepRelation relation;

    private BizDataAsyncTask<List<BaseModel>> getPersonalLettersTask;
    private PublishOneStepRelationMessageHelper publishHelper;
    /**
     * Id returned by SelectImageUtil when the gallery or camera picker opens. Both image result
     * handlers compare against it, so results for other requesters are ignored. Gallery and camera
     * share this field, so the most recent launch wins.
     */
    private long imageRequestId;

    /**
     * Millisecond timestamp sent to ChooseCloudFileActivity as the "key_string" extra and matched
     * against OnSelectedCloudFileOkEvent.getRequestId().
     */
    private long cloudFileRequestId;

    /**
     * Created once in onCreate with this relation's id. Later only its open and foreground flags
     * change before it is re-posted.
     */
    private IMRelatedActivityStatus activityStatus;
    private FrameLayout flContent;
    private FloatingSoftKeyboardView floatingSoftKeyboardView;
    private RecordVoiceView recordVoiceView;
    private Button btnRecord;
    private View parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_step_relation_message_list);
        setHeaderRightBgRes(R.drawable.msg_members_selector);
        // This must run before init(), because it assigns parentLayout, which init() dereferences
        // straight away.
        measureSoftInputHeight();

        // The extra is assumed present. If it is missing, relation is null and the next line
        // throws.
        relation = (OneStepRelation) getIntent().getSerializableExtra("one_step_relation");
        setHeaderCenterTextStr(relation.getName());

        //清空未读消息提醒
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.ONE_STEP_RELATION, 0));
        //标志正在当前联系人界面
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.ONE_STEP_RELATION, true, true, relation.getId());
        // The same status object is re-posted from onResume, onPause and onDestroy, so listeners
        // can tell whether this relation's conversation is showing.
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        // The order matters: init() creates floatingSoftKeyboardView and publishHelper, which
        // initRecordModule() and the background task in processOSRMMessage() both use.
        init();
        initRecordModule();
        processOSRMMessage();

    }

    private void init() {

        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));
        flContent = (FrameLayout) findViewById(R.id.fl_content);

        //初始化FloatingSoftKeyboardView
        floatingSoftKeyboardView = (FloatingSoftKeyboardView) findViewById(R.id.floating_soft_keyboard_view);
        floatingSoftKeyboardView.setActivity(this);
        floatingSoftKeyboardView.setContentView(flContent);
        floatingSoftKeyboardView.setCallback(this);

        // onActionItemClick dispatches on each item's name string resource, so these resource ids
        // double as action keys.
        List<KeyboarkActionItem> actionItemList = new ArrayList<KeyboarkActionItem>();
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_photo, R.string.keyboard_action_photo));
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_camera, R.string.keyboard_action_camera));

        //校园云盘：如果当前集成了云盘，则在more中添加云盘图标

        if (AppConfig.IS_SUPPORT_CLOUD_DISK) {
            actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_cloud_disk, R.string.keyboard_action_cloud_disk));
        }
        floatingSoftKeyboardView.fillActionItemView(actionItemList);

        lvOSRM = (OneStepRelationMessageListView) findViewById(R.id.lv_osr);
        // Touching the list drops focus and closes both the keyboard and the bottom panels.
        // Returning false leaves the touch for the list to handle, so scrolling still works.
        lvOSRM.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                App.Logger.e("*************", "onClick");
                floatingSoftKeyboardView.getEtContent().clearFocus();
                floatingSoftKeyboardView.closeBottomAndKeyboard();
                return false;
            }
        });
        edtContent = floatingSoftKeyboardView.getEtContent();
        publishHelper = new PublishOneStepRelationMessageHelper(this, relation);
        publishHelper.setEdtContent(edtContent);
        // The draft is keyed by the one-step-relation category value plus the relation id.
        // onDestroy saves under the same key.
        String content = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.ONE_STEP_RELATION.getValue(), relation.getId());

        //加载出草稿
        edtContent.setText(content);

        //若有草稿，更改按钮布局
        if (!TextUtils.isEmpty(content)) {
            floatingSoftKeyboardView.getIvMore().setVisibility(View.GONE);
            floatingSoftKeyboardView.getBtnSend().setVisibility(View.VISIBLE);
        }

    }

    /**
     * doExecute runs in the background: it zeroes the in-memory unread count, hands the relation
     * to publishHelper and resets the stored count. onExecuteSucceeded then attaches the adapter,
     * so adapter stays null until this task succeeds.
     */
    private void processOSRMMessage() {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                //设置未读消息数为0
                relation.setNewMessageCount(0);
                publishHelper.setPlMessage(relation);
                OneStepRelationDao.getInstance().resetUnreadCount(relation.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The relation id is set before the adapter because the list view's doRefreshNew
                // queries messages by relationId.
                lvOSRM.setRelationId(relation.getId());
                adapter = new OneStepRelationMessageAdapter(osrmList, OneStepRelationMessageListActivity.this);
                lvOSRM.setAdapter(adapter);
            }
        }.execute();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecordModule() {
        recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);
        btnRecord = floatingSoftKeyboardView.getBtnAudio();
        recordVoiceView.setup(btnRecord);
        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {
            @Override
            public void onRecordFinshed(int recordTime, File audioFile) {
                // Builds the voice message from the recorded file's name, duration and
                // file-prefixed absolute path, then publishes it immediately without confirmation.
                ZYAudio audio = new ZYAudio();
                audio.setFileName(audioFile.getName());
                audio.setDuration(recordTime);
                audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + audioFile.getAbsolutePath());
                publishHelper.setAudioFile(audio);
                publishHelper.publish();
            }

            @Override
            public void onPreRecord() {
                // Switches the record button to its "release to finish" look and resets the shared
                // audio player before recording begins.
                btnRecord.setText(R.string.up_finish_record);
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_pre);
                ZYAudioPlayer.getInstance().resetPlayer();
            }

            @Override
            public void onPostRecord() {
                // Restores the button to its idle label and background once recording ends.
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
                btnRecord.setText(R.string.down_start_record);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onClickHeaderRight() {
        // The members screen receives the relation under the same extra key this activity reads.
        Intent i = new Intent(this, OneStepRelationMembersActivity.class);
        i.putExtra("one_step_relation", relation);

        startActivity(i);
    }

    /**
     * Publishes an existing message object again through the helper, rather than building a new
     * one from the input box.
     */
    public void resend(OneStepRelationMessage msg) {
        publishHelper.publish(msg);
    }

    @Override
    public void onBackPressed() {
        //如果emotion_layout or llmore is open then close
        if (floatingSoftKeyboardView.isLlEmotionLayoutShown() || floatingSoftKeyboardView.isLlMoreShown()) {
            floatingSoftKeyboardView.interceptBackPress();
            floatingSoftKeyboardView.getIvEmo().setImageResource(R.drawable.ic_cheat_emo);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        // Returns the current relation, which by now has an unread count of zero and any updates
        // received by event, under "pl_group" with RESULT_OK.
        Intent i = new Intent();
        i.putExtra("pl_group", relation);
        setResult(Activity.RESULT_OK, i);
    }

    @Override
    protected void onDestroy() {
        // Marks the conversation closed and in the background before re-posting, so the relation
        // no longer counts as open.
        activityStatus.setOpen(false);
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        if (getPersonalLettersTask != null) {
            getPersonalLettersTask.cancel(true);
        }

        //缓存草稿
        String content = edtContent.getText().toString().trim();
        AppLocalCache.saveMessageCache(MessageGroup.MessageGroupDraftCategory.ONE_STEP_RELATION.getValue(), relation.getId(), content);
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Focus is cleared so the keyboard does not pop up on return, then the foreground flag is
        // raised and re-posted.
        floatingSoftKeyboardView.getEtContent().clearFocus();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard and panels while paused and reports the conversation as no longer in
        // the foreground.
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

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCloseAboutPersonalLetterActivityEvent(
            CloseAboutPersonalLetterActivityEvent message) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void InsertOrUpdateOneStepRelationAndMessageEvent(InsertOrUpdateOneStepRelationAndMessageEvent message) {
        OneStepRelation relationTemp = message.getRelation();
        OneStepRelationMessage msgTemp = message.getMessage();

        // Events for other relations are ignored. A match, decided by equals, replaces the held
        // relation and refreshes the helper's copy.
        if (relationTemp != null && relationTemp.equals(relation)) {
            relation = relationTemp;
            publishHelper.setPlMessage(relation);

            // Before the first load the list is left alone: that load reads the stored message.
            if (msgTemp != null && adapter != null) {
                // indexOf uses equals, so a message already in the list is replaced in place, for
                // example after a resend updates its state. A new message is appended, and the
                // list scrolls to the last row.
                int index = osrmList.indexOf(msgTemp);

                if (index != -1) {
                    osrmList.set(index, msgTemp);
                } else {
                    osrmList.add(msgTemp);
                }

                adapter.notifyDataSetChanged();
                lvOSRM.setSelection(osrmList.size() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onClearMessageEvent(ClearRelationMsgEvent message) {
        // Clears only this relation's list, then redraws the adapter.
        if (message.getRelation().equals(relation)) {
            osrmList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent message) {
        // The gallery picker was opened with the helper's temp list as its starting selection, so
        // the result is the full selection. Clearing before addAll replaces the list instead of
        // duplicating entries, and an empty result sends nothing.
        if (imageRequestId == message.getRequesterId()
                && message.getImageList().size() != 0) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(message.getImageList());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent message) {
        if (imageRequestId == message.getRequesterId() && message.getImage() != null) {
            // A camera capture is appended to the temp list and published immediately.
            publishHelper.getAddedTempImagelist().add(message.getImage());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectCloudFileEvent(OnSelectedCloudFileOkEvent message) {
        if (cloudFileRequestId == message.getRequestId()) {
            List<CloudNode> selectedCloudFileList = message.getSelectedCloudFileList();

            // Each selected cloud node is set on the helper and published separately, so N
            // selected files produce N messages.
            for (CloudNode node : selectedCloudFileList) {
                publishHelper.setCloudFile(node);
                publishHelper.publish();
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returns true so this activity takes part in the base class's EventBus setup that the
        // @Subscribe methods rely on.
        return true;
    }

    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        // Runs on every global layout pass. Only non-zero measurements are stored, so a closed
        // keyboard does not overwrite the last known height with 0.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measureSoftKeyboard = SoftInputUtil
                        .measureSoftKeyboard(OneStepRelationMessageListActivity.this);
                if (measureSoftKeyboard != 0) {
                    AppLocalCache.saveLastKeyboardHeight(measureSoftKeyboard);
                }
            }
        });
    }

    @Override
    public void onSoftKeyboardShowen() {
        // 延时跳转到列表最后一条
        lvOSRM.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvOSRM.setSelection(adapter.getCount() - 1);
            }
        }, 50);
    }

    @Override
    public void onActionItemClick(KeyboarkActionItem actionItem) {
        // Gallery and camera record the picker's request id, and the cloud disk uses a fresh
        // timestamp as its id. Any other action handles itself via its own onClick.
        switch (actionItem.getNameRes()) {
            case R.string.keyboard_action_photo:
                imageRequestId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;

            case R.string.keyboard_action_camera:
                imageRequestId = SelectImageUtil.selectImageSingle(this, false, true);
                break;

            case R.string.keyboard_action_cloud_disk:
                cloudFileRequestId = System.currentTimeMillis();
                Intent i = new Intent(this, ChooseCloudFileActivity.class);
                i.putExtra("key_string", cloudFileRequestId);
                startActivity(i);
                break;

            default:
                actionItem.onClick(this);
                break;

        }
    }

    @Override
    public void send() {
        publishHelper.publish();
    }

}
