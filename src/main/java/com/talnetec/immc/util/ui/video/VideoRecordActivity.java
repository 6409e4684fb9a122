/*
 * Records a clip of up to 60 seconds through VideoRecordingManager, shows its thumbnail, and
 * returns it to the caller as a VideoInFolder result. onCreate checks network, camera and
 * microphone before calling init, and isCameraOk then gates every lifecycle call into the
 * recording manager. The start/stop button alternates between startRecording and stopRecording.
 * startRecording builds time-stamped paths in static fields and starts a one-second countdown.
 * stopRecording creates a thumbnail in a background task. Cancel deletes the clip and restores the
 * recording controls, while OK saves the thumbnail as a JPEG and finishes with RESULT_OK.
 */
package com.talnetec.immc.util.ui.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.livestream.LiveStreamEnv;
import cn.ixvaren.livestream.util.CameraHelper;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class VideoRecordActivity extends BaseActivity {
    // Created in init and stays null whenever onCreate returns before init.
    private VideoRecordingManager recordingManager;

    // True only after the network, camera and mic checks all pass, just before init runs.
    private boolean isCameraOk;

    // Static; videoPath is cleared in onCreate so a later instance does not see the previous
    // clip's path.
    private static File videoDir;
    private static File thumbImageDir;

    // Path of the current clip; null means no clip exists, which decides what the cancel button
    // does.
    private static String videoPath = null;
    private static String videoName = null;
    private static String thumbImagePath = null;
    private static String thumbImageName = null;

    // Thumbnail produced by stopRecording; onClickOk writes it to thumbImagePath.
    private Bitmap thumbBitmap;

    private ImageView ivPlay;
    private ImageView ivCancel;
    private ImageView ivOk;
    private ImageView ivReversecamera;
    private ImageView ivVideoPreviewImage;
    private ImageView ivStartOrStop;

    private TextView tvRecordTime;
    private LinearLayout llCameraControlView;
    private Timer timer;
    // Seconds left in the countdown: startTimer resets it to 60 and each tick of recordTimeHandler
    // decrements it.
    private int recordTiem;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        videoPath = null;

        // Unavailable storage calls finish, but the network, camera and mic checks below still
        // run.
        if (!DeviceUtil.checkExternalStorageAvailable()) {
            App.Logger.t(this, R.string.no_external_storage_available);
            finish();
        }

        // Checks run in the order network, camera, microphone; the first failure shows a prompt
        // whose OK closes the screen, and init is skipped.
        LiveStreamEnv env = LiveStreamEnv.checkEnvironment(this);
        if (!env.isNetworkAvailable()) {
            // 先显示提示，点击确定后直接退出
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, R.string.network_not_available);
            return;
        } else if (!env.isCameraAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, R.string.camera_not_available);

            return;
        } else {
            isCameraOk = true;
        }

        // isCameraOk is already true here, so it is cleared before returning without init;
        // otherwise onResume, onPause and onDestroy would use a null recordingManager.
        if (!env.isMicAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.prompt, R.string.mic_not_available);
            isCameraOk = false;
            return;
        }

        // Reached only when every environment check passed.
        init();
    }

    private void init() {
        // These static directories are read by prepareRecordVideoPathAndName, so init must run
        // before any recording starts.
        videoDir = StorageUtil.getMediaCacheDir();
        thumbImageDir = StorageUtil.getChildDirOfPicCache("media_thumb_pic");

        SurfaceView videoView = (SurfaceView) findViewById(R.id.video_view);
        // The manager owns the camera and the SurfaceView preview; genVideoSize and switchCamera
        // both go through it.
        recordingManager = new VideoRecordingManager(videoView, this);

        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        ivOk = (ImageView) findViewById(R.id.iv_ok);
        ivReversecamera = (ImageView) findViewById(R.id.iv_reverse_camera);
        ivVideoPreviewImage = (ImageView) findViewById(R.id.iv_video_preview_image);
        ivStartOrStop = (ImageView) findViewById(R.id.iv_start_or_stop);
        llCameraControlView = (LinearLayout) findViewById(R.id.ll_camera_control);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);

        // 有前后摄像头时
        if (recordingManager.getCameraManager().hasMultipleCameras()) {
            ivReversecamera.setOnClickListener(this);
        } else {
            // 没有前后摄像头时
            ivReversecamera.setVisibility(View.GONE);
        }

        // Every button routes to this activity's onClick, which dispatches on the view id.
        ivPlay.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivOk.setOnClickListener(this);

        ivStartOrStop.setOnClickListener(this);
    }

    // Walks the supported sizes in list order and keeps the last one before the first entry whose
    // width exceeds the screen height or whose height exceeds the screen width. For a 720x1280
    // screen and the sizes 640x480, 1280x720, 1920x1080, it returns 1280x720. It returns null when
    // the list is null or its first entry is already too large.
    private CameraHelper.MySize genVideoSize() {
        List<CameraHelper.MySize> supportVideoSizes =
                CameraHelper.getCameraSupportedVideoSizes(recordingManager.getCameraManager().getCamera());

        if (supportVideoSizes != null) {
            CameraHelper.MySize maxVideoSize = null;
            for (CameraHelper.MySize s : supportVideoSizes) {
                // 超出屏幕尺寸时停止
                if (s.getWidth() > App.getScreenHeight()
                        || s.getHeight() > App.getScreenWidth()) {
                    // Stops at the first oversized entry, so later entries are never examined.
                    break;
                }

                maxVideoSize = s;
            }

            return maxVideoSize;
        }

        return null;
    }

    // Formats seconds as zero-padded mm:ss; for example, 75 gives min 1 and sec 15, so "01:15".
    private String genTimeString(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;

        StringBuilder b = new StringBuilder()
                .append((min >= 10 ? "" : "0")).append(min)
                .append(":")
                .append((sec >= 10 ? "" : "0")).append(sec);
        return b.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_start_or_stop:
                // One button toggles both ways, using the manager's recording state to pick the
                // action.
                if (recordingManager.isRecording()) {
                    stopRecording();
                } else {
                    startRecording();
                }

                break;
            case R.id.iv_play:
                Intent i = new Intent(this, PlayVideoActivity.class);
                // Hands the recorded clip's local file path to the player as its "url" extra.
                i.putExtra("url", videoPath);
                startActivity(i);
                break;
            case R.id.iv_reverse_camera:
                switchCamera();
                break;
            case R.id.iv_cancel:
                // A non-null path means a clip exists, so cancel discards it and restores the
                // pre-recording controls; otherwise cancel leaves the screen.
                if (videoPath != null) {
                    //删除拍摄的文件，重新拍摄
                    new File(videoPath).delete();
                    ivOk.setVisibility(View.GONE);
                    llCameraControlView.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.GONE);
                    ivVideoPreviewImage.setVisibility(View.GONE);
                    ivStartOrStop.setVisibility(View.VISIBLE);
                    // Clearing the path makes the next cancel take the finish branch.
                    videoPath = null;
                } else {
                    //没拍视频，就直接销毁当前界面
                    finish();
                }
                break;
            case R.id.iv_ok:
                onClickOk();
                break;
            default:
                break;
        }
    }

    // Builds a VideoInFolder for the last clip while the loading view is shown, saves the
    // thumbnail, and hands the result back to the caller. It relies on videoPath, videoName and
    // thumbImagePath from the last startRecording.
    private void onClickOk() {

        new EasyLocalTask<Void, VideoInFolder>() {

            @Override
            protected void onPreExecute() {
                getSimpleLoadingView().show();
            }

            @Override
            protected VideoInFolder doInBackground(Void... params) {
                // 通知系统扫描
                SelectImageUtil.notifySystemScanOneFile(VideoRecordActivity.this, new File(videoPath));
                // Duration is the countdown start minus the value left when recording stopped,
                // times 1000 for milliseconds, e.g. 45 left gives 15000.
                VideoInFolder video = new VideoInFolder(0, videoPath, (60 - recordTiem) * 1000, videoName);

                // 保存预览图到本地
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                // Declared outside the try so the finally block can close it.
                FileOutputStream stream = null;
                try {
                    // thumbBitmap is set only once the thumbnail task in stopRecording finishes;
                    // the stream is closed in the finally block.
                    if (thumbBitmap != null) {
                        stream = new FileOutputStream(thumbImagePath);
                        // JPEG at quality 100, the highest setting.
                        thumbBitmap.compress(format, 100, stream);
                        video.setThumbImagePath(thumbImagePath);
                    }
                } catch (FileNotFoundException e) {
                    App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION",
                            "将图片存放到本地缓存中出现异常", e);
                } catch (IllegalStateException e) {
                    App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION",
                            "将图片存放到本地缓存中出现异常", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION",
                                    "将图片存放到本地缓存中出现异常", e);
                        }
                    }
                }

                return video;
            }

            @Override
            protected void onPostExecute(VideoInFolder result) {
                getSimpleLoadingView().hide();
                // 关闭选择界面，告诉调用者选了哪个文件
                Intent i = new Intent();
                i.putExtra("video_in_folder", result);
                setResult(RESULT_OK, i);
                finish();
            }

        }.execute();
    }

    // Ends capture and the countdown, then switches to the review state: cancel and OK shown,
    // start/stop hidden and deselected. It then builds a thumbnail in the background. It is called
    // by the button, by onPause and by the countdown reaching zero.
    private void stopRecording() {
        recordingManager.stopRecording();
        // Also drops queued ticks, so no tick already in the queue can call stopRecording again.
        stopTimer();

        tvRecordTime.setVisibility(View.GONE);
        ivCancel.setVisibility(View.VISIBLE);
        ivOk.setVisibility(View.VISIBLE);
        ivStartOrStop.setVisibility(View.VISIBLE);
        ivStartOrStop.setSelected(false);
        ivStartOrStop.setVisibility(View.GONE);

        new EasyLocalTask<Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSimpleLoadingView().show();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // createVideoThumbnail can return null, in which case onClickOk saves no
                // thumbnail.
                return ThumbnailUtils.createVideoThumbnail(videoPath, Images.Thumbnails.MICRO_KIND);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // Kept for onClickOk, which writes it to disk.
                thumbBitmap = result;
                getSimpleLoadingView().hide();
                ivVideoPreviewImage.setImageBitmap(thumbBitmap);
                ivVideoPreviewImage.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.VISIBLE);
            }

        }.execute();
    }

    private void startRecording() {
        // Paths are built first because the manager records into videoPath.
        prepareRecordVideoPathAndName();
        recordingManager.startRecording(videoPath,
                genVideoSize());

        tvRecordTime.setVisibility(View.VISIBLE);
        llCameraControlView.setVisibility(View.GONE);
        ivCancel.setVisibility(View.GONE);
        ivOk.setVisibility(View.GONE);
        ivStartOrStop.setSelected(true);
        ivStartOrStop.setVisibility(View.VISIBLE);

        // Starts the 60-second countdown that ends the recording on its own.
        startTimer();
    }

    private void switchCamera() {
        recordingManager.switchCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview restarts on each resume, but only when init created the manager.
        if (isCameraOk) {
            recordingManager.startCameraPreview();
        }
    }

    @Override
    protected void onPause() {
        if (isCameraOk) {
            // Leaving the screen ends a recording in progress, its countdown included.
            if (recordingManager.isRecording()) {
                // Goes through stopRecording so the timer stops and a thumbnail is still produced
                // before the preview closes.
                stopRecording();
            }
            recordingManager.stopCameraPreview();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is null until the first recording; cancelling an already cancelled Timer has
        // no effect, so stopping it again here is harmless.
        if (timer != null) {
            stopTimer();
        }
        if (isCameraOk) {
            // Runs only when init created the manager.
            recordingManager.dispose();
        }
        super.onDestroy();
    }

    // Resets the countdown and schedules a tick every 1000 ms starting at once, so the first
    // display is "00:59". The TimerTask runs on the Timer's own thread and only posts message 1,
    // leaving view updates to recordTimeHandler.
    private void startTimer() {
        recordTiem = 60;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                recordTimeHandler.sendEmptyMessage(1);
            }

        }, 0, 1000);
    }

    private void stopTimer() {
        timer.cancel();
        recordTimeHandler.removeMessages(1);
    }

    // Created in a field initializer, so it is bound to the thread that constructs the activity
    // and handles ticks there, where views may be touched. Each tick decrements recordTiem before
    // showing it; from 10 down the text turns red. At zero it stops recording, so the 60th tick
    // shows "00:00" and ends the clip.
    private Handler recordTimeHandler = new Handler() {
        public void handleMessage(Message msg) {

            tvRecordTime.setText(genTimeString(--recordTiem));

            if (recordTiem <= 10) {
                tvRecordTime.setTextColor(Color.RED);
                //倒计时到0时
                if (recordTiem == 0) {
                    stopRecording();
                }
            } else {
                tvRecordTime.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * 准备拍摄视频的路径 和 名称
     */
    private void prepareRecordVideoPathAndName() {
        // Names come from a minute-resolution timestamp, and the clip and its thumbnail share the
        // same stem. Recordings started within the same minute therefore get the same paths.
        SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH:mm");
        long now = System.currentTimeMillis();
        String nowStr = s.format(now);
        videoName = nowStr + ".mp4";
        thumbImageName = nowStr + ".jpg";

        // Both paths depend on the static directories set in init.
        videoPath = videoDir.getAbsolutePath() + File.separator + videoName;
        thumbImagePath = thumbImageDir.getAbsolutePath() + File.separator + thumbImageName;
    }
}
