/*
 * Plays a video URL full-screen, starting at the millisecond offset passed in the launching
 * intent, with a top toolbar, a bottom seek bar with time labels and a play/pause button overlaid
 * on the picture. A main-thread Handler drives two messages: SHOW_PROGRESS reads the player
 * position, redraws the bar and labels, and re-posts itself on each whole-second boundary;
 * FADE_OUT hides the controls. showBar and hideBar share the mShowing flag and start or cancel
 * those messages, so every touch, tap or drag re-shows the controls and reschedules hiding. The
 * full-screen button, the toolbar arrow and the back key each hand the current position back as a
 * "position" extra with RESULT_OK. initData relies on the views that initUI looks up through
 * assignViews.
 */
package sq.com.aizhuang.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;

import java.util.Locale;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.player.media.NEVideoPlayView;

/**
 * 功能描述：全屏播放
 */
public class VideoPlayWithFullActivity extends BaseActivity {


    /**
     * How long, in milliseconds, the controls stay visible after an interaction before FADE_OUT
     * hides them.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Handler message code that hides the controls.
     */
    private static final int FADE_OUT = 1;
    /**
     * Handler message code for one progress refresh, which re-posts itself so the refreshes
     * repeat.
     */
    private static final int SHOW_PROGRESS = 2;


    private NEVideoPlayView videoplayer;
    private TextView current;
    private TextView total;
    private Toolbar layoutTop;
    private SeekBar bottomSeekProgress;
    private RelativeLayout video;
    private ImageView start;
    private ImageView fullscreen;
    private LinearLayout layoutBottom;
    private LinearLayout startLayout;

