/*
 * Network, camera and microphone are checked first. If they pass, the stream manager is configured
 * once, preferring the front camera. The begin and retry buttons start capture and publishing and
 * arm a 40 second timeout. Stream callbacks are turned into handler messages whose what is the
 * RtmpStatus code, so UI updates run on the main thread. The first Ready status marks the live as
 * started, tells the server, launches the heartbeat thread and starts the one-second record clock.
 * onPause stops capture, onResume restarts it only once living, and onDestroy stops the heartbeat,
 * timers and manager.
 */
package com.talnetec.immc.ui.home.app.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;
import cn.ixvaren.livestream.LiveStreamEnv;
import cn.ixvaren.livestream.LiveStreamListener;
import cn.ixvaren.livestream.LiveStreamManagerCust;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStatus;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.TempLiveBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;
import com.talnetec.immc.widget.video.LiveRoomPromptView;

/**
 * 临时直播的录制：摄像头画面推到这场直播的推流地址（base_url/publish_name），
 * 推流就绪后告诉服务器开始并定时心跳；离开时暂停，点结束则结束这场直播。
 */
public class LiveVideoRecordActivity extends BaseActivity {
    /**
     * Tag for heartbeat error logs.
     */
    private static final String TAG = "临时直播录制";
    /**
     * These ids share the handler with RtmpStatus codes, so they must not equal any of them.
     */
    private static final int WHAT_UPDATE_RECORD_TIME = 98120;
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    /**
     * Armed by start(); any Ready or disconnect status removes it before it fires.
     */
    private static final int CONNECT_TIME_OUT_TIME = 40 * 1000;
    public static final int HEARTBEAT_DELAY = 30 * 1000;

