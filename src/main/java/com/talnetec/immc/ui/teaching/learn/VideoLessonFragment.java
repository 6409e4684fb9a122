/*
 * Plays a lesson's video from its browse URL in an IjkVideoView and reports loading, buffering and
 * error states through a LiveRoomPromptView. Once the lesson data is ready, setup wires the media
 * controller and the player listeners. Then start begins playback and arms a 30-second connect
 * timeout on the shared handler. Player callbacks cancel the pending timeouts and pick a prompt
 * message, and a 40-second buffering timeout runs between the two buffering info codes. The
 * fragment lifecycle pauses and resumes playback, and finally stops it after clearing both
 * timeouts.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.widget.video.LiveRoomPromptView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

public class VideoLessonFragment extends BaseLearnLessonFragment {
    private static final String TAG = "播放视频";
    private IjkVideoView videoView;
    private AndroidMediaController controller;
    private LiveRoomPromptView promptView;
    private boolean occurError;
    private boolean videoViewPrepared;

    /**
     * Codes for the two delayed timeout messages. Each is posted on handler and cancelled with
     * removeMessages, which drops every pending message with that code.
     */
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    private static final int WHAT_BUFFERING_TIME_OUT = 1231;

    /**
     * Bound to the looper of the thread that constructs the fragment. Both timeout codes show the
     * same connect-timeout text, replacing whatever the prompt view currently shows.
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
    protected int getContentViewID() {
        return R.layout.fragment_video_lesson;
    }

    @Override
    protected LoadingView getPromptView() {
        return (LoadingView) findViewById(R.id.nf_prompt_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViewAndData() {
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();
        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
    }

    @Override
    protected void onPostPrepareLessonData() {
        // setup must run before start, because it gives the view its path and listeners; start
        // then begins playback and the connect timeout.
        setup();
        start();
    }

    private void setup() {
        // Created here rather than in initViewAndData, so controller stays null until the lesson
        // data is ready; onPause checks for that.
        controller = new AndroidMediaController(getActivity(), false, false, false);
        controller.setCallback(controllerCallback);
        // The native libraries are loaded before the view is given a path to play.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setMediaController(controller);
        final String videoUrl = lesson.getBrowseUrl();
        App.Logger.e(TAG, "URL=" + videoUrl);
        videoView.setVideoPath(videoUrl);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Preparation ends the connect wait: the loading prompt is hidden and the
                // 30-second timeout is cancelled so it cannot fire later.
                promptView.hide();
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                videoViewPrepared = true;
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
                // Cancelling the connect timeout here keeps it from later overwriting the error
                // prompt chosen below.
                occurError = true;
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                // Each listed code maps to one prompt string. Any other code is only logged and
                // leaves the prompt view as it was.
                switch (what) {
                    case -10000:
                        // 有网络时视为视频不存在，否则提示网络中断
                        final int errorMsgId = NetworkDetector.isNetworkAvailable(App.getAppContext()) ? R.string.video_not_exist : R.string.netwrok_interrupted;
                        // For this code a dialog is shown first, and the same message moves into
                        // the prompt view only when the user presses OK.
                        new PromptOk(getActivity()) {
                            @Override
                            protected void onOk() {
                                promptView.showForError(errorMsgId);
                            }
                        }.show(R.string.prompt, errorMsgId);
                        break;
                    case -1010:
                    case -1007:
                        promptError(R.string.live_play_error);
                        break;
                    case -1004:
                        promptError(R.string.connect_server_failed);
                        break;
                    case -110:
                        promptError(R.string.connect_server_out_time);
                        break;
                    case 1:
                        promptError(R.string.live_play_error);
                        break;
                    case 100:
                        promptError(R.string.connect_server_failed);
                        break;
                    case 200:
                        promptError(R.string.live_not_start);
                        break;
                }
                return false;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                switch (what) {
                    // 开始缓冲
                    case 701:
                        // Every buffering start posts another 40-second timeout. If buffering ends
                        // first, the matching code removes all of them at once.
                        promptView.showForBuffering();
                        handler.sendEmptyMessageDelayed(
                                WHAT_BUFFERING_TIME_OUT, 40000);
                        break;
                    // 缓冲结束
                    case 702:
                        promptView.hide();
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The connect timeout starts together with playback and is cancelled only in onPrepared,
     * onError or stop().
     */
    private void start() {
        // The loading prompt and the timeout follow the start call. If neither a prepared nor an
        // error callback arrives within 30000 ms, the handler shows the connect-timeout error.
        videoView.start();
        promptView.showForLoading();
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000);
    }

    private void stop() {
        // Both timeouts are cleared before playback stops. Any exception is logged, so onDestroy
        // still reaches super.onDestroy.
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

    /**
     * Every callback is empty, so controller events such as play, pause, seeking or expand are
     * received and ignored.
     */
    private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {
        @Override
        public void onHidden() {
        }

        @Override
        public void onShowen() {

        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStartTrackingTouch() {

        }

        @Override
        public void onProgressChanged(long progress) {

        }

        @Override
        public void onStopTrackingTouch(long progress) {

        }

        @Override
        public void onExpandOrCollapse(boolean expand) {

        }

        @Override
        public void onShowOrHideDanmaku(boolean show) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resumes and restarts the view on each return to the foreground; the first start of
        // playback happens in onPostPrepareLessonData instead.
        videoView.resume();
        videoView.start();
    }

    @Override
    public void onPause() {
        // Hides the prompt and the controller while paused; the null check covers a pause before
        // setup has created the controller.
        promptView.hide();
        videoView.pause();
        if (controller != null) {
            controller.hide();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
