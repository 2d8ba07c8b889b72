/*
 * Countdown shown as hours, minutes and seconds. Callers first inflate the three time views and
 * two suffix views with setSubTimeView and setSuffixView; setViewUpdater then adds them in
 * alternation and writes the colons. start schedules a self-repeating tick on this view's message
 * queue that recomputes the remaining time from the elapsed-realtime clock each second until it
 * reaches zero.
 */
package sq.com.aizhuang.view.countdown;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 倒计时：时:分:秒 三个子视图加两个后缀，每秒刷新
 */
public class DigitalTimerView extends LinearLayout {

    private final View[] timeViews = new View[3];
    private final View[] suffixViews = new View[2];
    private TextViewUpdater updater;
    /**
     * Deadline on the SystemClock.elapsedRealtime clock, which keeps counting through sleep and
     * ignores wall-clock changes.
     */
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Remaining whole seconds, floored and never negative: 2,500 ms left shows 2.
            long left = Math.max(0, endTime - SystemClock.elapsedRealtime()) / 1000;
            show(left);
            // Reschedules only while time remains, so the tick stops itself after showing zero.
            if (left > 0) {
                postDelayed(tick, 1000);
            }
        }
    };

    public DigitalTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public DigitalTimerView setSubTimeView(int layoutId, ViewGroup.LayoutParams params) {
        for (int i = 0; i < timeViews.length; i++) {
            timeViews[i] = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            if (params != null) {
                timeViews[i].setLayoutParams(params);
            }
        }
        return this;
    }

    public DigitalTimerView setSuffixView(int layoutId, ViewGroup.LayoutParams params) {
        for (int i = 0; i < suffixViews.length; i++) {
            suffixViews[i] = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            if (params != null) {
                suffixViews[i].setLayoutParams(params);
            }
        }
        return this;
    }

    public void setViewUpdater(TextViewUpdater updater) {
        this.updater = updater;
        // Must run after both inflate calls, since it adds their views; the order produced is
        // time, suffix, time, suffix, time.
        removeAllViews();
        for (int i = 0; i < timeViews.length; i++) {
            addView(timeViews[i]);
            if (i < suffixViews.length) {
                addView(suffixViews[i]);
                updater.updateSuffix(suffixViews[i], ":");
            }
        }
    }

    public void start(long millis) {
        endTime = SystemClock.elapsedRealtime() + millis;
        // A pending tick is removed first, so restarting does not run two chains at once.
        removeCallbacks(tick);
        // The first tick runs immediately, so the display updates without waiting a second.
        tick.run();
    }

    public void stop() {
        removeCallbacks(tick);
    }

    private void show(long seconds) {
        updater.updateTime(timeViews[0], seconds / 3600);
        // For example, 3,725 s shows 1 hour, 2 minutes and 5 seconds; hours are not capped at 24.
        updater.updateTime(timeViews[1], seconds / 60 % 60);
        updater.updateTime(timeViews[2], seconds % 60);
    }
}
