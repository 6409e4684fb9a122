/*
 * Drives a screen for watching one live room: it shows the video with a danmaku (scrolling
 * comment) overlay, a pager of tabs, and an input bar for sending text, voice, image and video
 * messages. onCreate builds the views in a fixed order, connects the chat client, then fetches the
 * room's stream list; playback starts only when a stream reports status 3 or higher, either at
 * once or after the user taps begin or retry. Player callbacks and two delayed Handler timeouts
 * drive a shared prompt view, and hasBeganWatchLive, set on the first rendered frame, gates
 * pausing, resuming, controller toggling and danmaku output. Event-bus handlers take publish
 * results and incoming room messages, and show their text as danmaku unless the current stream's
 * sampling source is "screen".
 */
package com.talnetec.immc.ui.home.app.live;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.StreamBiz;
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

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

/**
 * 相对LiveVideoPlayActivity,下面tab会判断是频道直播还是课程直播，相应展示不同的tab内容
 */
public class LiveVideoPlayActivity2 extends BaseActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * 超时
     */
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    /**
     * 长时间缓冲
     */
    private static final int WHAT_BUFFERING_TIME_OUT = 1231;
    private static final String TAG = "收看直播";
    public File curCameraImage;
    private LiveRoomWatchInputView inputView;
    private RecordVoiceView recordAudioView;
    private AndroidMediaController controller;
    private TextView tvHeaderCenter;
    private RelativeLayout rlHeader;
    private ImageView ivExpandAndCollapse;
    private ViewPager viewPager;
    private LiveVideoTabsAdapter tabsAdapter;
    /**
     * Read from the "live_room" intent extra in onCreate and used by nearly every later step (tab
     * bundle, chat client id, stream query), so it must be present before the init methods run.
     */
    private LiveRoom liveRoom;
    private LinearLayout llTabsContainer;
    private LinearLayout llIndicatorContainer;
    private IjkVideoView videoView;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    private LiveRoomPromptView promptView;
    /**
     * Layout params built once in initLayoutParamAndAnim and reused on every orientation change
     * and tab toggle, so that each swap only reassigns an object and never recomputes sizes.
     */
    private RelativeLayout.LayoutParams lpVideoViewPortrait;
    private RelativeLayout.LayoutParams lpVideoViewLandscape;
    private RelativeLayout.LayoutParams lpTabsPortraitCollapse;
    private RelativeLayout.LayoutParams lpTabsPortraitExpand;
    private RelativeLayout.LayoutParams lpTabsLandscape;
    /**
     * Top margins in pixels for the tab container; the portrait-collapse value also serves as the
     * height of the portrait video area, so the tabs begin just below the video.
     */
    private int tabsMarginTopPortraitCollapse;
    private int tabsMarginTopPortraitExpand;
    private int tabsMarginTopLandscape;
    private ObjectAnimator animExpand;
    private ObjectAnimator animCollapse;
    /**
     * 是否发生错误
     */
    private boolean occurError;

    /**
     * 内存中的fragment缓存
     */
    private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

    //当前正在直播的流
    private LiveStream curLivingStream;

    //用于聊天室收发信息的mq客户helper
    private LiveMqttHelper helper;
    /**
     * 是否已经开始收看直播
     */
    private boolean hasBeganWatchLive;

    private LiveRommPublishInteractionMessageHelper publishHelper;


    /**
     * Runs on the main thread; a delayed timeout message that is not removed before its delay ends
     * turns the prompt view into an error state. Removal happens in the player info/error
     * listeners and in stop().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT_TIME_OUT:
                    promptError(R.string.connect_server_out_time);
                    break;
                case WHAT_BUFFERING_TIME_OUT:
                    promptError(R.string.live_may_pause_prompt);
                    break;
            }
        }
    };

    /**
     * Called by the record view that is attached to the input bar's record button in init(); it
     * swaps the button's label and background while recording.
     */
    private RecordVoiceView.RecordVoiceViewCallback recordAudioCallback = new RecordVoiceView.RecordVoiceViewCallback() {
        @Override
        public void onRecordFinshed(int recordTime, File audio) {
            ZYAudio audioFile = new ZYAudio();
            audioFile.setFileName(audio.getName());
            audioFile.setDuration(recordTime);
            // The audio URL is the local path with the image loader's file prefix, so the file
            // just recorded is referenced directly and is not uploaded here.
            audioFile.setAudioUrl(LoadImageUtil.PREFIX_FILE + audio.getAbsolutePath());

            // The audio is set on the helper before publish is called with null text, so the
            // helper must already exist; initPublishHelper runs in onCreate before any recording
            // is possible.
            publishHelper.setAudioFile(audioFile);
            publishHelper.publish(null);
        }

        @Override
        public void onPreRecord() {
            inputView.getBtnRecord().setText(R.string.up_finish_record);
            inputView.getBtnRecord().setBackgroundResource(R.drawable.btn_chat_send_pre);
            // Resets the shared singleton player so that playback of an earlier audio message does
            // not overlap the new recording.
            ZYAudioPlayer.getInstance().resetPlayer();
        }

        @Override
        public void onPostRecord() {
            inputView.getBtnRecord().setBackgroundResource(R.drawable.btn_chat_send_nor);
            inputView.getBtnRecord().setText(R.string.down_start_record);
        }
    };

    private LiveRoomWatchInputView.LiveRoomWatchInputViewCallback inputCallback = new LiveRoomWatchInputView.LiveRoomWatchInputViewCallback() {
        @Override
        public void onClickSendBtn(String content) {
            // Text messages go through the same helper as media; the input is cleared later by
            // onPublishOkEvent or onPublishNgEvent, not here.
            publishHelper.publish(content);
        }

        @Override
        public void onClickAddBtn() {
        }
    };

    /**
     * Retry and begin both call getStreamList(false), so if the room is still not live the prompt
     * shows a retryable error rather than the begin button again.
     */
    private LiveRoomPromptView.LiveRoomPromptViewCallBack promptViewCallback = new LiveRoomPromptView.LiveRoomPromptViewCallBack() {
        @Override
        public void onClickRetry() {
            //点重试，调用获取直播接口，并播放
            getStreamList(false);
        }

        @Override
        public void onClickBegin() {
            //点开始观看
            getStreamList(false);
        }

        @Override
        public void onClickBack() {
            finish();
        }
    };

    /**
     * Callbacks from the media controller created in init(); seek callbacks are left empty because
     * a live stream is not seekable here.
     */
    private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {


        @Override
        public void onStopTrackingTouch(long curMs) {

        }

        @Override
        public void onStartTrackingTouch() {

        }

        @Override
        public void onShowen() {
            // The header follows the controller: it is shown with it and, in onHidden, hidden with
            // it unless the tabs are expanded.
            rlHeader.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShowOrHideDanmaku(boolean willShowDanmaku) {
            // Only toggles visibility; the danmaku view keeps running, so messages still arrive
            // while it is hidden.
            mDanmakuView.setVisibility(willShowDanmaku ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onProgressChanged(long ms) {
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
            // Before the first frame there is nothing to pause, so the controller's pause is
            // ignored until hasBeganWatchLive is true.
            if (hasBeganWatchLive) {
                videoView.pause();
            }
        }

        @Override
        public void onHidden() {
            // The arrow's selected state means the tabs are expanded; the header must then stay
            // visible because onClick made it the title bar.
            if (!ivExpandAndCollapse.isSelected()) {
                rlHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onExpandOrCollapse(boolean willExpand) {
            // Only requests an orientation; the actual layout swap happens in
            // onConfigurationChanged when the new configuration arrives.
            if (willExpand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_video_play2);
        // A missing extra leaves liveRoom null and the following calls would throw, so callers
        // must always pass the "live_room" serializable.
        liveRoom = (LiveRoom) getIntent().getSerializableExtra("live_room");
        int size = liveRoom.getStreamList() != null ? liveRoom.getStreamList().size() : 0;

        // Order matters: initTabs finds llTabsContainer, initLayoutParamAndAnim builds the params,
        // and initDanmaku finds mDanmakuView, all of which init() uses; setupVideoAbout needs the
        // videoView found in init(), and initPublishHelper needs inputView.
        initTabs();
        initLayoutParamAndAnim();
        initDanmaku();
        init();
        setupVideoAbout();
        initPublishHelper();

        //连接mq,直播互动
        helper = new LiveMqttHelper(this, liveRoom.getId());
        // The chat client is connected before the stream list is fetched, so incoming messages are
        // received even while the room is not yet live; they become danmaku only after playback
        // starts.
        helper.connect();

        //获取流媒体列表
        getStreamList(true);
    }

    /**
     * 初始化params
     */
    private void initLayoutParamAndAnim() {
        // Gives the portrait video area a 16:9 shape; with a 1080 px wide screen, 1080 * 9 / 16 =
        // 9720 / 16 = 607 by integer division, so the video is 607 px tall and the collapsed tabs
        // begin at 607.
        tabsMarginTopPortraitCollapse = App.getScreenWidth() * 9 / 16;
        // When the tabs are expanded they cover the video and leave only a strip as tall as the
        // controller.
        tabsMarginTopPortraitExpand = getResources().getDimensionPixelSize(R.dimen.controller_height);
        tabsMarginTopLandscape = App.getScreenWidth();

        //视频区域尺寸
        lpVideoViewPortrait = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabsMarginTopPortraitCollapse);
        // In landscape the video, prompt and danmaku fill the parent; the tabs are hidden in
        // setLandscapeParam.
        lpVideoViewLandscape = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //tab区域尺寸
        lpTabsPortraitCollapse = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // All tab params are MATCH_PARENT and differ only in top margin, so switching between them
        // just moves the tab container's top edge.
        lpTabsPortraitCollapse.setMargins(0, tabsMarginTopPortraitCollapse, 0, 0);

        lpTabsPortraitExpand = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpTabsPortraitExpand.setMargins(0, tabsMarginTopPortraitExpand, 0, 0);

        lpTabsLandscape = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpTabsLandscape.setMargins(0, tabsMarginTopLandscape, 0, 0);
    }

    private void initDanmaku() {
        // The danmaku view is used both through IDanmakuView and cast to View for layout and
        // clicks; the layout must declare it as a View implementing that interface.
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Right-to-left scrolling comments are limited to 5 rows so that they stay in the upper
        // part of the video.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行


        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        mContext = DanmakuContext.create();
        // Stroke style with width 3, duplicate merging off, scroll speed 1.2 times and text scale
        // 1.2; the map set up above is applied here.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        // The parser and context must exist before prepare() at the end of this method; later
        // addDanmaku calls pass the same mContext.
        mParser = DanmakuUtil.createParser();
        mDanmakuView.enableDanmakuDrawingCache(true);
        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the overlay toggle the controller only after the first frame; before
                // that the prompt view handles input.
                if (hasBeganWatchLive) {
                    if (controller.isShowing()) {
                        controller.hide();
                    } else {
                        // Shows the controller for 3000 ms, after which it hides itself and
                        // onHidden may hide the header.
                        controller.show(3000);
                    }
                }
            }
        });
        // Prepared here but not started; start() on the danmaku view is called only when the video
        // renders its first frame.
        mDanmakuView.prepare(mParser, mContext);
    }

    private void init() {
        // Routes the back button to this activity's onClick, which finishes the activity.
        findViewById(R.id.tv_back).setOnClickListener(this);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(liveRoom.getName());

        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
        promptView.setBeginBtnText(R.string.watch_live);
        // The first state shown is the begin prompt; getStreamList(true) may later replace it with
        // loading if the room is already live.
        promptView.showForBegin();
        promptView.setCallBack(promptViewCallback);
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();

        // Chooses the initial params from the current orientation, because onConfigurationChanged
        // only fires on later changes.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setLayoutParams(lpVideoViewPortrait);
            promptView.setLayoutParams(lpVideoViewPortrait);
            ((View) mDanmakuView).setLayoutParams(lpVideoViewPortrait);
            llTabsContainer.setLayoutParams(lpTabsPortraitCollapse);
        } else {
            videoView.setLayoutParams(lpVideoViewLandscape);
            promptView.setLayoutParams(lpVideoViewLandscape);
            ((View) mDanmakuView).setLayoutParams(lpVideoViewLandscape);
            llTabsContainer.setLayoutParams(lpTabsPortraitExpand);//为什么不用lpTabsLandscape
        }

        inputView = (LiveRoomWatchInputView) findViewById(R.id.input_view);
        inputView.setCallback(inputCallback);
        recordAudioView = (RecordVoiceView) findViewById(R.id.record_audio_view);
        // The record view takes over the input bar's record button, so inputView must be found
        // before this call.
        recordAudioView.setup(inputView.getBtnRecord());
        recordAudioView.setCallback(recordAudioCallback);

        // The controller is given to the video view, which shows it; the flags' meaning is defined
        // by the controller class.
        controller = new AndroidMediaController(this, true, true, true);
        controller.setCallback(controllerCallback);
        videoView.setMediaController(controller);
    }

    private void initTabs() {
        ivExpandAndCollapse = (ImageView) findViewById(R.id.iv_arrow);
        ivExpandAndCollapse.setOnClickListener(this);

        llTabsContainer = (LinearLayout) findViewById(R.id.ll_tabs_container);
        llIndicatorContainer = (LinearLayout) findViewById(R.id.ll_indicator_container);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter and this activity share fragmentCache, so fragments created for pages stay
        // reachable by index in that map.
        tabsAdapter = new LiveVideoTabsAdapter(this, llIndicatorContainer);
        tabsAdapter.setFragmentCache(fragmentCache);
        tabsAdapter.setViewPager(viewPager);

        //所有tab fragment的参数
        Bundle bundle = new Bundle();
        // All tabs get the same Bundle instance holding the whole room, so each fragment reads its
        // data from that one object.
        bundle.putSerializable("live_room", liveRoom);

        //课程直播tabs，初始化tabs
        if (liveRoom.isCourse()) {
            //tab课堂互动
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.interactive_classroom),
                    TabInteractiveClassroomFragment.class, bundle));
            //老师直播间 ,老师随时随地会发的信息
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.teacher_say),
                    TabTeacherSayFragment.class, bundle));
            //视频
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video),
                    TabVideoFragment.class, bundle));
            //课件
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.courseware),
                    TabCoursewareFragment.class, bundle));
            //应到学生
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.student),
                    TabStudentFragment.class, bundle));
        } else {
            //频道直播，初始化频道直播tabs
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.chat_room),
                    TabInteractiveClassroomFragment.class, bundle));
            // Channel rooms reuse the classroom and teacher fragment classes under chat-room and
            // host titles, and have three tabs against the course room's five.
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.emcee),
                    TabTeacherSayFragment.class, bundle));
            //视频
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video),
                    TabVideoFragment.class, bundle));
        }

        // The adapter is also the page-change listener, which keeps its indicator row in step with
        // swipes.
        viewPager.setAdapter(tabsAdapter);
        viewPager.setOnPageChangeListener(tabsAdapter);
    }

    private void initPublishHelper() {
        // Shares this screen's loading view and input view, so publishing can show progress and
        // reset the input.
        publishHelper = new LiveRommPublishInteractionMessageHelper(this);
        publishHelper.setSimpleLoadingView(getSimpleLoadingView());
        publishHelper.setInputView(inputView);
        publishHelper.setLiveRoomId(liveRoom.getId());
    }

    private void setupVideoAbout() {
        // Loads the native player libraries before any path is set or playback starts.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // The path comes from a string resource and is set before the stream list is known;
        // start() later plays this same path.
        videoView.setVideoPath(getString(R.string.live_stream_url));
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                App.Logger.e(TAG, "onPrepared");
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
                // occurError is set in onError, so a playback that ends because of an error does
                // not also show the "live finished" dialog that closes the screen.
                if (!occurError) {
                    new PromptOk(LiveVideoPlayActivity2.this) {
                        @Override
                        protected void onOk() {
                            LiveVideoPlayActivity2.this.finish();
                        }
                    }.show(R.string.prompt, R.string.live_finished);
                }
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Once set, occurError is never cleared in this activity, so after any error a
                // later completion no longer shows the finished dialog.
                occurError = true;
                // Clears the 30 s connect timeout so that its prompt does not overwrite the more
                // specific error prompt shown below.
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                // Several codes share one prompt; codes not listed here still set occurError but
                // change nothing on screen.
                switch (what) {
                    case -110:
                        promptError(R.string.connect_server_out_time);
                        break;
                    case 100:
                        promptError(R.string.connect_server_failed);
                        break;
                    case 1:
                        promptError(R.string.live_play_error);
                        break;
                    case -1004:
                        promptError(R.string.connect_server_failed);
                        break;
                    case -10000://网络断了
                        // The network is checked again: if it is down, an OK dialog closes the
                        // screen; if it is up, the generic play error is shown instead.
                        if (!NetworkDetector.isNetworkAvailable(LiveVideoPlayActivity2.this)) {
                            new PromptOk(LiveVideoPlayActivity2.this) {
                                @Override
                                protected void onOk() {
                                    LiveVideoPlayActivity2.this.finish();
                                }
                            }.show(R.string.prompt, R.string.netwrok_interrupted);
                        } else {
                            promptError(R.string.live_play_error);
                        }
                        break;
                    case -1007:
                        promptError(R.string.live_play_error);
                        break;
                    case 200:
                        promptError(R.string.live_not_start);
                        break;
                    case -1010:
                        promptError(R.string.live_play_error);
                        break;
                }
                // Returns false, so the error is not reported as fully handled to the player.
                return false;
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                switch (what) {
                    // Each buffering start arms a 40 s timer; if buffering has not ended by then,
                    // the "live may be paused" error replaces the buffering prompt.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        promptView.showForBuffering();
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 40 * 1000);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // Removes all pending buffering timeouts, including ones armed by earlier
                        // buffering starts.
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        promptView.hide();
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        promptView.hide();
                        // The first rendered frame is the only place hasBeganWatchLive becomes
                        // true, which enables pause/resume, controller toggling and danmaku
                        // output.
                        hasBeganWatchLive = true;
                        mDanmakuView.start();
                        // The 30 s connect timer armed in start() is cleared only here, in onError
                        // or in stop(). Without a first frame, the timeout prompt fires even if
                        // buffering began.
                        handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                        break;
                }
                return false;
            }
        });
    }


    //开始播放直播
    private void start() {
        //start play
        videoView.start();
        // The loading prompt stays until the first frame or an error hides or replaces it.
        promptView.showForLoading();
        //设置handle延时
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30 * 1000);
    }

    /**
     * Teardown; it removes both timeouts first so that no delayed message fires into a closing
     * screen, and catches everything so a failure in one step is only logged.
     */
    private void stop() {
        try {
            handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            handler.removeMessages(WHAT_BUFFERING_TIME_OUT);

            if (helper != null) {
                helper.disconnect();
            }
            // mDanmakuView is set to null after release, so onResume must check for null; later
            // callbacks that use it must not run after stop().
            if (mDanmakuView != null) {
                mDanmakuView.release();
                mDanmakuView = null;
            }

            // Playback is stopped last, after the chat client and danmaku are released.
            videoView.stopPlayback();
        } catch (Exception e) {
            App.Logger.e(TAG, "", e);
        }
    }

    /**
     * All error states go through the prompt view; it is also used as the retry entry via
     * promptViewCallback.
     */
    private void promptError(int msgId) {
        promptView.showForError(msgId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and start only after playback has begun, so returning to the screen does not
        // start a stream the user has not chosen to watch.
        if (hasBeganWatchLive) {
            videoView.resume();
            videoView.start();
            // Danmaku resumes only if it is still alive, prepared and actually paused.
            if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
                mDanmakuView.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        // The video is paused before super.onPause; danmaku is not paused here.
        if (hasBeganWatchLive) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch then handles back and the expand
        // arrow.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_arrow: {
                // Collapsing restores the tab margin and resumes the video; expanding pauses it
                // and turns the header into a solid title bar over the remaining strip.
                if (ivExpandAndCollapse.isSelected()) {
                    llTabsContainer.setLayoutParams(lpTabsPortraitCollapse);

                    ivExpandAndCollapse.setSelected(false);
                    videoView.start();
                    rlHeader.setBackgroundColor(0x33000000);
                    rlHeader.setVisibility(View.GONE);
                } else {
                    llTabsContainer.setLayoutParams(lpTabsPortraitExpand);

                    ivExpandAndCollapse.setSelected(true);
                    videoView.pause();
                    rlHeader.setVisibility(View.VISIBLE);
                    rlHeader.setBackgroundColor(0xffbd1200);
                }
                // The controller is hidden after each toggle, so its next show or hide starts from
                // a known state.
                controller.hide();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        App.Logger.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        // Any orientation change resets the header to the translucent background, even if the tabs
        // were expanded.
        rlHeader.setBackgroundColor(0x33000000);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitParam();
        } else {
            setLandscapeParam();
        }
    }

    /**
     * Leaves full screen and shows the tabs and input again; the arrow's selected state is not
     * reset here.
     */
    private void setPortraitParam() {
        videoView.setLayoutParams(lpVideoViewPortrait);
        promptView.setLayoutParams(lpVideoViewPortrait);
        ((View) mDanmakuView).setLayoutParams(lpVideoViewPortrait);
        setFullScreenEnable(false);

        llTabsContainer.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.VISIBLE);

        llTabsContainer.setLayoutParams(lpTabsPortraitCollapse);//为什么不是lpTabsPortraitExpand
    }

    /**
     * Hides the tabs and input so the video fills the screen, and turns on full screen.
     */
    private void setLandscapeParam() {
        videoView.setLayoutParams(lpVideoViewLandscape);
        promptView.setLayoutParams(lpVideoViewLandscape);
        ((View) mDanmakuView).setLayoutParams(lpTabsPortraitExpand);
        setFullScreenEnable(true);

        llTabsContainer.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // stop() runs before super.onDestroy, so the chat client, danmaku and player are released
        // while the views still exist.
        stop();
        super.onDestroy();
    }


    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit the input bar's text field, which must exist, so they rely on
        // init() having run.
        EmojiconsFragment.backspace(inputView.getEdtContent());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputView.getEdtContent(), emojicon);
    }

    /**
     * Full screen changes the window attribute flags directly and also toggles the no-limits
     * layout flag, so content can draw under the system bars while full screen.
     */
    private void setFullScreenEnable(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void getStreamList(final boolean firstInvoke) {
        // Runs the query off the main thread with the shared loading view; the success callback
        // runs where it can update views.
        new BizDataAsyncTask<List<LiveStream>>(getSimpleLoadingView()) {
            @Override
            protected List<LiveStream> doExecute() throws ZYException, BizFailure {
                return StreamBiz.getStreamList(liveRoom.getId());
            }

            @Override
            protected void onExecuteSucceeded(List<LiveStream> result) {
                //get current living stream: the one with the highest live status
                int curLiveStatus = 1;
                // The fetched list replaces the room's stream list, so the tabs that hold this
                // liveRoom object see the new list.
                liveRoom.setStreamList(result);
                // Keeps the first stream whose status is strictly highest and above 1; for
                // statuses [2, 3, 3] the first 3 wins and curLiveStatus becomes 3. If no stream is
                // above 1, curLivingStream is not assigned in this pass.
                for (LiveStream liveStream : result) {
                    if (curLiveStatus < liveStream.getLiveStatus()) {
                        curLivingStream = liveStream;
                        curLiveStatus = liveStream.getLiveStatus();
                    }
                }

                // Below 3 the room counts as not live: the first call from onCreate shows the
                // begin button, while later user-triggered calls show a retryable "not started"
                // error.
                if (curLiveStatus < 3) {
                    if (firstInvoke) {
                        promptView.showForBegin();
                    } else {
                        promptView.showForErrorWithRetry(R.string.live_not_start);
                    }
                } else {
                    start();
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request codes 34 and 35 are handled the same way: the selected video is uploaded
            // with its display thumbnail path.
            case 34:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");//这里只有一张video
                    publishHelper.uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
            case 35:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");//这里只有一张video
                    publishHelper.uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
        // The input is cleared once the helper reports success; the sent text is then shown
        // locally as danmaku.
        inputView.clearTextOnPublishOk();
        // Danmaku is added only while watching and when the stream's sampling source is not
        // "screen"; the mDanmakuView passed in is the one prepared in initDanmaku.
        if (hasBeganWatchLive && curLivingStream != null &&
                !curLivingStream.getSamplingSource().equals("screen")) {
            DanmakuUtil.addDanmaku(mContext, mDanmakuView, event.getMessage().getContent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
        inputView.clearTextOnPublishOk();
    }

    /**
     * sb needs replay message to sb
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void willReplayLiveMessageEvent(WillReplayLiveMessageEvent event) {
        // The next publish is tied to the selected message, and the input is limited to text until
        // that reply is handled.
        publishHelper.setReplayMsg(event.getMsg());
        inputView.setOnlyCanInputText(true);
    }

    /**
     * receive message in a conversation
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event) {
        // Incoming messages from the chat client use the same rule as sent messages to decide
        // whether they become danmaku.
        LiveInteractionMessage msg = event.getMsg();
        if (hasBeganWatchLive && curLivingStream != null &&
                !curLivingStream.getSamplingSource().equals("screen")) {
            DanmakuUtil.addDanmaku(mContext, mDanmakuView, msg.getContent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Only results requested by this input view are taken, so image picks made for other
        // requesters are ignored.
        if (inputView.getRequesterId() == event.getRequesterId()) {
            //更新helper中图片列表数据
            publishHelper.getAddedTempImagelist().clear();
            // The helper's temporary list is replaced, not appended to, so each pick publishes
            // only the images from that event.
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            //再调用发布消息
            publishHelper.publish(null);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Always true; the @Subscribe handlers above depend on this activity being registered for
        // events.
        return true;
    }
}