    private String video_path;
    private boolean mShowing = false;  //控制器是否在显示
    /**
     * Millisecond offset read from the "position" extra, applied by seekTo once the player is
     * prepared.
     */
    private int current_position;//当前视频进度

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so its
     * callbacks run on the main thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更新进度条
            //提交message
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hideBar();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // A fresh message is obtained for each tick; the chain only stops when
                    // SHOW_PROGRESS messages are removed.
                    msg = obtainMessage(SHOW_PROGRESS);
                    // Aligns the next refresh with the next whole second of playback: at position
                    // 12345 ms the delay is 655 ms, so the next tick lands near 13000 ms and the
                    // seconds label changes on time.
                    long delay = 1000L - (pos % 1000L);
                    sendMessageDelayed(msg, delay);
                    break;
            }
        }
    };

    /**
     * Looks up every view that the listeners and the handler use; it must run before initData or
     * those fields are still null.
     */
    private void assignViews() {
        videoplayer = (NEVideoPlayView) findViewById(R.id.videoplayer);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        current = (TextView) findViewById(R.id.current);
        bottomSeekProgress = (SeekBar) findViewById(R.id.bottom_seek_progress);
        total = (TextView) findViewById(R.id.total);
        fullscreen = (ImageView) findViewById(R.id.fullscreen);
        layoutTop = (Toolbar) findViewById(R.id.layout_top);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        start = (ImageView) findViewById(R.id.start);
        video = (RelativeLayout) findViewById(R.id.video);
        layoutTop.setTitle("");
    }

    /**
     * Requests a full-screen window (no status bar) before returning this screen's layout
     * resource.
     */
    @Override
    public int setView() {
        //设置成全屏播放
        VideoPlayWithFullActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_videoplay_full;
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void initUI() {
        video_path = getIntent().getStringExtra("url");
        // Falls back to 0 ms, i.e. the start of the video, when no position was passed.
        current_position = getIntent().getIntExtra("position", 0);
        assignViews();
    }

    @Override
    public void initData() {
        //设置缓冲策略
        videoplayer.setBufferStrategy(3);
        //视频解码方式
        videoplayer.setHardwareDecoder(false);
        //直播：设置播放类型 直播：liveStreaming   点播videoondemand
        videoplayer.setMediaType("videoondemand");
        //设置视频播放url
        videoplayer.setVideoPath(video_path);
        videoplayer.requestFocus();
        //画面全屏  裁剪画面等比缩放以适应屏幕
        videoplayer.setVideoScalingMode(3);
        //开启后台播放
        videoplayer.setEnableBackgroundPlay(true);


        // Labels and the seek bar are filled only once the player knows its duration; playback
        // then resumes from the passed offset and the progress loop and a 3-second control display
        // begin.
        videoplayer.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer neLivePlayer) {
                current.setText(stringForTime(videoplayer.getCurrentPosition()));
                total.setText(stringForTime(videoplayer.getDuration()));

                // A maximum of 1000 makes progress a thousandth of the duration, the same scale
                // setProgress and the seek listener use.
                bottomSeekProgress.setMax(1000);
                start.setImageResource(R.drawable.jc_click_pause_selector);

                videoplayer.seekTo(current_position);
                //开始播放
                videoplayer.start();
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                showBar(sDefaultTimeout);
            }
        });
        // Pausing also removes SHOW_PROGRESS so the bar freezes; resuming restarts it; either way
        // the controls are re-shown with a fresh 3-second timeout.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoplayer.isPlaying()) {
                    videoplayer.pause();
                    start.setImageResource(R.drawable.jc_click_play_selector);
                    mHandler.removeMessages(SHOW_PROGRESS);
                } else {
                    videoplayer.start();
                    start.setImageResource(R.drawable.jc_click_pause_selector);
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
                showBar(sDefaultTimeout);
            }
        });
        bottomSeekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //当SeekBar第一次得到焦点，比如说此时需要显示Mediacontroller，并从Controller移除所有的消息，停止任何可能的隐藏图标，
                // 以便没有超时更新进度
                showBar(3600000);
                // showBar has just queued a SHOW_PROGRESS, so it is removed afterwards; otherwise
                // the refresh would pull the thumb back while the user drags.
                mHandler.removeMessages(SHOW_PROGRESS);
                if (videoplayer.isPlaying()) {
                    videoplayer.pause();
                }
            }

            // Seeks only if playback is paused, which onStartTrackingTouch ensured: progress 250
            // of a 200000 ms video seeks to 200000 * 250 / 1000 = 50000 ms, then playback
            // restarts.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //当SeekBar失去焦点后，再一次显示
                if (!videoplayer.isPlaying()) {
                    // use long to avoid overflow
                    videoplayer.seekTo((int) (seekBar.getProgress() * (long) videoplayer.getDuration() / 1000));
                    videoplayer.start();
                    start.setImageResource(R.drawable.jc_click_pause_selector);
                }
                showBar(sDefaultTimeout);
                // 在拖动进度条之后重新开始更新进度
                mHandler.removeMessages(SHOW_PROGRESS);
                // Clears the tick queued by showBar above and restarts the refresh loop one second
                // after release instead of immediately.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
                // Progress changes are ignored here; the position is only applied when the drag
                // ends.
                if (!fromuser) {
                    // 非用户触发,直接返回
                    return;
                }
            }
        });
        //触摸时显示ToolBar，抬起后延时隐藏
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN shows the controls without scheduling a hide; ACTION_UP schedules a
                // new 3-second hide, replacing any pending one.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //显示
                        showBar(0);
                        break;
                    case MotionEvent.ACTION_UP:   //延时隐藏
                        showBar(sDefaultTimeout);
                        break;
                }
                // Returning true consumes the gesture, so this listener also receives the
                // ACTION_UP that follows the ACTION_DOWN.
                return true;
            }
        });
        // At the end of playback the play icon is restored and both messages are cancelled, so the
        // controls stay on screen with the last progress.
        videoplayer.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer neLivePlayer) {
                start.setImageResource(R.drawable.jc_click_play_selector);
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
            }
        });
        //点击全屏按钮退出全屏，带回当前进度
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current playback position in milliseconds so the caller can continue
                // from it.
                setResult(RESULT_OK, new Intent().putExtra("position", videoplayer.getCurrentPosition()));
                finish();
            }
        });

    }

    @Override
    public void addListener() {
        //返回小窗口的播放、
        layoutTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as the full-screen button, so the toolbar arrow also hands back the
                // position.
                setResult(RESULT_OK, new Intent().putExtra("position", videoplayer.getCurrentPosition()));
                finish();
            }
        });

    }


    /**
     * 设置进度条位置
     */
    private long setProgress() {
        // Returns the position in milliseconds; the SHOW_PROGRESS handler uses it to compute the
        // delay to the next second.
        int position = videoplayer.getCurrentPosition();
        int duration = videoplayer.getDuration();
        if (bottomSeekProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                bottomSeekProgress.setProgress((int) pos);
            }
            int percent = videoplayer.getBufferPercentage();
            // The buffer percentage (0–100) is multiplied by 10 to fit the 0–1000 scale of the
            // bar.
            bottomSeekProgress.setSecondaryProgress(percent * 10);
        }

        // A duration of 0 or less means it is not known yet, so the total label shows a
        // placeholder.
        if (total != null && duration > 0) {
            total.setText(stringForTime(duration));
        } else {
            total.setText("--:--");
        }
        if (current != null)
            current.setText(stringForTime(position));

        return position;
    }

    /**
     * 显示控制器
     *
     * @param timeout 自动隐藏的延时（毫秒），0 表示不自动隐藏
     */
    private void showBar(int timeout) {
        mShowing = true;
        layoutTop.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            // Only the latest timeout counts: an earlier pending hide is dropped before the new
            // one is queued.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    /**
     * Does nothing when the controls are already hidden; otherwise it also stops the progress
     * loop, since nothing visible needs refreshing.
     */
    private void hideBar() {
        if (mShowing) {
            layoutTop.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            mHandler.removeMessages(SHOW_PROGRESS);

            mShowing = false;
        }

    }


    /**
     * Rounds to the nearest second and never wraps hours: 59500 ms gives "00:01:00", and 90000000
     * ms gives "25:00:00".
     */
    private static String stringForTime(long timeMs) {
        int totalSeconds = (int) ((timeMs / 1000.0) + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After releasing the player, every queued message is removed so no SHOW_PROGRESS tick
        // reads the released player.
        videoplayer.release();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only records the result here; the superclass call performs the normal back
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent().putExtra("position", videoplayer.getCurrentPosition()));
        }
        return super.onKeyDown(keyCode, event);
    }


}
