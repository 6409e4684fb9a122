/*
 * Builds a bottom control bar from R.layout.mediacontroller and drives the MediaPlayerControl it
 * is given. Play/pause toggles the player, and the seek bar maps its 0–1000 range onto the
 * duration. Visibility is ruled by show and hide, which post and cancel two main-thread runnables:
 * one for the auto-hide timeout, and one that refreshes the position each second while the bar is
 * shown and not being dragged. Each user action re-arms the timeout and is reported to the
 * MediaControllerCallback if one is set. Until setMediaPlayer is called, play/pause and seeking do
 * nothing.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import tv.danmaku.ijk.media.player.R;

/**
 * The control bar over a video: play/pause, position and seek bar, danmaku switch and the
 * expand/collapse switch. It sits at the bottom of its anchor view and tells a
 * {@link MediaControllerCallback} what the user did.
 */
public class MediaController extends FrameLayout {

    /** What the video view offers the controller. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();
    }

    /**
     * Calls come from click handlers and the handler's runnables. onShowen and onHidden fire only
     * when visibility really changes.
     */
    public interface MediaControllerCallback {
        void onShowen();

        void onHidden();

        void onPlay();

        void onPause();

        void onProgressChanged(long ms);

        void onStartTrackingTouch();

        void onStopTrackingTouch(long curMs);

        void onShowOrHideDanmaku(boolean willShow);

        void onExpandOrCollapse(boolean willExpand);
    }

