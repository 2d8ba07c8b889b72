/*
 * Wraps a lazily created NELivePlayer in a SurfaceView so callers can load a path, start, pause,
 * seek and query playback without holding the player. setVideoPath builds the player on first use,
 * resets it and prepares it asynchronously. start either plays at once or sets a flag that the
 * prepared callback consumes. The listener fields are read only when the player's callbacks fire,
 * so they can be set before or after setVideoPath. After release drops the player, every query
 * returns 0 or false until setVideoPath builds a new one.
 */
package sq.com.aizhuang.player.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 功能描述：视频播放控件（SurfaceView + NELivePlayer）
 */
public class NEVideoPlayView extends SurfaceView {

    private NELivePlayer player;
    private String videoPath;
    /**
     * Set by start while the player is still preparing and cleared by setVideoPath and pause; the
     * prepared callback plays only while it is true.
     */
    private boolean startWhenPrepared;
    private boolean enableBackgroundPlay;
    private NELivePlayer.OnPreparedListener onPreparedListener;
    private NELivePlayer.OnCompletionListener onCompletionListener;

    public NEVideoPlayView(Context context) {
        super(context);
    }

    public NEVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 缓冲策略、解码方式、播放类型、画面缩放：交给解码器的设置（播放器本身不解码画面）
    public void setBufferStrategy(int bufferStrategy) {
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
    }

    public void setMediaType(String mediaType) {
    }

    public void setVideoScalingMode(int videoScalingMode) {
    }

    public void setEnableBackgroundPlay(boolean enableBackgroundPlay) {
        this.enableBackgroundPlay = enableBackgroundPlay;
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        startWhenPrepared = false;
        // Only the first call, or the first call after release, builds the player and hooks its
        // callbacks, so the forwarding listeners are never registered twice on one player.
        if (player == null) {
            player = new NELivePlayer();
            player.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
                @Override
                public void onPrepared(NELivePlayer mp) {
                    // Forwards to whatever listener is current when the callback fires, then
                    // starts playback if start was asked for during preparation.
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                    if (startWhenPrepared) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
                @Override
                public void onCompletion(NELivePlayer mp) {
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                }
            });
        }
        // reset comes before setDataSource so a reused player drops the previous path;
        // prepareAsync returns at once and the result arrives through the prepared listener above.
        player.reset();
        player.setDataSource(path);
        player.prepareAsync();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void start() {
        // Before any setVideoPath there is no player, so this call is dropped and is not
        // remembered for a later load.
        if (player == null) {
            return;
        }
        if (player.isPrepared()) {
            player.start();
        } else {
            // Deferred: the prepared callback calls start on the player once preparation finishes.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Clearing the flag first cancels a start still waiting on preparation, so a pause during
        // loading keeps the video stopped.
        startWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        // Truncated from long to int; 0 when there is no player.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public int getBufferPercentage() {
        return player == null ? 0 : player.getBufferPercentage();
    }

    public void release() {
        if (player != null) {
            player.release();
            // Nulling the field makes every other method treat the view as unloaded; a later
            // setVideoPath recreates the player and hooks its callbacks again.
            player = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 不允许后台播放时，画面不可见即暂停
        if (visibility != VISIBLE && !enableBackgroundPlay) {
            // Goes through pause so a pending deferred start is also cancelled when the window is
            // hidden.
            pause();
        }
    }
}
