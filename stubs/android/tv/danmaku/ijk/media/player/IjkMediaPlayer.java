/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player), a native player that no registry serves: it hands on to android.media.MediaPlayer; only the members the app calls. */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mp = new MediaPlayer();

    /** The native libraries: nothing to load here. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * These profiling hooks do nothing in this stub; in ijkplayer they call into the native
     * library.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mp.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        mp.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mp.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mp.prepareAsync();
    }

    @Override
    public void start() {
        mp.start();
    }

    @Override
    public void stop() {
        mp.stop();
    }

    @Override
    public void pause() {
        mp.pause();
    }

    @Override
    public void seekTo(long msec) {
        // The position is narrowed to the int that MediaPlayer.seekTo takes; ijkplayer takes the
        // long as is.
        mp.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mp.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mp.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mp.getVideoHeight();
    }

    @Override
    public void release() {
        mp.release();
    }

    @Override
    public void reset() {
        mp.reset();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mp.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener l) {
        mp.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer m) { l.onPrepared(IjkMediaPlayer.this); }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener l) {
        mp.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) { l.onCompletion(IjkMediaPlayer.this); }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        mp.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer m, int percent) { l.onBufferingUpdate(IjkMediaPlayer.this, percent); }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        mp.setOnSeekCompleteListener(l == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer m) { l.onSeekComplete(IjkMediaPlayer.this); }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        mp.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            // The sample aspect ratio is always 1:1 in this stub, because MediaPlayer gives none;
            // ijkplayer reports the stream's own.
            public void onVideoSizeChanged(MediaPlayer m, int w, int h) { l.onVideoSizeChanged(IjkMediaPlayer.this, w, h, 1, 1); }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener l) {
        mp.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer m, int what, int extra) { return l.onError(IjkMediaPlayer.this, what, extra); }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener l) {
        mp.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer m, int what, int extra) { return l.onInfo(IjkMediaPlayer.this, what, extra); }
        });
    }
}