    /**
     * Auto-hide delay in ms, used by show() and by every button.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private MediaControllerCallback callback;
    /**
     * Bound to the main looper, so the runnables run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean showDanmakuButton;
    private final boolean showExpandButton;
    private final boolean isLive;
    /**
     * Mirrors the visibility; show and hide check it so the callback hears each change once.
     */
    private boolean showing;
    /**
     * True while the thumb is held. Progress updates stop, so the thumb is not moved under the
     * finger, and the bar does not hide.
     */
    private boolean dragging;
    private ImageView ivPlayAndPause;
    private View llPlayInfoContainer;
    private TextView tvTimeCurrent;
    private TextView tvTimeTotal;
    private SeekBar seekBar;
    private ImageView ivDanmaku;
    private View llCollapseAndExpand;
    private ImageView ivCollapseAndExpand;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 1000 ms. Once the bar is hidden or a drag begins it stops, and
            // show() starts it again.
            if (showing && !dragging) {
                setProgress();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * @param showDanmakuButton whether the danmaku switch is shown
     * @param showExpandButton  whether the expand/collapse switch is shown
     * @param isLive            a live stream: no position and seek bar
     */
    public MediaController(Context context, boolean showDanmakuButton, boolean showExpandButton, boolean isLive) {
        super(context);
        this.showDanmakuButton = showDanmakuButton;
        this.showExpandButton = showExpandButton;
        this.isLive = isLive;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mediacontroller, this, true);
        ivPlayAndPause = (ImageView) findViewById(R.id.iv_play_and_pause);
        llPlayInfoContainer = findViewById(R.id.ll_play_info_container);
        tvTimeCurrent = (TextView) findViewById(R.id.mediacontroller_time_current);
        tvTimeTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        ivDanmaku = (ImageView) findViewById(R.id.iv_danmaku);
        llCollapseAndExpand = findViewById(R.id.ll_collapse_and_expand);
        ivCollapseAndExpand = (ImageView) findViewById(R.id.iv_collapse_and_expand);

        // INVISIBLE keeps the space of the time and seek area for a live stream, while the GONE
        // buttons give up theirs.
        llPlayInfoContainer.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
        ivDanmaku.setVisibility(showDanmakuButton ? View.VISIBLE : View.GONE);
        // Danmaku starts as shown; the click handler flips it.
        ivDanmaku.setSelected(true);
        llCollapseAndExpand.setVisibility(showExpandButton ? View.VISIBLE : View.GONE);
        // Progress is in thousandths of the duration: 1000 steps, whatever the length.
        seekBar.setMax(1000);

        ivPlayAndPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });
        ivDanmaku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state is the only record of the switch; the new state is its
                // flip.
                boolean willShow = !ivDanmaku.isSelected();
                ivDanmaku.setSelected(willShow);
                if (callback != null) {
                    callback.onShowOrHideDanmaku(willShow);
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        llCollapseAndExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expand icon starts unselected, so the first click reports willExpand as
                // true.
                boolean willExpand = !ivCollapseAndExpand.isSelected();
                ivCollapseAndExpand.setSelected(willExpand);
                if (callback != null) {
                    callback.onExpandOrCollapse(willExpand);
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Calls from setProgress() are not from the user and must not report a seek. Only
                // drags are handled.
                if (!fromUser || player == null) {
                    return;
                }
                // Example: a duration of 120000 ms and progress 250 give 120000*250/1000 = 30000
                // ms, shown as 00:30. The long cast keeps the product from overflowing an int.
                // Only the label changes here; the seek happens on release.
                long ms = (long) player.getDuration() * progress / 1000L;
                tvTimeCurrent.setText(stringForTime(ms));
                if (callback != null) {
                    callback.onProgressChanged(ms);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Cancelling the hide keeps the bar up for the whole drag, and the progress loop
                // ends itself on its next run because dragging is set.
                handler.removeCallbacks(hideRunnable);
                if (callback != null) {
                    callback.onStartTrackingTouch();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks once, on release, with the same thousandths math; ms stays 0 if no player
                // is set.
                dragging = false;
                long ms = 0;
                if (player != null) {
                    ms = (long) player.getDuration() * bar.getProgress() / 1000L;
                    player.seekTo((int) ms);
                }
                if (callback != null) {
                    callback.onStopTrackingTouch(ms);
                }
                // Restarts both the timeout and the progress loop after the drag.
                show(DEFAULT_TIMEOUT);
            }
        });
        // Hidden until show(); showing starts false to match.
        setVisibility(View.GONE);
    }

    public void setCallback(MediaControllerCallback callback) {
        this.callback = callback;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // Syncs the play/pause icon to the new player.
        updatePausePlay();
    }

    /** Puts the bar at the bottom of the anchor (a view group, such as the video view). */
    public void setAnchorView(View anchor) {
        // Detaches from any earlier parent first, since a view can have only one parent. An anchor
        // that is not a ViewGroup leaves the bar detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor instanceof ViewGroup) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
            ((ViewGroup) anchor).addView(this, lp);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the bar; it hides itself after timeout ms (0: stays until hide()). */
    public void show(int timeout) {
        // Only a hidden bar becomes visible and reports onShowen; a repeat call just refreshes it.
        if (!showing) {
            showing = true;
            setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onShowen();
            }
        }
        updatePausePlay();
        // Removing before posting keeps a single progress loop running, however often show is
        // called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        // Each call restarts the timeout from now.
        handler.removeCallbacks(hideRunnable);
        // A timeout of 0 or less posts nothing, so the bar stays until hide().
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        // Both runnables are cancelled even when the bar is already hidden, so a pending timeout
        // cannot fire later.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (showing) {
            showing = false;
            setVisibility(View.GONE);
            if (callback != null) {
                callback.onHidden();
            }
        }
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }
        // Decides by the player's actual state, not by the icon.
        if (player.isPlaying()) {
            player.pause();
            if (callback != null) {
                callback.onPause();
            }
        } else {
            player.start();
            if (callback != null) {
                callback.onPlay();
            }
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        // Selected marks playing; with no player it shows as not playing.
        ivPlayAndPause.setSelected(player != null && player.isPlaying());
    }

    private void setProgress() {
        // A live stream has no position to show.
        if (player == null || isLive) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // A duration of 0 or -1 leaves the bar where it is but still updates the text. Example:
        // position 45000 of 180000 gives progress 250.
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        tvTimeCurrent.setText(stringForTime(position));
        tvTimeTotal.setText(stringForTime(duration));
    }

    private static String stringForTime(long ms) {
        // Negative input counts as 0. Example: 3725000 ms is 3725 s, which is 1 h 2 min 5 s,
        // giving 1:02:05; 65000 ms gives 01:05. Locale.US keeps the digits independent of the
        // device locale.
        long totalSeconds = Math.max(ms, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