    private LiveVideoInfo info;
    private TextView tvHeaderCenter;
    private SurfaceView surfaceView;
    private LiveRoomPromptView promptView;
    private LiveStreamEnv env;
    private LiveStreamManagerCust liveStreamManager;
    private boolean isLiveStreamManagerInited;
    private boolean isCameraOk;
    /**
     * True while a connecting or publishing status is pending. The clock does not count during
     * that time.
     */
    private boolean isConnecting;
    /**
     * Set on the first Ready and never cleared, so liveStart and heartbeat run at most once per
     * activity.
     */
    private boolean isLiving;
    private int recordedTime;
    /**
     * volatile because the heartbeat thread reads it while onDestroy writes it on the main thread.
     */
    private volatile boolean needHeartbeat = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -1 means no error. Only the three disconnect statuses below set a message.
            int msgStrId = -1;
            if (msg.what == WHAT_CONNECT_TIME_OUT) {
                promptView.showForError(R.string.connect_server_out_time);
            } else if (msg.what == WHAT_UPDATE_RECORD_TIME) {
                // The tick keeps rescheduling while connecting but counts only when connected. For
                // example, 10 s live, 5 s reconnecting and 3 s live again shows 13 seconds.
                if (!isConnecting) {
                    tvHeaderCenter.setText(StringUtil.genTimeString(++recordedTime));
                }
                // Reschedules itself every second; only onDestroy removes it.
                handler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD_TIME, 1000);
            } else if (msg.what == RtmpStatus.Connecting.code || msg.what == RtmpStatus.Connecting_Waiting.code
                    || msg.what == RtmpStatus.Publishing.code || msg.what == RtmpStatus.Publishing_Waiting.code) {
                isConnecting = true;
                promptView.showForBuffering();
            } else if (msg.what == RtmpStatus.Ready.code) {
                // A Ready after a reconnect only clears the timeout and prompt, because isLiving
                // is already true.
                isConnecting = false;
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                promptView.hide();
                if (!isLiving) {
                    isLiving = true;
                    liveStart();
                    heartbeat();
                    App.Logger.t(LiveVideoRecordActivity.this, R.string.live_started);
                    handler.sendEmptyMessage(WHAT_UPDATE_RECORD_TIME);
                }
            } else if (msg.what == RtmpStatus.Disconnected_Failed.code) {
                msgStrId = R.string.can_not_connect_server;
            } else if (msg.what == RtmpStatus.Disconnected_Timeout.code) {
                msgStrId = R.string.connect_server_out_time;
            } else if (msg.what == RtmpStatus.Disconnected_Interrupted.code) {
                msgStrId = R.string.netwrok_interrupted;
            }
            // Removing the timeout stops a later timeout from replacing this error.
            if (msgStrId > 0) {
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                promptView.showForError(msgStrId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_record);
        // The activity needs this extra: info is read without a null check here and in every
        // server call.
        info = (LiveVideoInfo) getIntent().getSerializableExtra("live_video_info");

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_finish_live).setOnClickListener(this);
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(info.getTitle());
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
        promptView.setBeginBtnText(R.string.begin_live);
        promptView.showForBegin();
        promptView.setCallBack(new LiveRoomPromptView.LiveRoomPromptViewCallBack() {
            @Override
            public void onClickRetry() {
                start();
            }

            @Override
            public void onClickBegin() {
                start();
            }

            @Override
            public void onClickBack() {
                doBack();
            }
        });

        // When the check fails, the manager is never created, start() does nothing, and the
        // dialog's OK closes the screen.
        if (checkDeviceStatus()) {
            initLiveStreamManager();
        }
    }

    /**
     * Re-reads the environment on every call and reports only the first failure, checked in order:
     * network, camera, microphone.
     */
    private boolean checkDeviceStatus() {
        env = LiveStreamEnv.checkEnvironment(this);
        int msgId = 0;
        if (!env.isNetworkAvailable()) {
            msgId = R.string.network_not_available;
        } else if (!env.isCameraAvailable()) {
            msgId = R.string.camera_not_available;
        } else if (!env.isMicAvailable()) {
            msgId = R.string.mic_not_available;
        }
        if (msgId != 0) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, msgId);
            return false;
        }
        isCameraOk = true;
        return true;
    }

    private void initLiveStreamManager() {
        // The guard keeps repeated calls from replacing a live manager.
        if (!isLiveStreamManagerInited) {
            liveStreamManager = new LiveStreamManagerCust();
            liveStreamManager.setLiveStreamListener(new LiveStreamListener() {
                @Override
                public void onLiveStreamConnecting(RtmpStatus status, int times) {
                    // Status code becomes the message what and the attempt count becomes arg1,
                    // which the handler branches on.
                    handler.sendMessage(Message.obtain(handler, status.code, times, 0));
                }

                @Override
                public void onLiveStreamStart() {
                    handler.sendEmptyMessage(RtmpStatus.Ready.code);
                }

                @Override
                public void onLiveStreamStop(RtmpStatus status) {
                    handler.sendEmptyMessage(status.code);
                }
            });
            // Uses the front camera when present, otherwise the back camera.
            int cameraId = env.isFrontCameraAvailable() ? env.getFrontCameraId() : env.getBackCameraId();
            // The rotation is taken here once; start() and onResume apply the current rotation
            // again before capture.
            liveStreamManager.init(surfaceView, cameraId, getWindowManager().getDefaultDisplay().getRotation());

            RtmpConfig config = new RtmpConfig();
            config.setRtmpUrl(info.getBaseUrl());
            config.setPublishName(info.getPublishName());
            config.setStreamMode(RtmpConfig.StreamMode.Append);
            config.setMaxConnectTimes(3);
            config.setReconnectDelay(3000L);
            config.setAutoReconnect(true);
            config.setUseVirtualConnection(false);
            liveStreamManager.setConfig(config);
            isLiveStreamManagerInited = true;
        }
    }

    /**
     * Runs only with an initialised manager and rechecks the device each time, since the network
     * may have dropped. Every call arms another timeout, and Ready or an error removes all of
     * them.
     */
    private void start() {
        if (isLiveStreamManagerInited && checkDeviceStatus()) {
            promptView.showForBuffering();
            liveStreamManager.getVideoController().rotateCamera(getWindowManager().getDefaultDisplay().getRotation());
            liveStreamManager.getCapturerController().startCapture();
            liveStreamManager.start();
            handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, CONNECT_TIME_OUT_TIME);
        }
    }

    /**
     * Server call on a BizDataAsyncTask. On success nothing is done, so the stream goes on
     * regardless.
     */
    private void liveStart() {
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TempLiveBiz.start(info.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
            }
        }.execute();
    }

    private void livePause() {
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TempLiveBiz.pause(info.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
            }
        }.execute();
    }

    /**
     * The activity closes only after the server accepts finish; otherwise it stays open.
     */
    private void liveFinish() {
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TempLiveBiz.finish(info.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                finish();
            }
        }.execute();
    }

    /**
     * The first heartbeat is sent 30 s after start. The flag is checked again after each sleep, so
     * a destroy during the sleep skips the call. Any exception is logged and the loop keeps going.
     */
    private void heartbeat() {
        new Thread() {
            @Override
            public void run() {
                while (needHeartbeat) {
                    try {
                        Thread.sleep(HEARTBEAT_DELAY);
                        if (needHeartbeat) {
                            TempLiveBiz.heartbeat(info.getId());
                        }
                    } catch (Exception e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first Ready nothing is resumed here; capture is started by start() instead.
        if (isCameraOk && isLiving) {
            liveStreamManager.getVideoController().rotateCamera(getWindowManager().getDefaultDisplay().getRotation());
            liveStreamManager.getCapturerController().startCapture();
            liveStreamManager.resume();
        }
    }

    @Override
    protected void onPause() {
        // Runs whenever a manager exists, even before going live.
        if (isLiveStreamManagerInited) {
            liveStreamManager.getCapturerController().stopCapture();
            liveStreamManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag first ends the heartbeat loop after its current sleep. Removing the
        // clock and timeout messages stops them from reaching views after destroy.
        needHeartbeat = false;
        handler.removeMessages(WHAT_UPDATE_RECORD_TIME);
        handler.removeMessages(WHAT_CONNECT_TIME_OUT);
        if (isLiveStreamManagerInited) {
            liveStreamManager.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Leaving while live asks for confirmation and then pauses the live on the server rather than
     * finishing it. Before going live it just closes.
     */
    private void doBack() {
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
            // Finishing needs confirmation, and liveFinish closes the screen only once the server
            // call succeeds.
            case R.id.tv_finish_live:
                new PromptOkCancel(this) {
                    @Override
                    protected void onOk() {
                        liveFinish();
                    }
                }.show(R.string.prompt, R.string.confirm_finish_live);
                break;
        }
    }
}
