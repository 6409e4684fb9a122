/*
 * Runs the pushing side of a live room. It checks network, camera and microphone, sends the camera
 * over RTMP through LiveStreamManagerCust, and shows room messages as scrolling danmaku over the
 * preview. Stream callbacks become messages on one Handler, which drives the prompt overlay, the
 * connect timeout and the elapsed-time header. Once the stream reports Ready, two background
 * threads run: one tells the server the live has started, retrying until it succeeds, and one
 * sends a heartbeat every 30 seconds until destroy. The tabs under the video, the input bar and
 * the event-bus handlers publish text, voice, images and video into the room through the publish
 * helper.
 */
package com.talnetec.immc.ui.home.app.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;
import cn.ixvaren.livestream.LiveStreamEnv;
import cn.ixvaren.livestream.LiveStreamListener;
import cn.ixvaren.livestream.LiveStreamManagerCust;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStatus;
import cn.ixvaren.livestream.util.CameraHelper;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.LiveBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.LiveInteractionMsgArrivedEvent;
import com.talnetec.immc.jobs.event.OnPublishLiveInteractionMessageNgEvent;
import com.talnetec.immc.jobs.event.OnPublishLiveInteractionMessageOkEvent;
import com.talnetec.immc.jobs.event.WillReplayLiveMessageEvent;
import com.talnetec.immc.model.LiveInteractionMessage;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.model.LiveStream;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.live.fragment.TabCoursewareFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabInteractiveClassroomFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabStudentFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabTeacherSayFragment;
import com.talnetec.immc.ui.home.app.live.fragment.TabVideoFragment;
import com.talnetec.immc.ui.home.app.live.util.LiveMqttHelper;
import com.talnetec.immc.ui.home.app.live.util.LiveRommPublishInteractionMessageHelper;
import com.talnetec.immc.util.DanmakuUtil;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.video.VideoInFolder;
import com.talnetec.immc.widget.LiveRoomWatchInputView;
import com.talnetec.immc.widget.video.LiveRoomPromptView;
import com.talnetec.immc.widget.video.LiveVideoControllerView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class LiveVideoRecordActivity1 extends BaseActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "视频直播";
    /**
     * The handler checks these custom what codes before any RtmpStatus code, so they must not
     * equal any status code or they would capture that status.
     */
    private final int WHAT_UPDATE_RECORD_TIME = 98120;
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    /**
     * This 40-second timeout is armed by start() and cancelled in the Ready branch, so the timeout
     * prompt appears only if Ready does not arrive within that span.
     */
    private static final int CONNECT_TIME_OUT_TIME = 40 * 1000;
    private LiveRoom liveRoom;
    private LiveStream liveStream;
    private TextView tvHeaderCenter;
    private RelativeLayout rlSurfaceViewContainer;
    private SurfaceView surfaceView;
    private LiveVideoControllerView liveVideoControllerView;
    private LiveRoomPromptView promptView;
    private LiveRommPublishInteractionMessageHelper publishHelper;
    private LiveRoomWatchInputView inputView;
    private LinearLayout llTabsContainer;
    private RecordVoiceView recordAudioView;
    /**
     * Seconds shown in the header. Only the timer branch increases it and nothing resets it, so
     * after a reconnect the count resumes from the previous value.
     */
    private int recordedTime;
    /**
     * This cache is handed to the tabs adapter in initTabs, which holds the tab fragments in it.
     */
    private Map<Integer, Fragment> fragmentCache = new HashMap<>();
    private LinearLayout llIndicatorContainer;
    private ViewPager viewPager;
    private LiveVideoTabsAdapter tabsAdapter;


    // 布局相关
    private RelativeLayout.LayoutParams collapseLp;
    /**
     * Full-size params that expand() applies to both the container and the surface.
     */
    private RelativeLayout.LayoutParams expandLp;
    /**
     * Params that keep the screen's aspect ratio at the collapsed height; the sizes are computed
     * in initLayoutParams.
     */
    private RelativeLayout.LayoutParams surfaceViewCollapseLp;

    private LiveMqttHelper helper;

    // 弹幕
    private IDanmakuView mDanmakuView;    // 弹幕视图
    private DanmakuContext mContext;    // 弹幕容器
    private BaseDanmakuParser mParser;  // 弹幕解析器
    private boolean canDisplayDanmaku;

    // 直播推流
    private LiveStreamManagerCust liveStreamManager;
    /**
     * Set by checkDeviceStatus as soon as the camera check passes. Together with isLiving it gates
     * the capture restart in onResume.
     */
    private boolean isCameraOk;
    /**
     * Becomes true on Ready and is not cleared in this class. It gates danmaku display, the back
     * confirmation and the restart in onResume.
     */
    private boolean isLiving;
    /**
     * Every connecting or publishing status sets this and only Ready clears it. While it is true,
     * the timer branch stops rescheduling itself.
     */
    private boolean isConnecting;
    private RtmpConfig config;
    private LiveStreamEnv env;
    /**
     * Guards one-time creation of the manager. onPause and onDestroy also check it, because
     * creation is skipped when the device check in onCreate fails.
     */
    private boolean isLiveStreamManagerInited;

    // 推流状态与录制计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -111 means no error prompt. Only the three disconnect-with-error cases set a
            // resource id, and the check at the end shows a prompt only for a positive id.
            int msgStrId = -111;
            String logMsg = "Connection closed";

            if (msg.what == WHAT_CONNECT_TIME_OUT) {
                promptView.showForError(R.string.connect_server_out_time);
            } else if (msg.what == WHAT_UPDATE_RECORD_TIME) {
                // The tick reschedules itself once a second. While reconnecting it stops, and the
                // next Ready sends a fresh tick. Example: recordedTime 59 becomes 60 before it is
                // formatted.
                if (!isConnecting) {
                    tvHeaderCenter.setText(StringUtil.genTimeString(++recordedTime));
                    handler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD_TIME, 1000);
                }
                // This early return skips the log line below, so the timer does not log every
                // second.
                return;
            } else {
                // For these statuses arg1 carries the attempt count, as set by
                // onLiveStreamConnecting.
                if (msg.what == RtmpStatus.Connecting.code) {
                    logMsg = "Connecting for " + msg.arg1 + " times";
                    isConnecting = true;
                    promptView.showForBuffering();
                } else if (msg.what == RtmpStatus.Connecting_Waiting.code) {
                    logMsg = "Connecting - Waiting for reconnect";
                    isConnecting = true;
                } else if (msg.what == RtmpStatus.Publishing.code) {
                    logMsg = "Connecting - Publishing for " + msg.arg1 + " times";
                    isConnecting = true;
                } else if (msg.what == RtmpStatus.Publishing_Waiting.code) {
                    logMsg = "Connecting - Waiting for republish";
                    isConnecting = true;
                } else if (msg.what == RtmpStatus.Ready.code) {
                    logMsg = "Ready";
                    liveStart();
                    heartbeat();
                    App.Logger.t(LiveVideoRecordActivity1.this, R.string.live_started);
                    isConnecting = false;
                    isLiving = true;
                    promptView.hide();
                    inputView.setOnlyCanInputText(true);
                    mDanmakuView.start();
                    liveVideoControllerView.setNeedControlCameraAndDanmaku(true);
                    handler.sendEmptyMessage(WHAT_UPDATE_RECORD_TIME);
                    handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                } else if (msg.what == RtmpStatus.Disconnected_Failed.code) {
                    logMsg = "Connection failed";
                    msgStrId = R.string.can_not_connect_server;
                } else if (msg.what == RtmpStatus.Disconnected_Timeout.code) {
                    logMsg = "Connect timeout";
                    msgStrId = R.string.connect_server_out_time;
                } else if (msg.what == RtmpStatus.Disconnected_Interrupted.code) {
                    logMsg = "Connection interrupted";
                    msgStrId = R.string.netwrok_interrupted;
                } else if (msg.what == RtmpStatus.Disconnected_Closed.code) {
                    // A closed connection is only logged; msgStrId stays negative, so no prompt
                    // appears.
                    logMsg = "Connection closed";
                }
            }

            App.Logger.e(TAG, logMsg);

            if (msgStrId > 0)
                promptView.showForError(msgStrId);
        }
    };

    public File curCameraImage;
    /**
     * Each loop iteration sleeps before it calls the server, so the first heartbeat goes out 30
     * seconds after Ready.
     */
    public static final int HEARTBEAT_DELAY = 30 * 1000;
    /**
     * The heartbeat thread reads this flag while onDestroy writes it on the UI thread. After the
     * write, the loop ends once its current sleep finishes.
     */
    private volatile boolean needHeartbeat = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_record_1);

        // The room must arrive in the intent under "live_room". Its camera stream supplies the URL
        // and publish name that initLiveStreamManager uses.
        liveRoom = (LiveRoom) getIntent().getSerializableExtra("live_room");
        liveStream = liveRoom.getCameraStream();

        findViewById(R.id.tv_back).setOnClickListener(this);

        // Order matters here: initLayoutParams must run before initLiveAbout, which applies
        // collapseLp, and initPublishHelper needs the inputView that initLiveAbout finds.
        initDanmaku();
        initLayoutParams();
        initTabs();
        initLiveAbout();
        initPublishHelper();

        helper = new LiveMqttHelper(this, liveRoom.getId());
        helper.connect();

        // The stream manager is created only when network, camera and microphone all pass;
        // otherwise a dialog's OK button closes the activity.
        if (checkDeviceStatus()) {
            initLiveStreamManager();
        }
    }

    private void initLiveAbout() {
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        rlSurfaceViewContainer = (RelativeLayout) findViewById(R.id.rl_surface_container);
        // The video starts collapsed above the tabs.
        rlSurfaceViewContainer.setLayoutParams(collapseLp);

        liveVideoControllerView = (LiveVideoControllerView) findViewById(R.id.live_controller);
        liveVideoControllerView.setCallback(liveVideoControllerCallback);

        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
        promptView.setBeginBtnText(R.string.begin_live);
        // The overlay first offers the begin button, whose callback onClickBegin calls start().
        promptView.showForBegin();
        promptView.setCallBack(promptViewCallback);

        // Tapping the overlay toggles the controller between shown and hidden.
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveVideoControllerView.getVisibility() == View.GONE) {
                    liveVideoControllerView.show();
                } else {
                    liveVideoControllerView.hide();
                }
            }
        });

        inputView = (LiveRoomWatchInputView) findViewById(R.id.input_view);
        inputView.setCallback(inputCallback);

        recordAudioView = (RecordVoiceView) findViewById(R.id.record_audio_view);
        // The record view is attached to the input bar's record button, and its callbacks publish
        // the finished audio.
        recordAudioView.setup(inputView.getBtnRecord());
        recordAudioView.setCallback(recordAudioCallback);
    }

    private void initPublishHelper() {
        publishHelper = new LiveRommPublishInteractionMessageHelper(this);
        publishHelper.setSimpleLoadingView(getSimpleLoadingView());
        publishHelper.setInputView(inputView);
        publishHelper.setLiveRoomId(liveRoom.getId());
    }

    /**
     * Prepares the danmaku layer but does not start it; playback starts in the Ready branch, and
     * messages are added only while live.
     */
    private void initDanmaku() {
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Both the scrolling and the top-fixed types go into the map passed to preventOverlapping,
        // each with false.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        mContext = DanmakuContext.create();
        // Stroke style with width 3, duplicate merging off, and scroll speed and text size both
        // scaled by 1.2.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        mParser = DanmakuUtil.createParser();
        mDanmakuView.enableDanmakuDrawingCache(true);

        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveVideoControllerView.getVisibility() == View.GONE) {
                    liveVideoControllerView.show();
                } else {
                    liveVideoControllerView.hide();
                }
            }
        });

        // prepare must come before the start() call in the Ready branch.
        mDanmakuView.prepare(mParser, mContext);
    }


    private void initTabs() {
        llTabsContainer = (LinearLayout) findViewById(R.id.ll_tabs_container);

        // tab容器的margin
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the collapsed video height, screen width × 9/16, so the tabs begin
        // just below the video; a 1080 px wide screen gives 607.
        lp.setMargins(0, App.getScreenWidth() * 9 / 16, 0, 0);
        llTabsContainer.setLayoutParams(lp);

        llIndicatorContainer = (LinearLayout) findViewById(R.id.ll_indicator_container);
        viewPager = (ViewPager) findViewById(R.id.pager);

        tabsAdapter = new LiveVideoTabsAdapter(this, llIndicatorContainer);
        tabsAdapter.setFragmentCache(fragmentCache);
        tabsAdapter.setViewPager(viewPager);

        // One shared bundle carries the room to every tab fragment.
        Bundle b = new Bundle();
        b.putSerializable("live_room", liveRoom);
        // Course rooms get five tabs. Other rooms get three, reusing the classroom and teacher-say
        // fragment classes under the chat-room and emcee titles.
        if (liveRoom.isCourse()) {
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.interactive_classroom),
                    TabInteractiveClassroomFragment.class, b));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.teacher_say),
                    TabTeacherSayFragment.class, b));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video),
                    TabVideoFragment.class, b));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.courseware),
                    TabCoursewareFragment.class, b));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.student),
                    TabStudentFragment.class, b));
        } else {
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.chat_room),
                    TabInteractiveClassroomFragment.class, b));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.emcee),
                    TabTeacherSayFragment.class, b));

            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video),
                    TabVideoFragment.class, b));
        }
        viewPager.setAdapter(tabsAdapter);
        // The adapter is also the page-change listener, alongside the indicator container it was
        // given.
        viewPager.setOnPageChangeListener(tabsAdapter);
    }

    /**
     * Creates the manager only once. It needs env from checkDeviceStatus and the surface from
     * initLiveAbout.
     */
    private void initLiveStreamManager() {
        if (!isLiveStreamManagerInited) {
            liveStreamManager = new LiveStreamManagerCust();
            // Each listener callback becomes a Handler message whose what is an RtmpStatus code,
            // so all status handling runs in handleMessage on the UI thread.
            liveStreamManager.setLiveStreamListener(new LiveStreamListener() {
                @Override
                public void onLiveStreamConnecting(RtmpStatus rtmpStatus, int i) {
                    handler.sendMessage(Message.obtain(handler, rtmpStatus.code, i, 0));
                }

                public void onLiveStreamStart() {
                    // The stream start is reported as Ready, which triggers the whole go-live
                    // branch.
                    handler.sendEmptyMessage(RtmpStatus.Ready.code);
                }

                public void onLiveStreamStop(RtmpStatus rtmpStatus) {
                    handler.sendEmptyMessage(rtmpStatus.code);
                }
            });

            // Prefers the front camera and falls back to the back camera.
            int cameraId = env.isFrontCameraAvailable() ? env.getFrontCameraId() : env.getBackCameraId();
            liveStreamManager.init(surfaceView, cameraId, getWindowManager().getDefaultDisplay().getRotation());

            App.Logger.e(TAG, liveStream.getBaseUrl() + "/" + liveStream.getPublishName());

            // Up to 3 connect attempts, 3000 ms apart, with automatic reconnect. The connecting
            // statuses these produce drive the buffering prompt and pause the timer.
            config = new RtmpConfig();
            config.setRtmpUrl(liveStream.getBaseUrl());
            config.setPublishName(liveStream.getPublishName());
            config.setStreamMode(RtmpConfig.StreamMode.Append);
            config.setMaxConnectTimes(3);
            config.setReconnectDelay(3000L);
            config.setAutoReconnect(true);
            config.setUseVirtualConnection(false);
            liveStreamManager.setConfig(config);

            isLiveStreamManagerInited = true;
        }
    }


    // 检测设备是否支持直播
    private boolean checkDeviceStatus() {
        // The checks run in the order network, camera, microphone. The first failure shows a
        // dialog whose OK finishes the activity, and the method returns false at once.
        env = LiveStreamEnv.checkEnvironment(this);
        if (!env.isNetworkAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, R.string.network_not_available);
            return false;
        }
        if (!env.isCameraAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, R.string.camera_not_available);
            return false;
        }
        isCameraOk = true;

        if (!env.isMicAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, R.string.mic_not_available);
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the activity is live nothing restarts here, because start() does the first
        // capture. Once live, the camera is re-rotated for the current display rotation and
        // capture resumes.
        if (isCameraOk && isLiving) {
            liveStreamManager.getVideoController().rotateCamera(getWindowManager().getDefaultDisplay().getRotation());
            liveStreamManager.getCapturerController().startCapture();
            liveStreamManager.resume();
        }
    }

    @Override
    protected void onPause() {
        // Capture stops and the manager pauses whenever the manager exists, live or not.
        if (isLiveStreamManagerInited) {
            liveStreamManager.getCapturerController().stopCapture();
            liveStreamManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the heartbeat loop and drops pending timer and timeout messages, so the handler
        // does no more view work after destroy.
        needHeartbeat = false;
        handler.removeMessages(WHAT_UPDATE_RECORD_TIME);
        handler.removeMessages(WHAT_CONNECT_TIME_OUT);
        if (isLiveStreamManagerInited)
            liveStreamManager.shutdown();
        if (helper != null)
            helper.disconnect();
        super.onDestroy();
    }


    private void doBack() {
        // While live, leaving needs confirmation and then reports a pause to the server. livePause
        // runs asynchronously, so finish() does not wait for it.
        if (isLiving) {
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    livePause();
                    finish();
                }
            }.show(R.string.prompt, R.string.confirm_pause_record_live_video);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                doBack();
                break;
        }
    }

    /**
     * Reruns the device check, shows buffering, expands the video and starts capture. The stream
     * itself starts only when not already live, and the 40-second timeout is armed along with it.
     */
    private void start() {
        if (checkDeviceStatus()) {
            promptView.showForBuffering();
            expand();
            liveVideoControllerView.setWillExpand(true);
            liveStreamManager.getVideoController().rotateCamera(getWindowManager().getDefaultDisplay().getRotation());
            liveStreamManager.getCapturerController().startCapture();

            if (!isLiving) {
                liveStreamManager.start();
                handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, CONNECT_TIME_OUT_TIME);
            }
        }
    }

    /**
     * Runs off the UI thread and retries LiveBiz.start every 2 seconds after a BizFailure or
     * ZYException, until one call succeeds. Any other exception ends the thread.
     */
    private void liveStart() {
        new Thread() {
            @Override
            public void run() {
                boolean startSuccess = false;
                while (!startSuccess) {
                    try {
                        LiveBiz.start(liveRoom.getId());
                        startSuccess = true;
                    } catch (BizFailure e) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {

                        }
                        App.Logger.e(TAG, "start", e);
                    } catch (ZYException e) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {

                        }
                        App.Logger.e(TAG, "start", e);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends LiveBiz.pause through a BizDataAsyncTask; success needs no further UI work here.
     */
    private void livePause() {
        new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                LiveBiz.pause(liveRoom.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {

            }
        }.execute();
    }

    /**
     * Each pass sleeps and then calls LiveBiz.heartbeat. Every exception is logged and the loop
     * continues, so only needHeartbeat ends it.
     */
    private void heartbeat() {
        new Thread() {
            @Override
            public void run() {
                while (needHeartbeat) {
                    try {
                        Thread.sleep(HEARTBEAT_DELAY);
                        LiveBiz.heartbeat(liveRoom.getId());
                    } catch (BizFailure e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    } catch (ZYException e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    } catch (Exception e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    }
                }
            }
        }.start();
    }

    private void initLayoutParams() {
        // The collapsed height is 9/16 of the screen width. Setting the surface width to width ×
        // height / screenHeight keeps the screen's aspect ratio: 1080×1920 gives height 607 and
        // width 1080×607/1920 = 341, centered.
        int surfaceViewCollapseHeight = App.getScreenWidth() * 9 / 16;

        collapseLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, surfaceViewCollapseHeight);
        collapseLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        expandLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        surfaceViewCollapseLp = new RelativeLayout.LayoutParams(
                App.getScreenWidth() * surfaceViewCollapseHeight / App.getScreenHeight(),
                surfaceViewCollapseHeight);
        surfaceViewCollapseLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    /**
     * Hides the tabs and the input bar so the video fills the screen.
     */
    private void expand() {
        rlSurfaceViewContainer.setLayoutParams(expandLp);
        surfaceView.setLayoutParams(expandLp);
        llTabsContainer.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
    }

    /**
     * Restores the 16:9 strip and a centered surface, and shows the tabs and input again.
     */
    private void collapse() {
        rlSurfaceViewContainer.setLayoutParams(collapseLp);
        surfaceView.setLayoutParams(surfaceViewCollapseLp);
        llTabsContainer.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 34 and 35 are handled the same way: on RESULT_OK, the chosen video's
        // display thumbnail path and its file are uploaded through the publish helper.
        switch (requestCode) {
            case 34:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                    publishHelper.uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
            case 35:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                    publishHelper.uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }


    /**
     * A successful publish clears the input and, once live, echoes the content as danmaku.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
        inputView.clearTextOnPublishOk();
        if (isLiving) {
            DanmakuUtil.addDanmaku(mContext, mDanmakuView, event.getMessage().getContent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
        inputView.clearTextOnPublishOk();
    }

    /**
     * Stores the message being replied to and limits input to text.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void willReplayLiveMessageEvent(WillReplayLiveMessageEvent event) {
        publishHelper.setReplayMsg(event.getMsg());
        inputView.setOnlyCanInputText(true);
    }

    /**
     * Incoming room messages appear as danmaku only while live; before that they are not shown
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event) {
        LiveInteractionMessage msg = event.getMsg();
        if (isLiving) {
            DanmakuUtil.addDanmaku(mContext, mDanmakuView, msg.getContent());
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Acts only on selections whose requester id matches the input view's. The helper's temp
        // list is replaced rather than appended to, then published with null text.
        if (inputView.getRequesterId() == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish(null);
        }
    }


    private LiveRoomWatchInputView.LiveRoomWatchInputViewCallback inputCallback
            = new LiveRoomWatchInputView.LiveRoomWatchInputViewCallback() {
        @Override
        public void onClickSendBtn(String content) {
            // Typed text goes straight to the publish helper.
            publishHelper.publish(content);
        }

        @Override
        public void onClickAddBtn() {
        }
    };


    private LiveRoomPromptView.LiveRoomPromptViewCallBack promptViewCallback = new LiveRoomPromptView.LiveRoomPromptViewCallBack() {
        @Override
        public void onClickRetry() {
        }

        @Override
        public void onClickBegin() {
            start();
        }

        @Override
        public void onClickBack() {
            finish();
        }
    };

    private LiveVideoControllerView.LiveVideoControllerCallback liveVideoControllerCallback = new LiveVideoControllerView.LiveVideoControllerCallback() {
        @Override
        public void onClickReverseCameraController() {
            // Switches to the id returned by CameraHelper.getDefaultCameraID.
            liveStreamManager.getVideoController().switchCamera(CameraHelper.getDefaultCameraID());
        }

        @Override
        public void onClickExpandOrCollapseController(boolean willExpand) {
            // The controller passes the direction, and the layout follows it.
            if (willExpand) {
                expand();
            } else {
                collapse();
            }
        }

        @Override
        public void onClickDanmakuController(boolean willShow) {
            canDisplayDanmaku = willShow;
            // INVISIBLE hides the danmaku while keeping its place in the layout.
            mDanmakuView.setVisibility(willShow ? View.VISIBLE : View.INVISIBLE);
        }
    };

    //== 录音
    private RecordVoiceView.RecordVoiceViewCallback recordAudioCallback = new RecordVoiceView.RecordVoiceViewCallback() {
        @Override
        public void onRecordFinshed(int recordTime, File audio) {
            // Wraps the recording as a ZYAudio with a file-prefixed local URL, hands it to the
            // helper and publishes with null text.
            ZYAudio audioFile = new ZYAudio();
            audioFile.setFileName(audio.getName());
            audioFile.setDuration(recordTime);
            audioFile.setAudioUrl(LoadImageUtil.PREFIX_FILE + audio.getAbsolutePath());

            publishHelper.setAudioFile(audioFile);
            publishHelper.publish(null);
        }

        @Override
        public void onPreRecord() {
            inputView.getBtnRecord().setText(R.string.up_finish_record);
            inputView.getBtnRecord().setBackgroundResource(R.drawable.btn_chat_send_pre);
            // Resets the shared audio player before recording starts, and relabels the record
            // button.
            ZYAudioPlayer.getInstance().resetPlayer();
        }

        @Override
        public void onPostRecord() {
            inputView.getBtnRecord().setBackgroundResource(R.drawable.btn_chat_send_nor);
            inputView.getBtnRecord().setText(R.string.down_start_record);
        }
    };

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Emoji backspace and input both act directly on the input view's edit text.
        EmojiconsFragment.backspace(inputView.getEdtContent());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputView.getEdtContent(), emojicon);
    }
}
