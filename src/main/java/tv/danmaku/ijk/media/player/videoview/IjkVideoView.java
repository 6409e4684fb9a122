/*
 * Plays a media address on a full-size SurfaceView child through an IjkMediaPlayer, keeping two
 * states: mCurrentState is what the player is now, and mTargetState is what callers asked for.
 * setVideoURI only posts mOpenVideo. openVideo then builds a fresh player, wires the four internal
 * listeners and prepares it asynchronously, while the surface callbacks attach or detach the
 * display as the surface comes and goes. The internal listeners update both states, hide the
 * controller on completion or error, and then forward to the caller's listeners. Calls from the
 * MediaController reach the player only when isInPlaybackState holds; before that, start and
 * seekTo are recorded and replayed in onPrepared.
 */
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.MediaController;

/**
 * Shows a video (a file, http or rtmp address) through an {@link IjkMediaPlayer}, with the same
 * states as android.widget.VideoView: the player is opened as soon as a path is set, and start()
 * before it is prepared plays it once it is.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as not ready, so only PREPARED, PLAYING,
     * PAUSED and PLAYBACK_COMPLETED let calls reach the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    /**
     * What the player is now. openVideo, the internal listeners, start, pause and release set it.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * What callers want. start and pause set it even before the player is ready, and onPrepared
     * starts playback when it is STATE_PLAYING.
     */
    private int mTargetState = STATE_IDLE;
    private IMediaPlayer mMediaPlayer;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. openVideo uses it if the surface
     * already exists; otherwise surfaceCreated attaches it later.
     */
    private SurfaceHolder mSurfaceHolder;
    private MediaController mMediaController;
    /**
     * Position in ms asked for before the player was ready. The seekTo call in onPrepared applies
     * it and clears it, and a new URI resets it to 0.
     */
    private long mSeekWhenPrepared;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    /**
     * The surface can be created and destroyed after the player exists, so the holder is tracked
     * in the callbacks rather than taken once.
     */
    private void initVideoView() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                // A player opened before the surface existed gets its display here.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                // Clears the display so the player is not left holding the destroyed surface; the
                // player and both states are kept.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        // The surface fills the frame; setAnchorView later adds the controller on top of it, at
        // the bottom.
        addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        // A null path clears mUri, so the posted openVideo returns without opening anything.
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    /**
     * The player is opened on the next pass of the main loop, as VideoView waits for its surface,
     * so that listeners set right after this call hear of its errors.
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A pending seek belonged to the previous media, so it is dropped.
        mSeekWhenPrepared = 0;
        // Only one open is ever queued. Two calls before the main loop runs open once, with the
        // latest URI.
        removeCallbacks(mOpenVideo);
        // Lets resume see that an open is already queued, so it does not open a second player.
        mOpenPending = true;
        post(mOpenVideo);
        requestLayout();
        invalidate();
    }

    private boolean mOpenPending;

    private final Runnable mOpenVideo = new Runnable() {
        @Override
        public void run() {
            openVideo();
        }
    };

    private void openVideo() {
        // Cleared first, so resume can try again if this attempt fails.
        mOpenPending = false;
        if (mUri == null) {
            return;
        }
        // Drops any old player but keeps mTargetState, so a start() made before this open still
        // takes effect once the new player is prepared.
        release(false);
        try {
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setDataSource(mUri.toString());
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; mPreparedListener moves the state to PREPARED later.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            // Binds the controller to this view again each time a player is opened.
            attachMediaController();
        } catch (Exception ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setMediaController(MediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        // Attaching here also covers a controller set after the video was opened.
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            // The controller drives this view through MediaPlayerControl and adds itself at the
            // bottom of this frame.
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set first, so the seek and start below pass isInPlaybackState.
            mCurrentState = STATE_PREPARED;
            // The caller's listener runs after the state is PREPARED but before the pending seek
            // and start.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // Example: seekTo(30000) made while preparing stored 30000; here it is sent to the
            // player and cleared.
            if (mSeekWhenPrepared != 0) {
                seekTo((int) mSeekWhenPrepared);
            }
            // Plays only if start() was called before preparing finished and no pause() came after
            // it.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // start() still works afterwards, because COMPLETED counts as a playback state.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            // With both states in ERROR, start, seekTo and the position calls stop reaching the
            // player until resume reopens it.
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mp, what, extra);
            }
            // Always true; the caller's own return value is not used.
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            // Always true, whatever the caller's listener returns.
            return true;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Null before the first open and after stopPlayback.
     */
    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // Reset comes before release. The only caller shown, openVideo, passes false so that a
            // wanted start survives reopening.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public void stopPlayback() {
        // Also cancels a queued open, so a setVideoURI made just before this call does not start a
        // player afterwards.
        removeCallbacks(mOpenVideo);
        mOpenPending = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN toggles the bar, and only once the video is prepared. Every touch is
        // consumed, so views behind this one get none.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    public void start() {
        // Before the player is ready, only the target is recorded, and onPrepared calls start
        // again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // If the player is not ready, only the target changes, which stops onPrepared from
        // starting playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /** Opens the video again if the player was let go (after stopPlayback or an error). */
    public void resume() {
        // Reopens only when there is no player or it failed, a URI is set, and no open is queued.
        // After an error the target stays ERROR, so the reopened player is prepared but not
        // started until start() is called.
        if ((mMediaPlayer == null || mCurrentState == STATE_ERROR) && mUri != null && !mOpenPending) {
            openVideo();
        }
    }

    @Override
    public int getDuration() {
        // -1 means the duration is not known yet. MediaController.setProgress leaves the seek bar
        // alone while the duration is not positive.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        // 0 until the player is prepared.
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // Example: seekTo(5000) while PREPARING stores 5000. A seekTo in a ready state sends the
        // position and drops any stored value.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }
}
