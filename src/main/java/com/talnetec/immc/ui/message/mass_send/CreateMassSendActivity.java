/*
 * Builds and sends a mass message to the recipient groups passed in the "struct_list" intent
 * extra. It can send typed text, a recorded voice clip or a picked image. The layout switches
 * between keyboard and hold-to-record modes, with a "+" panel and an emoji panel. The recipient
 * string shown at the top, the struct JSON and the uid list all come from structList. send() first
 * fills in any group whose member list is missing, then uploads the media if needed and calls
 * PersonalLetterBiz.massSend. The returned history is stored locally and posted on the EventBus
 * before the screen jumps back to MassSendHistoryActivity. The picked image comes back as an
 * EventBus event that is matched by requesterId.
 */
package com.talnetec.immc.ui.message.mass_send;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.ApiBiz;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.OrgStructBiz;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostCreateOneMassSendEvent;
import com.talnetec.immc.local.data.MassSendDao;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.MassSendHistory;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.StructUser;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群发消息创建页面
 *
 */
public class CreateMassSendActivity extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private TextView tvSendTo;

    private EditText edtContent;

    private Button btnRecord;

    private RecordVoiceView recordVoiceView;

    private LinearLayout llInputModeManager;

    private ImageView ivOperationModeSwitcher;

    private LinearLayout llKeyboardModule;

    private ImageButton btnSendPlus;

    private Button btnSend;

    private LinearLayout llPlus;

    private LinearLayout llAction;

    private LinearLayout llEmojiContainer;

    private LinearLayout llFocusIntercepter;

    /**
     * Must be non-null and non-empty: genSendToString and genStructJsonString strip a trailing
     * separator with substring, which throws on an empty string. send() also fills in missing user
     * lists on these same objects.
     */
    private ArrayList<Struct> structList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_mass_send);
        setHeaderCenterTextRes(R.string.mass_send);

        structList = (ArrayList<Struct>) getIntent().getSerializableExtra("struct_list");

        // init runs before initRecordModule, so btnRecord is still null while init wires
        // listeners; it is only read later, in click handlers.
        init();
        initRecordModule();
    }

    private void init() {
        tvSendTo = (TextView) findViewById(R.id.tv_send_to);
        tvSendTo.setText(genSendToString());

        edtContent = (EditText) findViewById(R.id.edt_content);
        llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
        // The activity itself is the click listener; onClick calls super first so the base
        // header's clicks still work.
        llInputModeManager.setOnClickListener(this);
        ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);

        llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        findViewById(R.id.ll_add_pic_from_camare).setOnClickListener(this);
        findViewById(R.id.ll_add_pic_from_filesys).setOnClickListener(this);
        findViewById(R.id.iv_add_emoji).setOnClickListener(this);


        btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
        btnSendPlus.setOnClickListener(this);
        llPlus = (LinearLayout) findViewById(R.id.ll_plus);
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);

        llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);

        // Focusing the text box both shows the keyboard and collapses the plus/emoji panels, so
        // the keyboard and a panel never show at the same time.
        edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SoftInputUtil.showSoftKeyboard(edtContent);
                    resetPlusView();
                } else {
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                }
            }
        });


        edtContent.setOnClickListener(this);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the send button in place of the "+" button; clearing the text
                // brings "+" back.
                if (s.length() > 0) {
                    btnSendPlus.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    btnSendPlus.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Example: groups named A and B build "A，B，", and the last character is cut to give "A，B".
     */
    private String genSendToString() {
        String sendTo = "";
        for (Struct struct : structList) {
            sendTo += struct.getName() + "，";
        }
        return sendTo.substring(0, sendTo.length() - 1);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edt_content:
                //隐藏 ” + “按钮
                if (llPlus.getVisibility() == View.VISIBLE) {
                    resetPlusView();
                }
                break;
            case R.id.btn_send:
                // The content is trimmed, so whitespace-only input counts as empty and is not
                // sent.
                String content = edtContent.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    App.Logger.t(this, R.string.please_input_content);
                } else {
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                    resetPlusView();
                    send(content, 0, null, null);
                }
                break;
            case R.id.ll_change_mode:
                // The selected state of the mode switch marks voice mode: changeModeToMike sets it
                // and changeModeToKeyboard clears it.
                if (v.isSelected()) {
                    changeModeToKeyboard();
                    edtContent.requestFocus();
                } else {
                    changeModeToMike();
                    if (llPlus.getVisibility() == View.VISIBLE) {
                        resetPlusView();
                    }
                }
                break;
            case R.id.iv_add_emoji:
                // With the emoji panel open, a second tap goes back to the keyboard. If the box
                // lacks focus, requesting focus lets the focus listener show the keyboard and
                // reset the panels. If it already has focus, that listener will not fire, so the
                // same is done here directly.
                if (llPlus.getVisibility() == View.VISIBLE
                        && llEmojiContainer.getVisibility() == View.VISIBLE) {
                    if (!edtContent.hasFocus()) {
                        edtContent.requestFocus();
                    } else {
                        //如果编辑框已经获取到焦点 则显示键盘
                        SoftInputUtil.showSoftKeyboard(edtContent);
                        resetPlusView();
                    }
                } else {
                    //显示Emoji面板时隐藏键盘
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                    setEmojiView();
                }
                break;
            case R.id.btn_send_plus:
                // When the record button is showing and the "+" panel is closed, the screen
                // returns to keyboard mode before the image picker opens.
                if (btnRecord.getVisibility() == View.VISIBLE && llPlus.getVisibility() == View.GONE) {
                    changeModeToKeyboard();
                }
                // The id is kept so that onSelectImageSingleResultEvent accepts only the result of
                // this request.
                requesterId = SelectImageUtil.selectImageSingle(this);
                break;
        }
    }

    /**
     * 重置画面 将" + " 操作界面隐藏 emoji界面隐藏
     */
    private void resetPlusView() {
        llPlus.setVisibility(View.GONE);
        llAction.setVisibility(View.VISIBLE);
        llEmojiContainer.setVisibility(View.GONE);
    }

    /**
     * 显示" + " 相关的按钮组，隐藏EmojiView
     */
    private void setPlusActionView() {
        llPlus.setVisibility(View.VISIBLE);
        llAction.setVisibility(View.VISIBLE);
        llEmojiContainer.setVisibility(View.GONE);
    }

    /**
     * emoji输入模式时
     */
    private void setEmojiView() {
        llPlus.setVisibility(View.VISIBLE);
        llAction.setVisibility(View.GONE);
        llEmojiContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 切换键盘输入模式 按住录音模式
     */
    @SuppressWarnings("deprecation")
    private void changeModeToKeyboard() {
        llInputModeManager.setSelected(false);
        ivOperationModeSwitcher.setImageResource(R.drawable.btn_chat_mode_voice_selector);
        llKeyboardModule.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.GONE);
    }

    /**
     * 切换按住录音输入模式 键盘输入模式
     */
    @SuppressWarnings("deprecation")
    private void changeModeToMike() {
        llInputModeManager.setSelected(true);
        ivOperationModeSwitcher.setImageResource(R.drawable.btn_chat_mode_keyboard_selector);
        llKeyboardModule.setVisibility(View.GONE);
        btnRecord.setVisibility(View.VISIBLE);
    }

    private boolean cancelRecord;

    /**
     * 录音相关
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecordModule() {
        btnRecord = (Button) findViewById(R.id.btn_record);
        recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);
        // The record view is bound to the record button, which it uses to drive recording.
        recordVoiceView.setup(btnRecord);
        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {

            @Override
            public void onRecordFinshed(int recordTime, File audioFile) {
                // A finished recording is sent as a voice message: content and image are null, and
                // the duration goes with the file.
                send(null, recordTime, audioFile, null);
            }

            @Override
            public void onPreRecord() {
                btnRecord.setText(R.string.up_finish_record);
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_pre);
                // Resets the shared audio player before recording begins.
                ZYAudioPlayer.getInstance().resetPlayer();
            }

            @Override
            public void onPostRecord() {
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
                btnRecord.setText(R.string.down_start_record);
            }
        });
    }


    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(edtContent);
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }

    private BizDataAsyncTask<MassSendHistory> sendTask;

    /**
     * 发送群发消息。如果content不为空，发送文字；如果audio不为空，发送语音；如果image不为空，发送图片；没有键盘合并的情况。
     */
    private void send(final String content, final int recordTime, final File audio,
                      final File image) {
        sendTask = new BizDataAsyncTask<MassSendHistory>(getSimpleLoadingView()) {
            @Override
            protected void onExecuteSucceeded(MassSendHistory result) {
                Intent intent = new Intent(CreateMassSendActivity.this, MassSendHistoryActivity.class);
                App.Logger.t(CreateMassSendActivity.this, R.string.mass_send_success);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            protected MassSendHistory doExecute() throws ZYException,
                    BizFailure {
                // Fills in the member list of any group that has none and stores it on the Struct,
                // so later sends reuse it. genUidJsonString depends on every list being set by
                // this point.
                for (Struct struct : structList) {
                    if (struct.getUserList() == null) {
                        if (struct.isOrg()) {//如果是部门
                            // For org groups the jid is parsed as an int, so a non-numeric jid
                            // throws NumberFormatException.
                            int orgId = Integer.valueOf(struct.getJid());
                            int uid = App.getCurrentUser().getId();
                            List<OrgStructNode> nodeList;
                            // The two special org ids load followed users or followers. Any other
                            // org id loads its contacts through WeiboBiz.
                            if (orgId == AppConfig.OFFICIAL_ORG_ID) {//官方、关注
                                nodeList = FriendsBiz.retrieveFollowedUsers(uid, true);
                            } else if (orgId == AppConfig.MY_FOLLOWERS_ORG_ID) {//粉丝
                                nodeList = new ArrayList<OrgStructNode>();
                                for (Employee employee : FriendsBiz.retrieveFollowersOther(App.getCurrentUser().getId())) {
                                    nodeList.add(new OrgStructNode(false, employee));
                                }
                            } else {
                                nodeList = WeiboBiz.retrieveContacts(orgId);
                            }
                            List<StructUser> users = new ArrayList<StructUser>();
                            for (OrgStructNode orgStructNode : nodeList) {
                                // Only non-department nodes become recipients; sub-department
                                // nodes are skipped, not expanded.
                                if (!orgStructNode.isDepartment()) {
                                    StructUser sUser = new StructUser();
                                    sUser.setUser(new User(orgStructNode.getEmployee().getId()));
                                    users.add(sUser);
                                }
                            }
                            struct.setUserList(users);
                        } else {
                            // Non-org groups get their users from OrgStructBiz.find with the
                            // group's jid and type.
                            struct.setUserList(OrgStructBiz.find(struct.getJid(), struct.getType(), true).getUserList());
                        }
                    }
                }
                MassSendHistory history = null;
                //发送文字
                if (content != null) {
                    // Text is sent with "[]" for images and "{}" for audio as the empty JSON
                    // values.
                    history = PersonalLetterBiz.massSend(genStructJsonString(), genUidJsonString(),
                            content, "[]", "{}");
                }
                //如果是音频消息
                else if (audio != null) {
                    ZYAudio zyAudio = ApiBiz.uploadVoice(audio);
                    // The recorded duration is set on the upload result before it is serialised,
                    // so it ends up in the audio JSON.
                    zyAudio.setDuration(recordTime);
                    String audioJson = zyAudio.toJsonString();
                    history = PersonalLetterBiz.massSend(genStructJsonString(), genUidJsonString(),
                            getString(R.string.voice), "[]", audioJson);
                } else if (image != null) {
                    String result = PersonalLetterBiz.uploadPicture(image)
                            .getJsonString();
                    // The single uploaded picture's JSON is wrapped in brackets to form the
                    // one-element image array the call takes.
                    String imageJson = "[" + result + "]";
                    history = PersonalLetterBiz.massSend(genStructJsonString(), genUidJsonString(),
                            getString(R.string.pic), imageJson, "{}");
                }
                // The history is saved locally and posted as an event before success navigation,
                // so listeners can update their lists.
                MassSendDao.getInstance().addHistory(history);
                EventBus.getDefault().post(new OnPostCreateOneMassSendEvent(history));
                return history;
            }
        };
        sendTask.execute();
    }

    private String genStructJsonString() {
        String json = "[";
        // Only fields marked with Gson's @Expose are serialised.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        for (Struct struct : structList) {
            json += gson.toJson(struct) + ",";
        }
        // Example: two structs give "[{…},{…}," and the trailing comma is replaced with "]".
        return json.substring(0, json.length() - 1) + "]";
    }

    /**
     * Example: with the current uid 5 and groups holding users {3,5} and {5,9}, the result is
     * "3,9". A uid found in two groups is listed twice.
     */
    private String genUidJsonString() {
        int myUid = App.getCurrentUser().getId();
        String uids = "";
        for (Struct struct : structList) {
            List<StructUser> userList = struct.getUserList();
            for (StructUser structUser : userList) {
                int uid = structUser.getUser().getId();
                if (uid != myUid) {
                    uids += structUser.getUser().getId() + ",";
                }
            }
        }
        // If every member is the current user, the empty string is returned as is and substring is
        // skipped.
        if (!uids.equals("")) {
            uids = uids.substring(0, uids.length() - 1);
        }
        return uids;
    }

    private long requesterId;

    /**
     * Delivered on the main thread. It works only because needRegisterEventBus returns true, so
     * the base activity registers for events.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {
            send(null, 0, null, new File(event.getImage().getRealPath()));
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

}
