/*
 * Plays the video URL passed in the launching Intent with the ijk player, shows loading, buffering
 * and error states in a prompt view, and can overlay scrolling danmaku comments. onCreate runs
 * init (reads extras, looks up views), then setup (creates the media controller and attaches the
 * player listeners), then start (begins playback and arms a 30-second connect timeout). That order
 * matters because each step uses objects the previous one set up. A Handler turns the connect and
 * buffering timeouts into an error prompt, and the prepared and error listeners cancel the connect
 * timeout. Two flags, shared by the player listener, the danmaku callback and the EventBus
 * handler, record when the video and the danmaku view are each prepared, and the comments are
 * started only when both are.
 */
package com.talnetec.immc.ui.home.app.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.jobs.event.PostDownloadDanmakuEvent;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;
import com.talnetec.immc.util.DanmakuUtil;
import com.talnetec.immc.widget.video.LiveRoomPromptView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

public class PlayVideoActivity extends BaseActivity {
    /**
     * Both message codes are posted with a delay and cancelled by their what value, so they only
     * need to differ from each other.
     */
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    private static final String TAG = "播放视频";
    private static final int WHAT_BUFFERING_TIME_OUT = 1231;
    private RelativeLayout rlHeader;
    private TextView tvHeaderCenter;
    private String title;
    private String url;
    private AndroidMediaController controller;
    private IjkVideoView videoView;
    private LiveRoomPromptView promptView;
    private DanmakuContext mContext;
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    /**
     * Together with videoViewPrepared this gates mDanmakuView.start, which is called only after
     * both the comments and the video are ready.
     */
    private boolean danmakuViewPrepared;
    private boolean videoViewPrepared;
    private LiveVideoInfo info;
    /**
     * initDanmaku runs only when obj is non-null, and onPostDownloadDanmakuEvent accepts only
     * events whose URL equals obj.
     */
    private Object obj;
    private boolean occurError;
    /**
     * Both timeouts end the same way, with the connect-timeout message shown inline in the prompt
     * view; playback itself is not stopped here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT_TIME_OUT:
                    promptError(R.string.connect_server_out_time);
                    break;
                case WHAT_BUFFERING_TIME_OUT:
                    promptError(R.string.connect_server_out_time);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // init must come before setup, because setup attaches listeners to videoView and
        // promptView, which init looks up.
        init();
        setup();
        start();
    }

    private void init() {
        Intent i = getIntent();
        title = i.getStringExtra("title");
        // The "url" and "title" extras are put by LiveRoomVideoAdapter's click listener; a missing
        // title shows as empty text, while url goes to the player as it is.
        url = i.getStringExtra("url");

        findViewById(R.id.tv_back).setOnClickListener(this);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(title == null ? "" : title);
        App.Logger.e(TAG, "URL=" + url);
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();
        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
        if (obj != null){
            initDanmaku();
        }

    }
    /**
     * Limits right-to-left scrolling comments to five lines, forbids overlap for scrolling and
     * top-fixed comments, disables duplicate merging and scales speed and text size by 1.2. It
     * then prepares the view with a parser for the live danmaku URL resource.
     */
    private void initDanmaku() {
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        mDanmakuView.setVisibility(View.VISIBLE);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(2, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        mDanmakuView.enableDanmakuDrawingCache(true);

        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller.isShowing()) {
                    controller.hide();
                } else {
                    controller.show(3000);
                }
            }
        });

        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void prepared() {
                danmakuViewPrepared = true;
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {

            }
        });

        mParser = DanmakuUtil.createParser(getString(R.string.live_danmaku_url));
        // With a null parser the view is left unprepared here; onPostDownloadDanmakuEvent can
        // prepare it later with a downloaded parser.
        if (mParser != null) {
            mDanmakuView.prepare(mParser, mContext);
        }
    }

    /**
     * Keeps the header bar in step with the media controller: the header is shown when the
     * controller shows and hidden when it hides.
     */
    private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {
        @Override
        public void onShowen() {
            rlHeader.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHidden() {
            rlHeader.setVisibility(View.GONE);
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onProgressChanged(long ms) {

        }

        @Override
        public void onStartTrackingTouch() {

        }

        @Override
        public void onStopTrackingTouch(long curMs) {
            // After a seek, this clears the comments on screen and moves the danmaku clock to the
            // new video position so comments match the seeked time; it is skipped until the
            // danmaku view is prepared.
            if (mDanmakuView != null && danmakuViewPrepared) {
                mDanmakuView.clearDanmakusOnScreen();
                mDanmakuView.seekTo(curMs);
            }
        }

        @Override
        public void onShowOrHideDanmaku(boolean willShow) {
        }

        @Override
        public void onExpandOrCollapse(boolean willExpand) {

        }
    };

    /**
     * Creates the controller and the native player, then wires the listeners that drive the prompt
     * view, the timeouts and the danmaku start.
     */
    private void setup() {
        controller = new AndroidMediaController(this, false, false, false);
        controller.setCallback(controllerCallback);

        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setMediaController(controller);
        videoView.setVideoPath(url);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Preparation means the stream connected: hide the loading prompt and cancel the
                // 30-second connect timeout so it cannot show an error later.
                promptView.hide();
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                videoViewPrepared = true;
                // Starts the comments here only if the danmaku view is already prepared.
                if (mDanmakuView != null && danmakuViewPrepared) {
                    mDanmakuView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                occurError = true;
                // Cancels the connect timeout so its generic message does not replace the specific
                // error prompt below.
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                // Code -10000 shows a modal dialog whose OK closes the activity, choosing the
                // "video not exist" text when the network is up and "network interrupted" when it
                // is not. Each other listed code shows an inline message in the prompt view, and
                // unlisted codes are only logged.
                switch (what) {
                    case -10000:
                        int msgId;
                        if (NetworkDetector.isNetworkAvailable(App.getAppContext())) {
                            msgId = R.string.video_not_exist;
                        } else {
                            msgId = R.string.netwrok_interrupted;
                        }
                        new PromptOk(PlayVideoActivity.this) {
                            @Override
                            protected void onOk() {
                                finish();
                            }
                        }.show(R.string.prompt, msgId);
                        break;
                    case -110:
                        promptError(R.string.connect_server_out_time);
                        break;
                    case -1004:
                        promptError(R.string.connect_server_failed);
                        break;
                    case 1:
                        promptError(R.string.live_play_error);
                        break;
                    case -1007:
                        promptError(R.string.live_play_error);
                        break;
                    case 200://没有直播的直播室播放视频
                        promptError(R.string.live_not_start);
                        break;
                    case 100://服务器没有启动服务
                        promptError(R.string.connect_server_failed);
                        break;
                    case -1010://链接发生错误
                        promptError(R.string.live_play_error);
                }
                return false;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                // Each buffering start shows the buffering prompt and posts another 40-second
                // timeout. Buffering end hides the prompt and removes every pending buffering
                // timeout, so only a stall longer than 40 s shows the error.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        promptView.showForBuffering();
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 40 * 1000);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        promptView.hide();
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Starts playback, shows the loading prompt and arms the 30-second connect timeout, which
     * onPrepared or onError cancels.
     */
    private void start() {
        videoView.start();
        promptView.showForLoading();
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30 * 1000);
    }

    /**
     * Removes both pending timeouts before stopping playback so no error prompt fires after
     * teardown; any exception is logged so that onDestroy still reaches super.onDestroy.
     */
    private void stop() {
        try {
            handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
            videoView.stopPlayback();
        } catch (Exception e) {
            App.Logger.e(TAG, "", e);
        }
    }

    private void promptError(int msgId) {
        promptView.showForError(msgId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the header back button and the error prompt's operate button close the player.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_error_operate_button:
                // 确定退出播放
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch start is called both in
        // start() and here.
        videoView.resume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Handles a finished danmaku download only when the event's URL equals obj, its parser is
     * non-null and the danmaku view exists. It prepares the view with that parser and marks it
     * prepared. If the video is already prepared, it starts the comments at the current playback
     * position so they line up with the video.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPostDownloadDanmakuEvent(PostDownloadDanmakuEvent event) {
        if (event.getUrl().equals(obj) && event.getParser() != null && mDanmakuView != null) {
            mParser = event.getParser();
            mDanmakuView.prepare(mParser, mContext);
            danmakuViewPrepared = true;
            if (videoViewPrepared) {
                mDanmakuView.start(videoView.getCurrentPosition());
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
