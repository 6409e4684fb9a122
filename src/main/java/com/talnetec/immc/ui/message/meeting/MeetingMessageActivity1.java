/*
 * Shows one meeting's message thread, with a bottom menu for joining the meeting, declining it
 * with a reason, or opening sign statistics, plus an input bar for text, emoji and image messages.
 * On create it reads the meeting from the intent, posts its open status over the event bus,
 * restores a saved draft and loads history on a background task, first from the local store and
 * then from the server if the store is empty. Join state, sent messages and outside changes all
 * come back through InsertOrUpdateMeetingAndMeetingMessageEvent, which merges messages into the
 * shared list behind the adapter. On destroy the draft is saved and the closed status is posted.
 */
package com.talnetec.immc.ui.message.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.MeetingDao;
import com.talnetec.immc.local.data.MeetingMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishMeetingMessageHelper;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.util.ui.FloatingSoftKeyboardView;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MeetingMessageActivity1 extends BaseHeaderActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, FloatingSoftKeyboardView.FloatingSoftKeyboardCallback {


    /**
     * Colour used to mark the join or decline label that matches the current join state.
     */
    private final static int RED = 0xffda372a;
    private EditText edtContent;
    private Meeting meeting;
    private MeetingMessageAdapter adapter;
    private MeetingMessageListView lvMM;
    /**
     * Backing list of the adapter; the adapter is built on this same list, so changes here
     * followed by notifyDataSetChanged refresh the view.
     */
    private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();
    private PublishMeetingMessageHelper publishHelper;
    private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
    private BizDataAsyncTask<List<MeetingMessage>> sendTask;
    private MeetingDao meetingDao = MeetingDao.getInstance();
    /**
     * Id returned by the image picker for the latest request; image result events are acted on
     * only when their requester id matches it, and it is 0 until a picker is opened.
     */
    private long requesterId;

    private BizDataAsyncTask<Void> joinTask;

    private BizDataAsyncTask<Void> unjoinTask;
    TextView tvJoin;
    TextView tvUnjoin;
    LinearLayout llJoin;
    LinearLayout llUnjoin;
    LinearLayout llSignStatics;
    AlertDialog dialog;
    private View parentLayout;
    private RelativeLayout rlOperationModeSwitcher;
    private LinearLayout llMenu;
    private FrameLayout flContent;

    private FloatingSoftKeyboardView floatingSoftKeyboardView;

    /**
     * Tracks whether this meeting screen is open and in the foreground; each lifecycle step
     * changes it and posts it again.
     */
    private IMRelatedActivityStatus activityStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_message1);
        // Must run before init, because it sets parentLayout, which init reads on its first line.
        measureSoftInputHeight();//计算软键盘高度

        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

        // The intent must carry a Meeting under "meeting"; it is used right away below, so a
        // missing extra fails here.
        meeting = (Meeting) getIntent().getSerializableExtra("meeting");

        // Marked as open and in the foreground for this meeting id, and notifications of the
        // meeting type are cleared at the same time.
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.MEETING, true, true, meeting.getId());
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.MEETING,
                0));

        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing focus on each resume keeps the input from pulling up the keyboard when the
        // screen returns.
        floatingSoftKeyboardView.getEtContent().clearFocus();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    private void init() {

        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));

        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        floatingSoftKeyboardView = (FloatingSoftKeyboardView) findViewById(R.id.floating_soft_keyboard_view);
        floatingSoftKeyboardView.setActivity(this);

        floatingSoftKeyboardView.setContentView(flContent);
        floatingSoftKeyboardView.setCallback(this);
        // Audio input is turned off for this screen, and the bottom panel offers only the photo
        // and camera items added below.
        floatingSoftKeyboardView.hideAudio();
        floatingSoftKeyboardView.setLlMenu(llMenu);


        List<KeyboarkActionItem> actionItemList = new ArrayList<KeyboarkActionItem>();
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_photo,
                R.string.keyboard_action_photo));
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_camera,
                R.string.keyboard_action_camera));

        floatingSoftKeyboardView.fillActionItemView(actionItemList);


        lvMM = (MeetingMessageListView) findViewById(R.id.lv_mm);

        lvMM.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll; the touch only drops focus and
                // closes the keyboard and bottom panel.
                App.Logger.e("*************", "onClick");

                floatingSoftKeyboardView.getEtContent().clearFocus();
                floatingSoftKeyboardView.closeBottomAndKeyboard();
                return false;
            }
        });
        publishHelper = new PublishMeetingMessageHelper(this);
        publishHelper.setMeeting(meeting);

        tvHeaderCenter.setText(meeting.getName());
        edtContent = floatingSoftKeyboardView.getEtContent();
        publishHelper.setEdtContent(edtContent);

        rlOperationModeSwitcher = (RelativeLayout) findViewById(R.id.rl_opreation_mode_switcher);

        // The menu bar starts visible and the input bar hidden; the switcher click swaps them.
        llMenu.setVisibility(View.VISIBLE);

        rlOperationModeSwitcher.setOnClickListener(this);
        floatingSoftKeyboardView.setVisibility(View.GONE);

        genParentMenuView();


        // Restores the draft saved in onDestroy for this meeting id; when it is not empty the send
        // button replaces the more button so the draft can be sent at once.
        String content = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.METTING.getValue(), meeting.getId());
        edtContent.setText(content);


        if (!TextUtils.isEmpty(content)) {
            floatingSoftKeyboardView.getIvMore().setVisibility(View.GONE);
            floatingSoftKeyboardView.getBtnSend().setVisibility(View.VISIBLE);
        }


        loadLatestHistory();
    }


    /**
     * 载入最新的消息
     */
    private void loadLatestHistory() {
        // Runs on a BizDataAsyncTask with the loading view; doExecute does the storage and network
        // work and onExecuteSucceeded fills the list.
        new BizDataAsyncTask<List<MeetingMessage>>(
                getSimpleLoadingView()) {

            @Override
            protected List<MeetingMessage> doExecute() throws ZYException,
                    BizFailure {
                int servingId = meeting.getId();

                // Prefers the stored copy of the meeting over the one from the intent, then clears
                // its unread count both in memory and in storage.
                Meeting s = meetingDao.getServingById(servingId);
                if (s != null) {
                    meeting = s;
                }
                meeting.setNewMessageCount(0);
                meetingDao.resetUnreadCount(servingId);

                List<MeetingMessage> result = MeetingMessageDao.getInstance()
                        .getServingMessageList(servingId, -1);

                // An empty local store means the server is asked for messages starting at 0, and
                // those are written back to the store so the next open reads them locally.
                if (result.size() == 0) {
                    result = MeetingBiz.retrieveMessages(servingId, 0);

                    ArrayList<MeetingMessage> sms =
                            new ArrayList<MeetingMessage>();
                    for (BaseModel b : result) {
                        sms.add((MeetingMessage) b);
                    }
                    MeetingMessageDao.getInstance().insertOrUpdateServingMessages(sms, servingId);
                }

                // The last message sets the meeting's modify time; with no messages the time
                // becomes the current time in seconds, for example 5,000 ms gives 5.
                if (result.size() > 0) {
                    meeting.setLastMessage(result.get(result.size() - 1));
                    meeting.setModifyTime(result.get(result.size() - 1).getMakeDate());
                    meetingDao.insertOrUpdateServing(meeting);
                } else {
                    meeting.setModifyTime(System.currentTimeMillis() / 1000);
                }
                return result;
            }

            @Override
            protected void onExecuteSucceeded(
                    List<MeetingMessage> result) {
                servingMsgList.clear();
                servingMsgList.addAll(result);

                lvMM.setMeetingId(meeting.getId());
                adapter = new MeetingMessageAdapter(servingMsgList, MeetingMessageActivity1.this);
                adapter.setMeeting(meeting);
                lvMM.setAdapter(adapter);
                // Selecting the position equal to the size scrolls to the end of the list.
                lvMM.setSelection(servingMsgList.size());
            }
        }.execute();
    }


    private void genParentMenuView() {

        tvJoin = (TextView) findViewById(R.id.tv_join);
        tvUnjoin = (TextView) findViewById(R.id.tv_unjoin);

        llJoin = (LinearLayout) findViewById(R.id.ll_join);
        llUnjoin = (LinearLayout) findViewById(R.id.ll_unjoin);
        llSignStatics = (LinearLayout) findViewById(R.id.ll_sign_statics);

        View v = findViewById(R.id.v_serving_menu_divider_2);

        int creatorId = meeting.getCreatorId();

        // Only the meeting's creator sees the sign statistics entry and its divider, and only then
        // is a click listener attached to it.
        if (creatorId == App.getCurrentUser().getId()) {//自己是创建者
            llSignStatics.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
            llSignStatics.setOnClickListener(this);
        } else {
            llSignStatics.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }


        llJoin.setOnClickListener(this);
        llUnjoin.setOnClickListener(this);

        initOrUpdateJoinStateView();
    }

    /**
     * 0 : 未参加 1：参加 2：请假
     */
    private void initOrUpdateJoinStateView() {
        int state = meeting.getJoinState();
        if (state == 0) {
            tvUnjoin.setTextColor(Color.BLACK);
            tvUnjoin.setText(R.string.unjoin);
            tvJoin.setTextColor(Color.BLACK);
            tvJoin.setText(R.string.join);
        } else if (state == 1) {
            tvUnjoin.setTextColor(Color.BLACK);
            tvUnjoin.setText(R.string.unjoin);
            tvJoin.setTextColor(RED);
            tvJoin.setText(R.string.already_join);
        } else if (state == 2) {
            tvUnjoin.setTextColor(RED);
            tvUnjoin.setText(R.string.already_unjoin);
            tvJoin.setTextColor(Color.BLACK);
            tvJoin.setText(R.string.join);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        // The header's right button opens the detail screen with the current meeting object.
        Intent intent = new Intent(this, MeetingDetailActivity.class);
        intent.putExtra("meeting",
                meeting);
        ActivityUtil.startActivity(this, intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Hides the menu bar and shows the input bar together with its own switcher.
            case R.id.rl_opreation_mode_switcher:
                llMenu.setVisibility(View.GONE);
                floatingSoftKeyboardView.setVisibility(View.VISIBLE);
                floatingSoftKeyboardView.getRlOpreationModeSwitcher().setVisibility(View.VISIBLE);
                break;

            case R.id.ll_join:
                // Already joined means a second tap sends nothing.
                if (meeting.getJoinState()
                        == 1) {
                    return;
                }
                join();
                break;
            case R.id.ll_unjoin:
                // Already declined means the reason dialog is not shown again.
                if (meeting.getJoinState()
                        == 2) {
                    return;
                }
                unjoin();
                break;
            case R.id.ll_sign_statics:
                Intent i1 = new Intent(this, MeetingSignStaticsActivity.class);
                i1.putExtra("meeting", meeting);
                startActivity(i1);
                break;
        }
    }

    public void resend(MeetingMessage mm) {
        publishHelper.publish(mm);
    }

    @Override
    public void onBackPressed() {

        // Back closes the screen only when neither the emoji panel nor the more panel is open;
        // otherwise it closes the panel and sets the emoji icon back to its default.
        if (!floatingSoftKeyboardView.isLlEmotionLayoutShown() && !floatingSoftKeyboardView.isLlMoreShown()) {
            finish();
        } else {
            floatingSoftKeyboardView.interceptBackPress();
            floatingSoftKeyboardView.getIvEmo().setImageResource(R.drawable.ic_cheat_emo);
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();

        Intent i = new Intent();
        // Returns RESULT_OK with an empty intent to whoever started this screen.
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onPause() {
        floatingSoftKeyboardView.closeBottomAndKeyboard();
        // Posted before super.onPause so other screens see this one leave the foreground.
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityStatus.setOpen(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        if (servingMsgsTask != null) {
            servingMsgsTask.cancel(true);
        }
        if (sendTask != null) {
            sendTask.cancel(true);
        }

        // The draft is saved trimmed, so text of only spaces is stored as empty and restores no
        // draft.
        String content = edtContent.getText().toString().trim();
        AppLocalCache.saveMessageCache(MessageGroup.MessageGroupDraftCategory.METTING.getValue(), meeting.getId(), content);
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());

        super.onDestroy();
    }

    //=========Start 调用接口的方法=========
    private void join() {
        // The server call, the state change to 1 and the store update all run in doExecute;
        // onExecuteSucceeded then redraws the labels and broadcasts the changed meeting.
        joinTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected void onExecuteSucceeded(Void result) {
                initOrUpdateJoinStateView();//根据参加状态刷新按钮
                App.Logger.t(MeetingMessageActivity1.this, R.string.msg_join_serving_ok);
                EventBus.getDefault().post(
                        new InsertOrUpdateMeetingAndMeetingMessageEvent(
                                meeting,
                                null));
            }

            @Override
            protected Void doExecute() throws ZYException,
                    BizFailure {
                int servingId = meeting.getId();
                MeetingBiz.join(servingId);
                meeting.setJoinState(1);
                meetingDao.insertOrUpdateServing(meeting);
                return null;
            }
        };
        joinTask.execute();
    }

    private void doUnjoin(final String reason) {
        // Same steps as join but with state 2 and the reason text; no confirmation message is
        // shown.
        unjoinTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected void onExecuteSucceeded(Void result) {
                initOrUpdateJoinStateView();//重新初始化不参加按钮
                EventBus.getDefault().post(
                        new InsertOrUpdateMeetingAndMeetingMessageEvent(
                                meeting,
                                null));
            }

            @Override
            protected Void doExecute() throws ZYException,
                    BizFailure {
                int servingId = meeting.getId();
                MeetingBiz.unJoin(servingId, reason);
                meeting.setJoinState(2);
                meetingDao.insertOrUpdateServing(meeting);
                return null;
            }
        };
        unjoinTask.execute();
    }

    /**
     * Shows a reason dialog whose buttons close it by hand, so an empty or too long reason keeps
     * it open.
     */
    private void unjoin() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.reason);
        View view = View.inflate(this, R.layout.reason, null);
        final EditText edtReason = (EditText) view.findViewById(R.id.edt_reason);

        final TextView tvWordsCount = (TextView) view.findViewById(R.id.tv_words_count);


        edtReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of the 20 allowed characters are left after trimming, e.g. 11
                // characters leave 9; 23 characters give -3, shown in red.
                int leftCount = 20 - s.toString().trim().length();
                if (leftCount < 0) {
                    tvWordsCount.setTextColor(Color.RED);
                } else {
                    tvWordsCount.setTextColor(Color.BLACK);
                }

                tvWordsCount.setText(leftCount + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        b.setView(view);

        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The length check uses the trimmed text, while doUnjoin below receives the text
                // as typed.
                String reason = edtReason.getText().toString().trim();
                int reasonWordsCount = reason.length();
                if (reasonWordsCount == 0) {
                    App.Logger.t(MeetingMessageActivity1.this, R.string.please_input_the_reason_of_unjoin);
                } else if (reasonWordsCount > 20) {
                    App.Logger.t(MeetingMessageActivity1.this, R.string.the_reason_of_unjoin_can_not_out_200);
                } else {
                    doUnjoin(edtReason.getText().toString());

                    // The keyboard is hidden before the dialog is dismissed.
                    SoftInputUtil.hideSoftKeyboard(edtReason);
                    //通过反射对软键盘隐藏后，才能将dialog隐藏
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
//将mShowing变量设为true，使dismiss能关闭对话框
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });

        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
