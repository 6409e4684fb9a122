/*
 * Decides once, at construction, whether an IjkVideoView's player keeps running in the background:
 * when the view's settings allow it, this starts MediaPlayerService and hands the service the
 * view's current player, which stopBackgroundPlay later clears.
 */
package tv.danmaku.ijk.media.player.videoview.background;

import android.content.Context;

import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

public class IjkVideoViewBackgroundSupport {

    private IjkVideoView mVideoView;

    private Context mContext;

    /**
     * Read from the settings only at construction, so later settings changes are not picked up.
     */
    private boolean mEnableBackgroundPlay = false;

    public IjkVideoViewBackgroundSupport(Context context, IjkVideoView videoView) {
        this.mContext = context;
        this.mVideoView = videoView;

        initBackground();
    }

    private void initBackground() {
        mEnableBackgroundPlay = mVideoView.getSettings().getEnableBackgroundPlay();
        if (mEnableBackgroundPlay) {
            MediaPlayerService.intentToStart(mContext);

            MediaPlayerService.setMediaPlayer(mVideoView.getMediaPlayer());
            // The HUD holder may be null, so it gets the player only when present.
            if (mVideoView.getHudViewHolder() != null) {
                mVideoView.getHudViewHolder().setMediaPlayer(mVideoView.getMediaPlayer());
            }
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return mEnableBackgroundPlay;
    }

    public void stopBackgroundPlay() {
        MediaPlayerService.setMediaPlayer(null);
    }
}
