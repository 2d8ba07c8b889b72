/* Stand-in for the NetEase live/on-demand player SDK (a decoder and network player): it decodes and fetches nothing,
 * and keeps the play state: path, prepared, playing, position (advancing by the elapsed SystemClock time while playing),
 * duration and buffer. prepareAsync prepares on the main Looper and calls onPrepared; reaching the end calls
 * onCompletion, and a start after the end plays from 0. The stand-in cannot read a stream, so every stream lasts the JVM setting "neplayer.duration"
 * (milliseconds, default 600000). */
package com.netease.neliveplayer.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class NELivePlayer {

    private static final String SETTING = "neplayer.duration";
    private static final long DEFAULT_DURATION = 600000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private String path;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            duration = Long.getLong(SETTING, DEFAULT_DURATION);
            position = Math.min(position, duration);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(NELivePlayer.this);
            }
        }
    };

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = duration;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(NELivePlayer.this);
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setDataSource(String path) {
        reset();
        this.path = path;
    }

    public void prepareAsync() {
        mainHandler.removeCallbacks(prepare);
        mainHandler.post(prepare);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        mainHandler.postDelayed(complete, duration - position);
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(complete);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, prepared ? Math.min(msec, duration) : msec);
        if (wasPlaying) {
            start();
        }
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    /** Percent of the stream held in the buffer: the stand-in has it all once prepared. */
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    public void reset() {
        mainHandler.removeCallbacks(prepare);
        mainHandler.removeCallbacks(complete);
        path = null;
        prepared = false;
        playing = false;
        duration = 0;
        position = 0;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
    }

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer mp);
    }
}
