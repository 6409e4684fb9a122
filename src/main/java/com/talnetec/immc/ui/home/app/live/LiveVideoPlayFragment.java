/*
 * Plays one live stream inside a fragment, reading its LiveVideoInfo from the fragment arguments
 * once the host activity exists, then configuring the player and starting playback with a connect
 * timer. A Handler on the main thread turns two delayed messages into inline prompts. One is a
 * 30-second connect timeout cancelled by onPrepared or onError. The other is a 40-second buffering
 * timeout cancelled when buffering ends. getWaitView supplies the loading indicator, the
 * end-of-stream and no-network dialogs take no action on OK, and onDestroy clears the timers and
 * stops playback.
 */
package com.talnetec.immc.ui.home.app.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

/**
 * 播放视频直播界面
 */
public class LiveVideoPlayFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "收看直播FRAGMENT";

    /**
     * Codes for the two delayed timeout messages; removing by code cancels every pending copy.
     */
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    private static final int WHAT_BUFFERING_TIME_OUT = 1231;

    private LiveVideoInfo info;

    private TextView tvHeaderCenter;

    private TextView tvErrorPrompt;
    private LinearLayout llPromptView;

    private ImageView ivLiveIcon;

    private IjkVideoView videoView;

    private boolean occurError;

    /**
     * Created with no looper argument during fragment construction, so messages run on the main
     * thread and may update views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Reached when 30 seconds pass after start() and the message was not removed by
                // onPrepared or onError.
                case WHAT_CONNECT_TIME_OUT:
                    getWaitView().hide();
                    promptError(R.string.connect_server_out_time);
                    break;

                // Reached when buffering started and no buffering-end event arrived within 40
                // seconds; the stream keeps playing under the prompt.
                case WHAT_BUFFERING_TIME_OUT:
                    promptError(R.string.live_may_pause_prompt);
                    break;
            }

        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Precondition: the fragment's arguments must hold a LiveVideoInfo under
        // "live_video_info"; getArguments() is null when none were set, and that throws here.
        info = (LiveVideoInfo) getArguments().getSerializable("live_video_info");

        App.Logger.e(TAG, "URL=" + info.getBaseUrl() + File.separator + info.getPublishName());

        // init must bind the views before setup's listeners and start() use them, and the
        // listeners are attached before playback begins.
        init();

        setup();

        start();

    }

    /**
     * 初始化UI
     */
    private void init() {

        findViewById(R.id.tv_back).setOnClickListener(this);

        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(info.getTitle());

        ivLiveIcon = (ImageView) findViewById(R.id.iv_live_icon);

        // Square thumbnail as wide as the screen, e.g. 720 by 720 on a 720-pixel-wide screen,
        // centred until the first frame is prepared.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(App.getScreenWidth(), App.getScreenWidth());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ivLiveIcon.setLayoutParams(lp);

        // The same drawable is passed for both fallback image arguments.
        LoadImageUtil.loadImage(getContext(), info.getThumbImageUrl(),
                R.drawable.icon_create_group, R.drawable.icon_create_group, ivLiveIcon, false, false);

        llPromptView = (LinearLayout) findViewById(R.id.ll_prompt_view);

        tvErrorPrompt = (TextView) findViewById(R.id.tv_error_prompt);

        findViewById(R.id.tv_error_operate_button).setOnClickListener(this);

        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();

    }

    /**
     * 配置播放器属性
     */
    private void setup() {

        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Native profiling starts only after the libraries above are loaded.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // The path is built from info's base URL and publish name.
        videoView.setVideoPath(info.getBaseUrl() + File.separator + info.getPublishName());

        // prepared be played -> hide loading view, show video view
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {

                // Once prepared, the spinner, the thumbnail and any stale prompt are removed.
                getWaitView().hide();

                ivLiveIcon.setVisibility(View.GONE);

                llPromptView.setVisibility(View.GONE);
                // 取消连接超时
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
                // occurError only ever becomes true, in onError, so after an error the finished
                // dialog is skipped; the dialog's OK callback takes no action.
                if (!occurError) {
                    new PromptOk(getActivity()) {
                        @Override
                        protected void onOk() {

                        }
                    }.show(R.string.prompt, R.string.live_finished);
                }
            }
        });

        // 当播放器出错时，显示错误提示。
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Set first so that a later completion event does not show the finished dialog
                // over the error.
                occurError = true;
                // Removing the connect timer keeps the timeout prompt from overwriting this error
                // text 30 seconds later.
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                getWaitView().hide();
                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                switch (what) {
                    case -10000:
                        // Only this error code checks the network; when it is down a dialog is
                        // shown instead of the inline prompt.
                        if (!NetworkDetector.isNetworkAvailable(getActivity())) {
                            new PromptOk(getActivity()) {
                                @Override
                                protected void onOk() {

                                }
                            }.show(R.string.prompt, R.string.netwrok_interrupted);
                        } else {
                            promptError(R.string.live_play_error);
                        }
                        break;
                    case 1:
                        promptError(R.string.live_play_error);
                        break;
                    case 100:
                        promptError(R.string.connect_server_failed);
                        break;
                    // 连接错误
                    case -1004:
                        promptError(R.string.connect_server_failed);
                        break;

                    case -110:
                        promptError(R.string.connect_server_out_time);
                        break;

                    case -1007:
                        promptError(R.string.live_play_error);
                        break;

                    case -1010:
                        promptError(R.string.live_play_error);
                        break;
                    // 未直播
                    case 200:
                        // The not-started case continues into default, which only breaks.
                        promptError(R.string.live_not_start);
                    default:
                        break;
                }
                return false;
            }
        });

        //设置缓冲监听事件
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                switch (what) {
                    // Every buffering start posts its own 40-second message, and the buffering-end
                    // removal clears all of them.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //接收到开始缓冲的时候，开始加载
                        getWaitView().show();
                        // 过段时间仍处于监听状态，则机构可能已经暂停直播
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 40000);
                        break;

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        //接收到缓冲结束的时候，开始播放视频
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        getWaitView().hide();
                        break;
                }
                return false;
            }
        });
    }

    private void start() {
        videoView.start();
        // The wait view stays shown until onPrepared, onError or the timer posted next hides it.
        getWaitView().show();
        llPromptView.setVisibility(View.GONE);
        // 30秒内不能连接服务器，即连接超时
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000);
    }

    private void stop() {
        // Timers are removed before playback stops so no message fires after the fragment is
        // destroyed; an exception from stopPlayback is only logged, so super.onDestroy() still
        // runs.
        try {
            handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
            videoView.stopPlayback();
        } catch (Exception e) {
            App.Logger.e(TAG, "", e);
        }
    }

    /**
     * 提示错误，显示可以返回的提示框。
     *
     * @param msg 错误提示内容
     */
    private void promptError(String msg) {
        // Both overloads hide the wait view and show the prompt panel, taking either literal text
        // or a string resource id; playback is left running.
        getWaitView().hide();
        llPromptView.setVisibility(View.VISIBLE);
        tvErrorPrompt.setText(msg);
    }

    /**
     * 提示错误，显示可以返回的提示框。
     *
     * @param msgId 错误提示内容的资源ID
     */
    private void promptError(int msgId) {
        getWaitView().hide();
        llPromptView.setVisibility(View.VISIBLE);
        tvErrorPrompt.setText(msgId);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume repeats the start() made in onActivityCreated; later resumes restart
        // the view paused in onPause.
        videoView.resume();
        videoView.start();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause and resumed in onResume.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels both pending timers and stops the player.
        stop();
        super.onDestroy();
    }

    /**
     * Supplies the layout resource the fragment's views come from; init() looks up its views by id
     * in it.
     */
    @Override
    protected int getContentViewID() {
        return R.layout.fragment_live_video_play;
    }

}