//将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // With cancel off, the dialog closes only through its two buttons.
        b.setCancelable(false);
        dialog = b.create();
        dialog.show();


        // With mShowing false after show, the automatic close that follows a button press is
        // skipped, so the dialog stays up until a handler sets the flag back and calls dismiss.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
//将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    //=========End 调用接口的方法=========


    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        // Runs on every layout pass and stores the keyboard height only when the measurement is
        // not 0, so the last real height is kept while the keyboard is closed.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measureSoftKeyboard = SoftInputUtil.measureSoftKeyboard(MeetingMessageActivity1.this);
                if (measureSoftKeyboard != 0) {
                    AppLocalCache.saveLastKeyboardHeight(measureSoftKeyboard);
                }
            }
        });
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace and emoji taps edit the same input field the draft and publish helper use.
        EmojiconsFragment.backspace(edtContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(final OnSelectImageSingleEvent event) {
        // Sending a single image replaces the helper's temporary image list with just that image.
        if (requesterId == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().add(event.getImage());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // An empty selection is ignored; otherwise the chosen images replace the temporary list
        // and are published.
        if (requesterId == event.getRequesterId() && event.getImageList().size() != 0) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
        Meeting meetingTemp = event.getMeeting();
        List<MeetingMessage> sms = event.getMeetingMessageList();
        // Acts only on events for the same meeting, taking the event's copy as current.
        if (meetingTemp != null && meeting.equals(meetingTemp)) {
            meeting = meetingTemp;

            // Leaving the meeting closes the screen before anything else in the event is handled.
            if (!meeting.isSubscribed()) {//未加入
                finish();
            } else {
                if (event.isMeetingParamsHasChanged()) {//更改了会议里面某些参数，更改头部信息
                    tvHeaderCenter.setText(meeting.getName());

                }

                ExtraAction extraAction = event.getExtraAction();

                if (event != null) {
                    if (extraAction == ExtraAction.DELETE_MEETING) {//会议已删除，关闭页面
                        finish();
                        return;
                    }
                    if (extraAction == ExtraAction.CHANGE_MEETING_JOIN_STATE) {
                        initOrUpdateJoinStateView();
                    }

                }
                if (sms != null) {
                    // Merges by equality: given [a, b] and the event's [b', c], b' replaces b at
                    // index 1 and c is added at the end, giving [a, b', c].
                    for (MeetingMessage meetingMessage : sms) {
                        int index = servingMsgList.indexOf(meetingMessage);
                        if (index == -1) {//消息不存在，是新消息，添加到List中
                            servingMsgList.add(meetingMessage);
                        } else {//消息已存在，只需要更新数据源
                            servingMsgList.set(index
                                    , meetingMessage);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Scrolls to the end after each merge so new messages are visible.
                    lvMM.setSelection(servingMsgList.size());
                }
            }
        }
    }


    @Override
    protected boolean needRegisterEventBus() {
        // Registers this screen on the event bus so the subscriber methods above receive events.
        return true;
    }

    @Override
    public void send() {
        publishHelper.publish();
    }

    @Override
    public void onSoftKeyboardShowen() {
        //键盘弹出后滚动到最后一条消息

        lvMM.postDelayed(new Runnable() {
            // Runs after a 50 ms delay and does nothing until history has loaded and the adapter
            // exists.
            public void run() {
                if (adapter != null) {
                    lvMM.setSelection(adapter.getCount() - 1);
                }
            }
        }, 50);
    }

    @Override
    public void onActionItemClick(KeyboarkActionItem actionItem) {
        switch (actionItem.getNameRes()) {
            case R.string.keyboard_action_photo:
                // Passes the current temporary images to the picker and keeps the returned id for
                // matching the result event.
                requesterId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;
            case R.string.keyboard_action_camera:
                requesterId = SelectImageUtil.selectImageSingle(this, false, true);
                break;

            default:
                // Other items handle their own click.
                actionItem.onClick(this);
        }
    }
}
