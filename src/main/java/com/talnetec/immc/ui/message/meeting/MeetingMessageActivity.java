/*
 * Drives the chat screen for one meeting, which arrives as the "meeting" intent extra. On opening,
 * it reads messages from the local DAOs and falls back to MeetingBiz when none are stored. It then
 * renders each message into llContainer as a message view followed by a time view. Pulling down
 * prepends older pages, join and unjoin update the meeting on the server and locally, and new or
 * resent messages reach the screen through EventBus events. Lifecycle callbacks post the screen's
 * open and foreground state, and onDestroy saves the unsent draft.
 */
package com.talnetec.immc.ui.message.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.MeetingDao;
import com.talnetec.immc.local.data.MeetingMessageDao;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.MeetingMessageCard;
import com.talnetec.immc.model.MeetingMessageMaterial;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishMeetingMessageHelper;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.BetterHorizontalScrollView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 会议聊天界面
 */
public class MeetingMessageActivity extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Render modes passed to genSmView and its helpers. LOAD_INIT and LOAD_UNREAD append views at
     * the bottom of llContainer. LOAD_HISTORY inserts them at index 0.
     */
    private static final int LOAD_INIT = 0;
    private static final int LOAD_UNREAD = 1;
    private static final int LOAD_HISTORY = 2;

    /**
     * View.setTag(int, Object) needs an application resource id as its key, so existing resource
     * ids serve as unique keys here. This one marks user message views with their MeetingMessage
     * so updateUserSmItemToServingMessageListView can find them again.
     */
    private static final int TAG_SERVING_MESSAGE_OBJECT = R.string.send;
    /**
     * Opaque ARGB colour that marks whichever of the join and unjoin labels matches the current
     * join state.
     */
    private static final int RED = 0xffda372a;
    /**
     * Tag keys for attached picture views: one holds the picture's position, the other the
     * message's whole picture list, both read by onAttachPicClickListener.
     */
    private static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
    private static final int ATTACH_PIC_LISTENER_TAG = R.string.about;

    private ScrollView scrollView;
    private LinearLayout llContainer;
    private LinearLayout llPlus;
    /**
     * Messages currently shown, oldest first, one entry per message. A message with several cards
     * still has one entry here but several view pairs in llContainer.
     */
    private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();
    private PullToRefreshScrollView pullToRefreshScrollView;
    private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
    private BizDataAsyncTask<List<MeetingMessage>> sendTask;
    /**
     * 发送按钮
     */
    private Button btnSend;
    /**
     * +号按钮
     */
    private ImageButton btnSendPlus;
    /**
     * 内容编辑框
     */
    private EditText edtContent;
    private LinearLayout llAction;
    private Meeting meeting;
    private MeetingDao meetingDao = MeetingDao.getInstance();
    private MeetingMessageDao meetingMessageDao = MeetingMessageDao.getInstance();

    private PublishMeetingMessageHelper publishHelper;
    /**
     * Id returned by SelectImageUtil for the last picture request; the image result handlers act
     * only on events that carry this id.
     */
    private long requesterId;
    private LinearLayout llMenuOperation;
    private LinearLayout llChatOperation;
    private ImageView ivOperationModeSwitcher;
    private LinearLayout llOperationModeSwitcher;
    private View activityRootView;
    /**
     * Created in onCreate after init, then updated and re-posted by onResume, onPause and
     * onDestroy, so the IM layer knows whether this meeting's chat is open and in the foreground.
     */
    private IMRelatedActivityStatus activityStatus;

    TextView tvJoin;
    TextView tvUnjoin;
    TextView tvSignStatics;

    private BizDataAsyncTask<Void> joinTask;
    private BizDataAsyncTask<Void> unjoinTask;

    /**
     * One shared listener for every card material view; it reads the material id from the view's
     * plain tag.
     */
    private OnCardItemClickListener onCardItemClickListener = new OnCardItemClickListener();
    private LinearLayout llEmojiContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_message);
        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        init();

        // Built only after init because it needs meeting, which init reads from the intent; the
        // two flags start as open and in foreground.
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.MEETING, true, true,
                meeting.getId());

        // Announces the open chat and clears pending meeting notifications; the 0 passed with the
        // notification type is handed on as is.
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.MEETING, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same status object is reused and re-posted rather than rebuilt, so the open flag set
        // in onCreate is kept.
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    /**
     * Reads the meeting and wires all views. The order matters: meeting must be set before the
     * menu, the draft and the header use it, and the views must exist before loadLatestHistory,
     * whose result renders into llContainer.
     */
    private void init() {
        meeting = (Meeting) getIntent().getSerializableExtra("meeting");
        publishHelper = new PublishMeetingMessageHelper(this);
        publishHelper.setMeeting(meeting);

        tvHeaderCenter.setText(meeting.getName());

        edtContent = (EditText) findViewById(R.id.edt_content);
        publishHelper.setEdtContent(edtContent);

        findViewById(R.id.ll_add_pic_from_camare).setOnClickListener(this);
        findViewById(R.id.ll_add_pic_from_filesys).setOnClickListener(this);

        llOperationModeSwitcher = (LinearLayout) findViewById(R.id.ll_opreation_mode_switcher);
        ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);
        llMenuOperation = (LinearLayout) findViewById(R.id.ll_menu_operation);
        llChatOperation = (LinearLayout) findViewById(R.id.ll_chat_operation);
        llOperationModeSwitcher.setVisibility(View.VISIBLE);
        llOperationModeSwitcher.setOnClickListener(this);

        llMenuOperation.setVisibility(View.VISIBLE);
        llChatOperation.setVisibility(View.GONE);
        genParentMenuView();

        btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
        btnSendPlus.setOnClickListener(this);

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        llPlus = (LinearLayout) findViewById(R.id.ll_plus);
        llAction = (LinearLayout) findViewById(R.id.ll_action);

        llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);

        // Restores the unsent draft saved by onDestroy, keyed by the meeting draft category and
        // the meeting id.
        String content = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.METTING.getValue(),
                meeting.getId());
        edtContent.setText(content);
        // The TextWatcher below is added after setText, so it never sees the restored text; this
        // swaps the plus button for the send button by hand when a draft exists.
        if (!TextUtils.isEmpty(content)) {
            btnSendPlus.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }
        // Gaining focus closes the plus and emoji panels so the keyboard has room; losing focus
        // hides the soft keyboard.
        edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    resetPlusView();
                } else {
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                }
            }
        });

        // Shows the send button while there is any text and the plus button otherwise. The two
        // buttons share a place, so exactly one of them is visible after each change.
        edtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Only a downward pull does anything: it prepends older messages. The pull-up handler is
        // empty.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMoreHistory(meeting.getId());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.ic_progress_one));
        // Lets the user keep scrolling while a history page is loading.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

        scrollView = pullToRefreshScrollView.getRefreshableView();
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        activityRootView = findViewById(R.id.root_view);
        // Kicks off the first load; its result replaces whatever llContainer holds through
        // LOAD_INIT.
        loadLatestHistory();
    }

    private void loadLatestHistory() {
        new BizDataAsyncTask<List<MeetingMessage>>(getSimpleLoadingView()) {
            @Override
            protected List<MeetingMessage> doExecute() throws ZYException, BizFailure {
                // Refreshes the meeting from the local store when it is there, then clears its
                // unread count both in memory and in the database before reading messages.
                int servingId = meeting.getId();
                // 更新Serving在本地的信息
                Meeting s = meetingDao.getServingById(servingId);
                if (s != null) {
                    meeting = s;
                }

                meeting.setNewMessageCount(0);
                meetingDao.resetUnreadCount(servingId);

                // The -1 bound asks the DAO for the newest page, the same value loadMoreHistory
                // uses when nothing is shown yet.
                List<MeetingMessage> result = meetingMessageDao.getServingMessageList(servingId, -1);

                // Nothing stored locally: fetch from the server with 0 as the message id, store
                // the result, and show the server list.
                if (result.size() == 0) {
                    List<MeetingMessage> bms = MeetingBiz.retrieveMessages(servingId, 0);
                    ArrayList<MeetingMessage> sms = new ArrayList<MeetingMessage>();
                    for (BaseModel bm : bms) {
                        MeetingMessage sm = (MeetingMessage) bm;
                        sms.add(sm);
                    }

                    meetingMessageDao.insertOrUpdateServingMessages(sms, servingId);
                    result = bms;
                }
                // The newest message, the last in the list, becomes the meeting's last message and
                // modify time, and the meeting row is saved.
                if (result.size() > 0) {
                    meeting.setLastMessage(result.get(result.size() - 1));
                    meeting.setModifyTime(result.get(result.size() - 1).getMakeDate());
                    meetingDao.insertOrUpdateServing(meeting);
                } else { // 没有消息时，使用当前时间作为最后活跃时间
                    // With no messages, only the in-memory modify time is set, to the current time
                    // in seconds; nothing is written to the DAO in this branch.
                    meeting.setModifyTime((long) (System.currentTimeMillis() / 1000));
                }
                return result;
            }

            @Override
            protected void onExecuteSucceeded(List<MeetingMessage> result) {
                // LOAD_INIT clears both the list and the container before drawing, so running this
                // again does not duplicate views.
                setServingMessageListView(LOAD_INIT, result);
            }
        }.execute();
    }

    private void loadMoreHistory(final int servingId) {
        new BizDataAsyncTask<List<MeetingMessage>>() {
            @Override
            protected List<MeetingMessage> doExecute() throws ZYException, BizFailure {
                // Pages backwards from the oldest shown message, servingMsgList.get(0), using its
                // make date as the DAO bound. With nothing shown, it uses the -1 newest-page
                // bound.
                int size = servingMsgList.size();
                List<MeetingMessage> bms = null;
                MeetingMessage sm = null;
                if (size == 0) {
                    bms = meetingMessageDao.getServingMessageList(servingId, -1);
                } else {
                    sm = (MeetingMessage) servingMsgList.get(0);
                    bms = meetingMessageDao.getServingMessageList(servingId, sm.getMakeDate());
                }
                // When the local store has nothing older, the server is asked for messages
                // relative to the first shown message, in list order, that has a positive id. The
                // reply is stored so the next pull can find it locally.
                if (bms.size() <= 0) {
                    // Stays 0 when the list is empty or holds no message with a positive id;
                    // retrieveMessages then receives 0, as in the first load.
                    int smId = 0;
                    if (size != 0) {
                        for (BaseModel bm : servingMsgList) {
                            sm = (MeetingMessage) bm;
                            if (sm.getId() > 0) {
                                smId = sm.getId();
                                break;
                            }
                        }
                    }
                    if (smId < 0) {
                        bms = MeetingBiz.retrieveMessages(servingId, 0);
                    } else {
                        bms = MeetingBiz.retrieveMessages(servingId, smId);
                    }

                    ArrayList<MeetingMessage> sms = new ArrayList<MeetingMessage>();
                    for (BaseModel bm : bms) {
                        MeetingMessage m = (MeetingMessage) bm;
                        sms.add(m);
                    }
                    meetingMessageDao.insertOrUpdateServingMessages(sms, servingId);
                }
                return bms;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Releases the pull-to-refresh indicator whatever the Boolean result is, so a
                // failed load does not leave it spinning.
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            protected void onExecuteSucceeded(List<MeetingMessage> result) {
                // The DAO and the server both return pages oldest first, and LOAD_HISTORY walks
                // the page backwards when prepending, so the order is kept.
                setServingMessageListView(LOAD_HISTORY, result);
            }
        }.execute();
    }

    private void genParentMenuView() {
        tvJoin = (TextView) findViewById(R.id.tv_join);
        tvUnjoin = (TextView) findViewById(R.id.tv_unjion);
        tvSignStatics = (TextView) findViewById(R.id.tv_sign_statics);
        View v = findViewById(R.id.v_serving_menu_divider_2);
        // Only the meeting's creator sees the sign statistics entry and its divider.
        int creatorId = meeting.getCreatorId();
        if (creatorId == App.getCurrentUser().getId()) {
            tvSignStatics.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
            tvSignStatics.setOnClickListener(this);
        } else {
            tvSignStatics.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }

        tvJoin.setOnClickListener(this);
        tvUnjoin.setOnClickListener(this);
        initOrUpdateJoinStateView();
    }

    private void initOrUpdateJoinStateView() {
        // Join state 0, 1 and 2 each set both labels' text and colour; any other value leaves the
        // labels as they were.
        int state = meeting.getJoinState();
        if (state == 0) { // 未操作
            tvUnjoin.setTextColor(0xff000000);
            tvUnjoin.setText(R.string.unjoin);
            tvJoin.setTextColor(0xff000000);
            tvJoin.setText(R.string.join);
        } else if (state == 1) { // 已经加入
            tvUnjoin.setTextColor(0xff000000);
            tvUnjoin.setText(R.string.unjoin);
            tvJoin.setTextColor(RED);
            tvJoin.setText(R.string.already_join);
        } else if (state == 2) { // 已经退出
            tvUnjoin.setTextColor(RED);
            tvUnjoin.setText(R.string.already_unjoin);
            tvJoin.setTextColor(0xff000000);
            tvJoin.setText(R.string.join);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        // Opens the detail screen with the current meeting object, which event handling may have
        // replaced.
        Intent intent = new Intent(this, MeetingDetailActivity.class);
        intent.putExtra("meeting", meeting);
        ActivityUtil.startActivity(MeetingMessageActivity.this, intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send:
                // Empty text only shows a prompt. publishHelper reads the text itself from the
                // EditText it was given in init.
                if (StringUtil.isEmpty(edtContent.getText().toString())) {
                    App.Logger.t(this, R.string.please_input_content);
                } else {
                    publishHelper.publish();
                }
                break;
            case R.id.btn_send_plus:
                // Opens the picture picker with the helper's temporary list. The returned id lets
                // the EventBus result handlers ignore picker results meant for other screens.
                requesterId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;
            case R.id.ll_opreation_mode_switcher:
                // Toggles between the menu bar and the chat input bar, swapping the switcher icon.
                // Returning to the menu also closes the plus and emoji panels.
                if (llMenuOperation.getVisibility() == View.GONE) {
                    ivOperationModeSwitcher.setImageResource(R.drawable.btn_menu_to_text_selector);
                    llMenuOperation.setVisibility(View.VISIBLE);
                    llChatOperation.setVisibility(View.GONE);
                    resetPlusView();
                } else {
                    ivOperationModeSwitcher.setImageResource(R.drawable.btn_text_to_menu_selector);
                    llMenuOperation.setVisibility(View.GONE);
                    llChatOperation.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_join:
                // Join and unjoin are skipped when the meeting is already in the state they would
                // set, 1 for joined and 2 for left.
                if (meeting.getJoinState() != 1) {
                    join();
                }
                break;
            case R.id.tv_unjion:
                if (meeting.getJoinState() != 2) {
                    unjoin();
                }
                break;
            case R.id.tv_sign_statics:
                // The sign statistics entry is only clickable for the creator, as
                // genParentMenuView sets this listener only then.
                Intent i1 = new Intent(this, MeetingSignStaticsActivity.class);
                i1.putExtra("meeting", meeting);
                startActivity(i1);
                break;
            default:
                break;
        }
    }

    private void resetPlusView() {
        llPlus.setVisibility(View.GONE);
        llAction.setVisibility(View.VISIBLE);
        llEmojiContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the plus panel when it is open, and only finishes the screen
        // otherwise.
        if (llPlus.getVisibility() == View.VISIBLE) {
            resetPlusView();
        } else {
            finish();
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        // Returns RESULT_OK with an empty intent to the caller before finishing.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onPause() {
        // Marks the screen as in the background before super.onPause.
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Marks the chat closed, cancels running tasks, and then stores the trimmed draft. init
        // restores it on the next open, and OnCachedMessageDraftEvent lets other screens pick up
        // the change.
        activityStatus.setOpen(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        // Only sendTask is assigned in this class, by publishKeyword.
        if (servingMsgsTask != null) {
            servingMsgsTask.cancel(true);
        }
        if (sendTask != null) {
            sendTask.cancel(true);
        }

        // An empty trimmed draft is saved as empty text, so a blank draft replaces any older one.
        String content = edtContent.getText().toString().trim();
        AppLocalCache.saveMessageCache(MessageGroup.MessageGroupDraftCategory.METTING.getValue(), meeting.getId(),
                content);
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());

        super.onDestroy();
    }

    /**
     * 新增消息到列表<br>
     */
    private void addItemToServingMessageListView(final ArrayList<MeetingMessage> sms) {
        // Null or empty input returns early, which makes this a no-op for events that carry no new
        // messages.
        if (sms == null || sms.size() == 0) {
            return;
        }

        // The container height is read before the new views are added, so the check below can tell
        // whether the user was already at the bottom.
        final int oldHeight = llContainer.getMeasuredHeight();
        servingMsgList.addAll(sms);
        for (MeetingMessage sm : sms) {
            genSmView(LOAD_UNREAD, sm);
        }

        // The delay gives the new views time to be laid out before scrolling.
        activityRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = scrollView.getHeight();
                int scrollY = scrollView.getScrollY();
                // Scrolls to the end only when the old content ended inside the viewport, or when
                // scrollY is 0. Example: old height 2000, viewport 800 and scrollY 1200 give 2000
                // <= 2000, so it scrolls; with scrollY 500, 2000 > 1300 and the position is kept.
                if (oldHeight <= height + scrollY || scrollY == 0) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        }, 200);
    }

    /**
     * 更新用户的聊天内容
     */
    private void updateUserSmItemToServingMessageListView(MeetingMessage sm) {
        // Matching relies on MeetingMessage.equals, both in servingMsgList.indexOf and against
        // each view's tag.
        if (servingMsgList.size() == 0) {
            return;
        }

        // Only user messages carry the TAG_SERVING_MESSAGE_OBJECT tag, from genUserSmView, so
        // provider messages are never matched here.
        int index = servingMsgList.indexOf(sm);
        if (index >= 0) {
            servingMsgList.set(index, sm);
            int count = llContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View viewSm = llContainer.getChildAt(i);
                MeetingMessage tagSm = (MeetingMessage) viewSm.getTag(TAG_SERVING_MESSAGE_OBJECT);
                // 找到该消息对应的视图并重新生成
                if (tagSm != null && sm.equals(tagSm)) {
                    // The message view is rebuilt at the same index so the send status, the
                    // content and the picture click handling reflect the new object.
                    llContainer.removeViewAt(i);
                    View vSmView = genUserSmView(sm);
                    llContainer.addView(vSmView, i);
                    // Each message view is followed by its time view, so the child at i + 1 is
                    // this message's time label; it is refreshed with the new make date.
                    TextView tvTime = (TextView) llContainer.getChildAt(i + 1).findViewById(R.id.tv_time);
                    tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
                    break;
                }
            }
        }
    }

    /**
     * 设置会议消息到列表中，根据operate的不同进行不同的操作<br>
     * LOAD_INIT:显示初始化消息；<br>
     * LOAD_HISTORY:显示历史消息；<br>
     */
    private void setServingMessageListView(int operate, List<MeetingMessage> sMsgList) {
        // 如果初始化，则直接移除整个聊天内容区域，再重新添加进去
        if (operate == LOAD_INIT) {
            servingMsgList.clear();
            servingMsgList.addAll(sMsgList);
            // Removing all views before drawing keeps llContainer in line with servingMsgList; the
            // scroll is posted so it runs after the new views are attached.
            llContainer.removeAllViews();
            for (BaseModel baseModel : servingMsgList) {
                genSmView(operate, (MeetingMessage) baseModel);
            }

            // 等新消息生成好以后再操作页面
            activityRootView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else if (operate == LOAD_HISTORY) {
            // The current child at index 1 is the time view of the oldest shown message; it is
            // kept so the view can stay near that message once older items are prepended above it.
            View lastView = null;
            if (llContainer.getChildCount() > 1) {
                lastView = llContainer.getChildAt(1);
            }
            // The list gets the page at its front in the same order, so index 0 stays the oldest
            // message for the next pull.
            servingMsgList.addAll(0, sMsgList);
            // Each message is inserted at index 0, so the page is walked from its last item to its
            // first. Example: with [A] shown and page [X, Y], Y goes in first and then X, giving
            // X, Y, A.
            for (int i = sMsgList.size() - 1; i >= 0; i--) {
                genSmView(operate, sMsgList.get(i));
            }
            if (lastView != null) {
                // Keeps the previously oldest message in view instead of jumping to the top of the
                // new page.
                scrollView.requestChildFocus(llContainer, lastView);
            }
        }
    }

    private void genSmView(int operate, MeetingMessage sm) {
        // Type 0 is drawn with genUserSmView as a right-side message; every other type goes
        // through genProviderSmView.
        if (sm.getType() == 0) {
            View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
            TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
            tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));

            View vSmView = genUserSmView(sm);
            // Appending adds the message and then its time; prepending inserts the time at 0 and
            // then the message at 0. Both leave each message directly above its time view.
            if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
                llContainer.addView(vSmView);
                llContainer.addView(vTime);
            } else {
                llContainer.addView(vTime, 0);
                llContainer.addView(vSmView, 0);
            }
        } else {
            genProviderSmView(operate, sm);
        }
    }

    private View genProviderSmCardView(MeetingMessageCard card) {
        LinearLayout llCard = (LinearLayout) View.inflate(this, R.layout.item_sm_card, null);
        LinearLayout llCardContainer = (LinearLayout) llCard.findViewById(R.id.ll_sm_card_container);
        List<MeetingMessageMaterial> smms = card.getMaterials();
        // The material list must have at least one item: get(0) below throws on an empty list,
        // even in the multi-item branch.
        int size = smms.size();

        // 如果只有一张sm_card的图
        MeetingMessageMaterial singleSmm = smms.get(0);
        // Material type 1 shows only the first material as one large rounded card with cover,
        // title, card time and summary; any other type draws the whole list.
        if (card.getMaterialType() == 1) {
            ViewGroup flHighlightItem = (ViewGroup) View.inflate(this, R.layout.item_sm_card_highlight_single, null);
            flHighlightItem.setBackgroundResource(R.drawable.card_round_selector);
            ImageView ivHighlightSingle = (ImageView) flHighlightItem.findViewById(R.id.iv_highlight_single);
            TextView tvHighlightSingleTitle = (TextView) flHighlightItem.findViewById(R.id.tv_highlight_single_title);
            TextView tvHighlightSingleTime = (TextView) flHighlightItem.findViewById(R.id.tv_highlight_single_time);
            TextView tvHighlightSingleSummary = (TextView) flHighlightItem.findViewById(R.id.tv_highlight_single_summary);
            LoadImageUtil.loadImage(this, singleSmm.getCoverUrl(), R.drawable.sm_card_hightlight_default_image,
                    R.drawable.sm_card_hightlight_default_image, ivHighlightSingle);
            tvHighlightSingleTitle.setText(singleSmm.getTitle());
            tvHighlightSingleTime.setText(DatetimeUtil.convertDateTime(card.getMakeDate()));
            tvHighlightSingleSummary.setText(singleSmm.getSummary());
            llCardContainer.addView(flHighlightItem);
            // The material id goes into the plain tag, where OnCardItemClickListener reads it back
            // as an Integer.
            flHighlightItem.setTag(singleSmm.getId());
            flHighlightItem.setOnClickListener(onCardItemClickListener);

        } else {  // 如果有多张，则第一张为特殊显示，第二张开始为正常显示
            // Builds a stacked card: the first material is a highlighted top item, and the rest
            // are normal rows with a divider between items. Example: three materials give top,
            // divider, middle row, divider, bottom row.
            for (int i = 0; i < size; i++) {
                ViewGroup flHighlightItem = (ViewGroup) View.inflate(this, R.layout.item_sm_card_highlight, null);
                ImageView ivHighlight = (ImageView) flHighlightItem.findViewById(R.id.iv_highlight);
                TextView tvHighlight = (TextView) flHighlightItem.findViewById(R.id.tv_highlight);
                MeetingMessageMaterial material = smms.get(i);
                View divider = new View(this);
                divider.setBackgroundResource(R.drawable.card_divider_line);
                // A divider View is created on each pass but only added after the top item and
                // after middle rows.
                if (i == 0) {
                    flHighlightItem.setBackgroundResource(R.drawable.card_top_selector);

                    LoadImageUtil.loadImage(this, material.getCoverUrl(), R.drawable.sm_card_hightlight_default_image,
                            R.drawable.sm_card_hightlight_default_image, ivHighlight);
                    tvHighlight.setText(material.getTitle());
                    llCardContainer.addView(flHighlightItem);
                    llCardContainer.addView(divider);

                    flHighlightItem.setTag(material.getId());
                    flHighlightItem.setOnClickListener(onCardItemClickListener);
                } else {
                    LinearLayout llNormalItem = (LinearLayout) View.inflate(this, R.layout.item_sm_card_normal, null);
                    ImageView ivNormal = (ImageView) llNormalItem.findViewById(R.id.iv_card_normal);
                    TextView tvNormal = (TextView) llNormalItem.findViewById(R.id.tv_card_normal);

                    LoadImageUtil.loadImage(this, material.getCoverUrl(), R.drawable.sm_card_normal_default_image,
                            R.drawable.sm_card_normal_default_image, ivNormal);
                    tvNormal.setText(material.getTitle());
                    llCardContainer.addView(llNormalItem);

                    // The last row gets the bottom background and no divider after it, closing the
                    // card's shape.
                    if (i == size - 1) {
                        llNormalItem.setBackgroundResource(R.drawable.card_bottom_selector);
                    } else {
                        llNormalItem.setBackgroundResource(R.drawable.card_common_selector);
                        llCardContainer.addView(divider);
                    }

                    llNormalItem.setTag(material.getId());
                    llNormalItem.setOnClickListener(onCardItemClickListener);
                }
            }
        }
        return llCard;
    }

    /**
     * 生成一个服务号消息视图
     *
     * @param card null:表示没有图文模式、否则是图文模式
     */
    private View genProviderSmRegularView(final MeetingMessage sm, MeetingMessageCard card) {
        LinearLayout item = (LinearLayout) View.inflate(this, R.layout.item_pl_list_left, null);
        ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        LinearLayout llSmLeft = (LinearLayout) item.findViewById(R.id.ll_pl_left);

        LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_left_content_container, null);
        TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
        BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
                .findViewById(R.id.hs_attach_pic_container);
        LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
                .findViewById(R.id.ll_attach_file_container);

        // Provider-side messages show the meeting's logo and name, not the sender's own avatar.
        LoadImageUtil.loadImage(this, meeting.getLogo(), R.drawable.default_serving_logo,
                R.drawable.default_serving_logo, ivAvatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvName.setText(meeting.getName());

        String content;
        // When a card is given, its text replaces the message's own content; with a null card the
        // message content is shown.
        if (card == null) {
            content = sm.getContent();
        } else {
            content = card.getMsgContent();
        }

        if (StringUtil.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            WeiboContentUtil.setServiceContent(this, content, tvContent);
        }

        // The bubble width starts as wrap-content and is widened to fit pictures; attached files
        // always make it full width.
        int contentContainerWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int size = sm.getAttachPics().size();
        if (size > 0) {
            hsAttachPicContainer.setVisibility(View.VISIBLE);
            setAttachPicView(hsAttachPicContainer, sm.getAttachPics(), sm);
            int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
            // Pixel width of the picture row: the first picture, then each further picture plus
            // its 3dp margin, plus 12dp. Example: on a screen where 1dp is 1px, pictures 80px wide
            // and 3 pictures give 80 + 2 × 83 + 12 = 258.
            int imageWidth = imageSize + (size - 1) * (imageSize + DensityUtil.dip2px(this, 3)) + DensityUtil.dip2px(this, 12);
            // Rough text width at 16dp per character plus 12dp. This uses the message's own
            // content even when card text is shown, and counts null content as empty.
            int textLength = sm.getContent() == null ? 0 : sm.getContent().trim().length();
            int textWidth = DensityUtil.dip2px(this, textLength * 16 + 12);
            int width = imageWidth > textWidth ? imageWidth : textWidth;
            int contentContainerMaxWidth = App.getScreenWidth() - DensityUtil.dip2px(this, 113);
            // The wider of the picture and text estimates is used. Once it exceeds the screen
            // width less 113dp, the bubble switches to MATCH_PARENT rather than a fixed width.
            contentContainerWidth = width > contentContainerMaxWidth ? LinearLayout.LayoutParams.MATCH_PARENT : width;
        } else {
            hsAttachPicContainer.setVisibility(View.GONE);
        }

        if (sm.getAttachFiles().size() > 0) {
            llAttachFileContainer.setVisibility(View.VISIBLE);
            setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
            // Files override any width chosen above, so a message with both pictures and files is
            // always full width.
            contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            llAttachFileContainer.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llContentContainer.setLayoutParams(lp);
        llSmLeft.addView(llContentContainer);
        return item;
    }

    /**
     * 生成一个服务号的消息视图
     *
     * @param operate LOAD_INIT:显示初始化消息；LOAD_UNREAD:显示未读消息；LOAD_HISTORY:显示历史消息；
     */
    private void genProviderSmView(int operate, MeetingMessage sm) {
        // A null card list means a plain message; otherwise each card is drawn as its own message
        // view with its own time view, all showing the message's make date.
        List<MeetingMessageCard> cards = sm.getCards();

        View vSmView;
        // 如果没有图文消息，则按正常消息处理
        if (cards == null) {
            vSmView = genProviderSmRegularView(sm, null);

            View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
            TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
            tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
            if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
                llContainer.addView(vSmView);
                llContainer.addView(vTime);
            } else {
                llContainer.addView(vTime, 0);
                llContainer.addView(vSmView, 0);
            }
        } else {
            // Card message type 1 is drawn as a text bubble using the card's text, and type 5 as a
            // material card.
            for (MeetingMessageCard card : cards) {
                int msgType = card.getMsgType();

                View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
                TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
                tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));
                if (msgType == 1) {
                    vSmView = genProviderSmRegularView(sm, card);
                } else if (msgType == 5) {
                    vSmView = genProviderSmCardView(card);
                } else {
                    // Any other card type ends the method, so the cards after it in this message
                    // are not drawn, while the views already added stay.
                    return;
                }
                if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
                    llContainer.addView(vSmView);
                    llContainer.addView(vTime);
                } else {
                    llContainer.addView(vTime, 0);
                    llContainer.addView(vSmView, 0);
                }
            }
        }
    }

    private View genUserSmView(final MeetingMessage sm) {
        LinearLayout item = (LinearLayout) View.inflate(this, R.layout.item_pl_list_right, null);
        ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
        LinearLayout llSmRight = (LinearLayout) item.findViewById(R.id.ll_pl_right);

        LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_right_content_container, null);
        ProgressBar prgSendingSm = (ProgressBar) llContentContainer.findViewById(R.id.prg_sending_pl);
        ImageView ivSendFailure = (ImageView) llContentContainer.findViewById(R.id.iv_send_failuer);

        // Send status 2 shows the progress bar and 1 shows the failure image, which resends when
        // tapped. Status 0 makes both INVISIBLE so the bubble keeps their space; other values keep
        // the layout's defaults.
        int sendStatus = sm.getSendStatus();
        if (sendStatus == 2) {
            prgSendingSm.setVisibility(View.VISIBLE);
            ivSendFailure.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            prgSendingSm.setVisibility(View.GONE);
            ivSendFailure.setVisibility(View.VISIBLE);
            // The failure image carries the message so onSendingNGListener can hand it back to
            // publishHelper.
            ivSendFailure.setTag(R.integer.global_image_tag_one, sm);
            ivSendFailure.setOnClickListener(onSendingNGListener);
        } else if (sendStatus == 0) {
            prgSendingSm.setVisibility(View.INVISIBLE);
            ivSendFailure.setVisibility(View.INVISIBLE);
        }
        TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
        BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
                .findViewById(R.id.hs_attach_pic_container);
        LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
                .findViewById(R.id.ll_attach_file_container);
        LoadImageUtil.loadImage(this, sm.getMakerFace(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonOperation.showUserInfo(sm.getMaker(), MeetingMessageActivity.this);
            }
        });

        String content = sm.getContent();
        // Content equal to the R.string.pic text is treated like empty content, so only the
        // pictures show.
        if (StringUtil.isEmpty(content) || content.equals(getString(R.string.pic))) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
        }

        // 配置附件图片的显示方式（根据附件图片的显示而调整消息内容的宽度）
        int contentContainerWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int size = sm.getAttachPics().size();
        if (size > 0) {
            hsAttachPicContainer.setVisibility(View.VISIBLE);
            setAttachPicView(hsAttachPicContainer, sm.getAttachPics(), sm);
            int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
            // Same layout as the provider estimate but with 40dp of extra room, 28dp added to the
            // text estimate, and a limit of the screen width less 66dp.
            int imageWidth = imageSize + (size - 1) * (imageSize + DensityUtil.dip2px(this, 3))
                    + DensityUtil.dip2px(this, 40);
            // Same estimate as for provider messages with 28dp extra. Null content counts as
            // empty.
            int textLength = content == null ? 0 : content.trim().length();
            int textWidth = DensityUtil.dip2px(this, textLength * 16 + 12 + 28);
            // 取最大的宽度
            int width = imageWidth > textWidth ? imageWidth : textWidth;
            int contentContainerMaxWidth = App.getScreenWidth() - DensityUtil.dip2px(App.getAppContext(), 66);
            contentContainerWidth = width > contentContainerMaxWidth ? LinearLayout.LayoutParams.MATCH_PARENT : width;
        } else {
            hsAttachPicContainer.setVisibility(View.GONE);
        }

        if (sm.getAttachFiles().size() > 0) {
            llAttachFileContainer.setVisibility(View.VISIBLE);
            setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
            // As on the provider side, any attached file forces a full-width bubble.
            contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            llAttachFileContainer.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llContentContainer.setLayoutParams(lp);
        llSmRight.addView(llContentContainer);
        // Tags the row with its message so updateUserSmItemToServingMessageListView can find and
        // replace it later.
        item.setTag(TAG_SERVING_MESSAGE_OBJECT, sm);
        return item;
    }

    /**
     * Resends the failed message stored on the failure image under the global_image_tag_one key.
     */
    private View.OnClickListener onSendingNGListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MeetingMessage sm = (MeetingMessage) v.getTag(R.integer.global_image_tag_one);
            publishHelper.publish(sm);
        }
    };

    /**
     * Opens the image browser at the tapped picture, using the index and the message's picture
     * list from the tags that setAttachPicView sets.
     */
    View.OnClickListener onAttachPicClickListener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MeetingMessageActivity.this, ImageBrowserActivity.class);
            i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
            i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
            startActivity(i);
        }
    };

    /**
     * 设置附件图片的显示
     */
    private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics, MeetingMessage sm) {
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();

        // Every picture uses the same fixed square size. The first has no left margin and the
        // others 3dp, which matches the 3dp step in the width estimates.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        imageLp.setMargins(DensityUtil.dip2px(this, 3), 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);
        int sendStatus = sm.getSendStatus();

        int size = pics.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);
            imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
            imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
            // Pictures open the browser only for send status 0; during sending or after failure,
            // taps on them are ignored.
            if (sendStatus == 0) {
                imageView.setOnClickListener(onAttachPicClickListener);
            } else {
                imageView.setOnClickListener(null);
            }
            // 将消息中的图片放进内容container中
            imageView.setImageResource(R.drawable.default_attach_image);
            // A placeholder is set before the view is added, and LoadImageUtil then loads the
            // thumbnail, with the same placeholder for the loading and failed states.
            if (i == 0) {
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(), R.drawable.default_attach_image,
                    R.drawable.default_attach_image, imageView);
        }
    }

    /**
     * 设置附件的显示
     */
    private void setAttachFileView(LinearLayout container, List<AttachFile> files) {
        // One listener serves all file rows; each row's tag holds its AttachFile, which
        // CommonOperation opens.
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonOperation.openAttachFile(MeetingMessageActivity.this, (AttachFile) v.getTag());
            }
        };
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (AttachFile attachFile : files) {
            View item = View.inflate(this, R.layout.item_attach_file_in_message, null);
            TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
            TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
            tvName.setText(attachFile.getName());
            tvSize.setText(FileUtil.getFileSizeString(attachFile.getSize()));
            item.setTag(attachFile);
            item.setOnClickListener(lis);
            container.addView(item, lp);
        }
    }

    private void publishKeyword(final String keyword) {
        if (keyword != null) {
            // Sends a keyword to the server for this meeting and its org, stores the messages it
            // returns, and makes the newest one the meeting's last message. The result is then
            // appended to the screen.
            sendTask = new BizDataAsyncTask<List<MeetingMessage>>(getSimpleLoadingView()) {
                @Override
                protected List<MeetingMessage> doExecute() throws ZYException, BizFailure {
                    List<MeetingMessage> bms = MeetingBiz.publishByKeyword(meeting.getId(), meeting.getOrgId(), keyword);
                    // 更新service本地数据
                    ArrayList<MeetingMessage> sms = new ArrayList<MeetingMessage>();
                    for (BaseModel b : bms) {
                        sms.add((MeetingMessage) b);
                    }
                    meetingMessageDao.insertOrUpdateServingMessages(sms, meeting.getId());
                    // With an empty reply the meeting row is not touched, and
                    // addItemToServingMessageListView returns early.
                    if (sms.size() != 0) {
                        MeetingMessage lastMessage = sms.get(sms.size() - 1);
                        meeting.setLastMessage(lastMessage);
                        meeting.setModifyTime(lastMessage.getMakeDate());
                        meetingDao.insertOrUpdateServing(meeting);
                    }
                    return bms;
                }

                @Override
                protected void onExecuteSucceeded(List<MeetingMessage> result) {
                    ArrayList<MeetingMessage> sms = new ArrayList<MeetingMessage>();
                    for (BaseModel b : result) {
                        sms.add((MeetingMessage) b);
                    }
                    // The event carries the meeting and a null message list, so subscribers update
                    // the meeting only; this screen's own handler then adds no messages.
                    addItemToServingMessageListView(sms);
                    EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null));
                }
            };
            sendTask.execute();
        }
    }

    /**
     * 加入会议
     */
    private void join() {
        // The server call, the join state 1 and the local save all happen in doExecute. The label
        // refresh, the toast and the event follow only on success, so a failed call leaves the
        // state unchanged.
        joinTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected void onExecuteSucceeded(Void result) {
                initOrUpdateJoinStateView();
                App.Logger.t(MeetingMessageActivity.this, R.string.msg_join_serving_ok);
                EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null));
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                MeetingBiz.join(meeting.getId());
                meeting.setJoinState(1);
                meetingDao.insertOrUpdateServing(meeting);
                return null;
            }
        };
        joinTask.execute();
    }

    private void doUnjoin(final String reason) {
        // Same flow as join with state 2 and the reason sent along, but no success toast.
        unjoinTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected void onExecuteSucceeded(Void result) {
                initOrUpdateJoinStateView();
                EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null));
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                MeetingBiz.unJoin(meeting.getId(), reason);
                meeting.setJoinState(2);
                meetingDao.insertOrUpdateServing(meeting);
                return null;
            }
        };
        unjoinTask.execute();
    }

    /**
     * 退出会议，输入原因
     */
    private void unjoin() {

        // Asks for a reason of at most 20 characters, counted on trimmed text, before calling
        // doUnjoin.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.reason);
        View view = View.inflate(this, R.layout.reason, null);
        final EditText edtReason = (EditText) view.findViewById(R.id.edt_reason);
        final TextView tvWordsCount = (TextView) view.findViewById(R.id.tv_words_count);
        edtReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Characters left out of 20, on trimmed text, shown in red once negative. Example:
                // "  abc  " counts 3, leaving 17, and 25 characters leave -5.
                int leftCount = 20 - s.toString().trim().length();
                if (leftCount < 0) {
                    tvWordsCount.setTextColor(0xffff0000);
                } else {
                    tvWordsCount.setTextColor(0xff000000);
                }
                tvWordsCount.setText("" + leftCount);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        b.setView(view);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reason = edtReason.getText().toString().trim();
                int reasonWordsCount = reason.length();
                // Empty and over-long reasons only show a prompt, and the dialog stays open
                // because mShowing is false.
                if (reasonWordsCount == 0) {
                    App.Logger.t(MeetingMessageActivity.this, R.string.please_input_the_reason_of_unjoin);
                } else if (reasonWordsCount > 20) {
                    App.Logger.t(MeetingMessageActivity.this, R.string.the_reason_of_unjoin_can_not_out_200);
                } else {
                    doUnjoin(edtReason.getText().toString());
                    SoftInputUtil.hideSoftKeyboard(edtReason);
                    try {
                        // Dialog, the superclass of AlertDialog, keeps a private mShowing flag
                        // that dismiss checks; setting it back to true lets the dismiss below
                        // close the dialog. Any reflection failure is only printed.
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为true，使dismiss能关闭对话框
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
                    // Cancel also has to restore mShowing, or the dismiss below would not close
                    // the dialog.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Not cancelable, so the back key and outside taps cannot close the dialog; only the
        // buttons, which restore mShowing, can.
        b.setCancelable(false);
        dialog = b.create();
        dialog.show();
        // After show, setting mShowing to false makes the automatic dismiss after a button tap do
        // nothing, so invalid input keeps the dialog up until a handler restores the flag.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，使点击按钮时对话框不自动关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the last unjoin dialog created by unjoin.
     */
    AlertDialog dialog;

    /**
     * Opens a material's page in WebActivity, built from the meeting material base URL plus the id
     * stored in the tapped view's tag, with the need_sso flag set.
     */
    private class OnCardItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int materialId = ((Integer) v.getTag()).intValue();
            Intent intent = new Intent(MeetingMessageActivity.this, WebActivity.class);
            intent.putExtra("url", AppConfig.MEETING_MATERIAL_URL + materialId);
            intent.putExtra("need_sso", true);
            startActivity(intent);
        }

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji panel keys edit the chat input directly.
        EmojiconsFragment.backspace(edtContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
        // Events from other picker requests carry other ids and are ignored. A match replaces the
        // helper's pending pictures with the chosen image and publishes at once.
        if (requesterId == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().add(event.getImage());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Same as the single case but with the whole selected list.
        if (requesterId == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
        // Handles meeting changes from anywhere, including events this screen posts itself after
        // join, unjoin and keyword publishing.
        Meeting meetingTemp = event.getMeeting();
        List<MeetingMessage> sms = event.getMeetingMessageList();

        // Acts only for the meeting shown here, matched with equals, and takes the event's object
        // as the new current meeting.
        if (meetingTemp != null && meeting.equals(meetingTemp)) {
            meeting = meetingTemp;

            // An unsubscribed meeting or a delete action closes the screen before anything else is
            // updated.
            if (!meeting.isSubscribed()) {
                finish();
                return;
            }

            // 会议相关参数发生改变
            if (event.isMeetingParamsHasChanged()) {
                tvHeaderCenter.setText(meeting.getName());
            }

            // 其他一些操作
            ExtraAction extraAction = event.getExtraAction();
            if (event != null) {
                // The join-state action refreshes the join and unjoin labels from the new meeting
                // object.
                if (extraAction == ExtraAction.DELETE_MEETING) {
                    finish();
                    return;
                } else if (extraAction == ExtraAction.CHANGE_MEETING_JOIN_STATE) {
                    initOrUpdateJoinStateView();
                }
            }

            if (sms != null) {
                // 已在列表中的用户消息只更新视图，其余的作为新消息添加
                for (Iterator<MeetingMessage> it = sms.iterator(); it.hasNext(); ) {
                    MeetingMessage sm = it.next();
                    // User messages already on screen are updated in place and removed from the
                    // event's own list through the iterator, so only unseen messages remain to be
                    // appended.
                    if (sm.getType() == 0) {
                        if (servingMsgList.indexOf(sm) != -1) {
                            updateUserSmItemToServingMessageListView(sm);
                            it.remove();
                        }
                    }
                }

                // The cast needs the event to carry an ArrayList; a null or emptied list makes the
                // call a no-op.
                addItemToServingMessageListView((ArrayList<MeetingMessage>) sms);
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

}
