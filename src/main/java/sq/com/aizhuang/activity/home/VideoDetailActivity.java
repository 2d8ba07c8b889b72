/*
 * Shows one video with its description and comment list, for three sources chosen by the "from"
 * intent extra ("screen", "teaching" or "game"), and lets the user play, seek, comment, reply,
 * like, collect and share it. initUI builds the comment list and starts that source's detail and
 * comment requests; each detail response fills the header, the counters and the like and collect
 * flags, then calls playVideo. playVideo wires the player, and mHandler drives the overlay
 * controls through two messages: FADE_OUT hides the bars, and SHOW_PROGRESS refreshes the seek bar
 * and time labels once a second. Liking, collecting and commenting post to the server and update
 * the displayed counts only when the response status is "1". Sharing and the round trip to a
 * full-screen player pass through onActivityResult and onNewIntent.
 */
package sq.com.aizhuang.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.netease.neliveplayer.sdk.NELivePlayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.ShareAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.InterlocutorComment;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.player.media.NEVideoPlayView;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.KeyboardUtils;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.ShareUtils;
import sq.com.aizhuang.util.SomeUtils;

/**
 * Activity for the video detail page; BaseActivity calls setView, initUI and addListener, and
 * routes clicks registered with setOnClickListener(this) to handleClick.
 */
public class VideoDetailActivity extends BaseActivity {

    private NEVideoPlayView videoplayer;
    private SeekBar bottomSeekProgress;
    private ImageView fullscreen;
    private TextView current, total;
    private ImageView thumb;
    private Toolbar toolbar;
    private FrameLayout startLayout;
    private ImageView start;
    private FrameLayout video;

    /**
     * Backing list for the comment adapter. The three comment loaders clear it and refill it in
     * place, so the adapter keeps the same list instance.
     */
    private ArrayList<InterlocutorComment> mData = new ArrayList<>();
    private BaseQuickAdapter adapter;
    private TextView sTitle, sTime, sNum, sContent;
    private CircleImageView head;
    private ImageView v;
    private TextView name, sign, label;

    private EditText et;
    /**
     * True when the next send posts a top-level comment, false when it replies to the comment at
     * pos. It becomes false on a reply tap and goes back to true whenever the input loses focus.
     */
    private boolean isReback = true;
    private ImageView more;
    private LinearLayout layoutBottom;
    private String videoCover;
    private String programName;
    private TextView tvComment, tvCollect, tvPraise;

    /**
     * Milliseconds the overlay controls stay visible after an interaction before FADE_OUT hides
     * them.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * What codes handled by mHandler: FADE_OUT hides the bars, SHOW_PROGRESS refreshes progress
     * and schedules itself again.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Whether the toolbar, bottom bar and play button are currently shown; hideBar does nothing
     * while this is false.
     */
    private boolean mShowing;
    /**
     * Position of the last comment row whose child view was tapped, or -1 before any tap; reback
     * and praise read the comment at this position.
     */
    private int pos = -1;
    /**
     * Server flags read from the detail response, where "1" means liked or collected; they stay
     * null until a detail request succeeds.
     */
    private String like;
    private String collect;
    /**
     * Source of the video taken from the intent; it selects the endpoints, the type strings sent
     * to the server and the share link.
     */
    private String from;
    /**
     * Set in onBackPressed so onStop does not pause the player or cancel progress updates while
     * the activity is finishing.
     */
    private boolean mBackPressed;
    private ShareUtils shareUtils;
    /**
     * Prefix for the time line in the header; it is read from the intent only for "screen", so for
     * other sources it stays empty.
     */
    private String title = "";
    /**
     * Request code for the full-screen player; onActivityResult matches it to resume playback at
     * the returned position.
     */
    private static final int TO_FULL_VIDEO = 1;

    /**
     * Layout resource that BaseActivity inflates as the content view.
     */
    @Override
    public int setView() {
        return R.layout.activity_video_detail;
    }

    /**
     * Binds the views, builds the comment adapter with a header and a footer, then starts the
     * requests for the current source. Both requests of a pair run in parallel, and either
     * response may arrive first.
     */
    @Override
    public void initUI() {
        videoplayer = (NEVideoPlayView) findViewById(R.id.videoplayer);
        thumb = (ImageView) findViewById(R.id.thumb);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        current = (TextView) findViewById(R.id.current);
        bottomSeekProgress = (SeekBar) findViewById(R.id.bottom_seek_progress);
        total = (TextView) findViewById(R.id.total);
        fullscreen = (ImageView) findViewById(R.id.fullscreen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        startLayout = (FrameLayout) findViewById(R.id.start_layout);
        start = (ImageView) findViewById(R.id.start);
        video = (FrameLayout) findViewById(R.id.video);
        more = (ImageView) findViewById(R.id.more);


        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        shareUtils = new ShareUtils(this);
        gson = new Gson();
        // Header holding the title, time, view count and description; it is inflated with the
        // list's parent for layout params but not attached, because the adapter adds it as a
        // header.
        View head = LayoutInflater.from(this).inflate(R.layout.rv_video_detail_top, (ViewGroup) rv.getParent(), false);
        sTitle = (TextView) head.findViewById(R.id.title);
        sTime = (TextView) head.findViewById(R.id.time);
        sNum = (TextView) head.findViewById(R.id.num);
        sContent = (TextView) head.findViewById(R.id.content);
        // Stub for the author block; it is inflated only for "teaching", so head, v, name, sign
        // and label stay null for the other sources.
        ViewStub myViewStub = (ViewStub) head.findViewById(R.id.myViewStub);

        et = (EditText) findViewById(R.id.et);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvPraise = (TextView) findViewById(R.id.tv_praise);

        toolbar.setTitle("");

        rv.setLayoutManager(new LinearLayoutManager(this));
        // Binds each comment row: avatar, text, nickname, level, time and city, like count, and
        // click targets that addListener handles by view id.
        adapter = new BaseQuickAdapter<InterlocutorComment, BaseViewHolder>(R.layout.rv_interlocution_comment, mData) {
            @Override
            protected void convert(BaseViewHolder holder, InterlocutorComment item) {
                SomeUtils.imageStyle(mContext, item.getAvatar(), holder.getView(R.id.head));
                holder.setText(R.id.content, item.getContent())
                        .setText(R.id.name, item.getUser_nicename())
                        .setText(R.id.grade, item.getLevel())
                        .setText(R.id.time_and_area, item.getTime() + "·" + item.getCity())
                        .addOnClickListener(R.id.iv_adapt)
                        .setText(R.id.praise_num, item.getLikecount())
                        .addOnClickListener(R.id.praise_num)
                        .addOnClickListener(R.id.head)
                        .addOnClickListener(R.id.comment_num);
                TextView tv = holder.getView(R.id.praise_num);
                // Like icon for the row: the filled icon when the comment's like flag is "1",
                // otherwise the outline icon; bounds must be set because setCompoundDrawables
                // draws with the drawable's bounds.
                if ("1".equals(item.getLike())) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }

                //认证标识
                if ("0".equals(item.getRank())) {
                    // setGone hides the verification badge when rank is "0" and shows it for any
                    // other value, including null.
                    holder.setGone(R.id.v, false);
                } else {
                    holder.setGone(R.id.v, true);
                }

                //回复
                InterlocutorComment.BackBean back = item.getBack();
                // The quoted reply block is shown only when the nested back entry has a non-empty
                // id; getBack is expected to be non-null here.
                if (TextUtils.isEmpty(back.getId())) {
                    holder.setGone(R.id.rl_back, false);
                } else {
                    holder.setGone(R.id.rl_back, true)
                            .setText(R.id.back_name, back.getUser_nicename())
                            .setText(R.id.back_grade, back.getLevel())
                            .setText(R.id.back_content, back.getContent());
                }
            }
        };
        rv.setAdapter(adapter);
        adapter.addHeaderView(head);
        // Lets the header stay visible together with the adapter's empty view, so the video info
        // shows even when there are no comments.
        adapter.setHeaderAndEmpty(true);
        final View footer = LayoutInflater.from(this).inflate(R.layout.layout_divide_10, (ViewGroup) rv.getParent(), false);
        adapter.addFooterView(footer);
        // Each branch loads the detail and comment list for that source; a "from" value other than
        // the three known ones loads nothing and leaves the page empty.
        from = getIntent().getStringExtra("from");
        if ("screen".equals(from)) {
            getVideoComment();
            getVideoDetail();
            // The header time line is built as title plus two spaces plus the response time, so
            // the title must be read here before any detail response arrives.
            title = getIntent().getStringExtra("title");
        } else if ("teaching".equals(from)) {
            sTime.setVisibility(View.GONE);
            // Inflating the stub replaces it in the hierarchy, so the null check keeps this from
            // running on a stub that was already inflated.
            if (myViewStub != null) {
                View view = myViewStub.inflate();
                // this.head is the author avatar field; the local variable named head is the list
                // header view.
                this.head = (CircleImageView) view.findViewById(R.id.head);
                v = (ImageView) view.findViewById(R.id.v);
                name = (TextView) view.findViewById(R.id.name);
                sign = (TextView) view.findViewById(R.id.sign);
                label = (TextView) view.findViewById(R.id.label);
            }

            // The teaching detail fills the author views bound just above, so the stub must be
            // inflated before this request completes.
            getTeachDetail();
            getTeachComment();
        } else if ("game".equals(from)) {
            // Game details never set title, so the game header's time line has only the empty
            // prefix before the time.
            getGameComment();
            getGameDetail();
        }

        // The toolbar title is cleared first so the action bar shows no text over the video.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void beforeSetView() {

    }

    @Override
    public void initData() {

    }

    /**
     * Registers the click handlers: the send action on the input, reply, avatar and like taps on
     * comment rows, the counters, the more button and the toolbar's back arrow.
     */
    @Override
    public void addListener() {
        more.setOnClickListener(this);

        // A single line with the send IME action makes the keyboard's action key fire
        // onEditorAction with IME_ACTION_SEND.
        et.setSingleLine(true);
        et.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // A missing "uid" preference means no user is logged in, so the login screen
                    // opens instead of sending.
                    if (!SharePreferenceUtils.contains(VideoDetailActivity.this, "uid")) {
                        startActivity(getIntent(LoginActivity.class));
                        return false;
                    }
                    // Passes the current mode: true posts a top-level comment, false replies to
                    // the comment at pos.
                    reback(isReback);
                }
                return false;
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the field cancels reply mode, restoring the default hint and making the
                // next send a top-level comment.
                if (!hasFocus) {
                    et.setHint("写点什么");
                    isReback = true;
                }
            }
        });
        tvCollect.setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDetailActivity.this.finish();
            }
        });

        // Position here indexes mData; praise adds one to it when notifying the adapter because of
        // the header.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                VideoDetailActivity.this.pos = position;
                switch (view.getId()) {
                    case R.id.comment_num:
                        // Switches to reply mode for this row and moves focus to the input; the
                        // keyboard opens 500 ms later from a Handler posted on the main thread.
                        isReback = false;
                        et.setHint("回复给" + mData.get(position).getUser_nicename());
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtils.showKeybord(et);
                            }
                        }, 500);
                        break;
                    case R.id.head:
                        startActivity(new Intent(VideoDetailActivity.this, PersonalDetailActivity.class)
                                .putExtra("id", mData.get(position).getUid()));
                        break;
                    // The comment like type depends on the source; with an unknown source it is
                    // sent as an empty string.
                    case R.id.praise_num:
                        String type = "";
                        if ("screen".equals(from)) {
                            type = "program_comment";
                        } else if ("teaching".equals(from)) {
                            type = "teach_comment";
                        } else if ("game".equals(from)) {
                            type = "game_comment";
                        }
                        // The login check runs after pos is stored, so a later send still refers
                        // to the tapped row.
                        if (!SharePreferenceUtils.contains(VideoDetailActivity.this, "uid")) {
                            startActivity(getIntent(LoginActivity.class));
                            return;
                        }
                        // Index 1 makes praise update the comment row at pos instead of the
                        // video's own counter.
                        praise(mData.get(position).getId(), type, 1);

                        break;
                }
            }
        });
    }

    /**
     * Forwards new intents to ShareUtils, which is given share callbacks that return through this
     * route.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareUtils != null) {
            shareUtils.shareOnNewIntent(intent);
        }
    }

    /**
     * Set once the player reports it is prepared; until then taps on the play button are ignored.
     */
    private boolean isPrepared = false;

    /**
     * Loads the cover into the thumbnail and configures the player for on-demand playback of
     * videoSrc, then wires the play button, seek bar, touch overlay, completion and full-screen
     * button. Each detail response calls it once.
     */
    private void playVideo(String thumbSrc, final String videoSrc) {
        Glide.with(getApplicationContext())
                .load(thumbSrc)
                .into(thumb);
        // Numeric buffer strategy and scaling mode values are passed to the player as given, with
        // software decoding and no background playback.
        videoplayer.setBufferStrategy(3);
        videoplayer.setHardwareDecoder(false);
        videoplayer.setMediaType("videoondemand");
        videoplayer.setVideoPath(videoSrc);
        videoplayer.requestFocus();
        videoplayer.setVideoScalingMode(3);
        videoplayer.setEnableBackgroundPlay(false);
        // Prepared callback: playback is paused right away, so the video waits for the user's tap
        // showing the cover; the icon, both time labels and the seek range are set up here.
        videoplayer.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer neLivePlayer) {
                videoplayer.pause();
                if (videoplayer.isPlaying()) {
                    start.setImageResource(R.drawable.jc_click_pause_selector);
                } else {
                    start.setImageResource(R.drawable.jc_click_play_selector);
                }
                current.setText(stringForTime(videoplayer.getCurrentPosition()));
                total.setText(stringForTime(videoplayer.getDuration()));

                // A range of 1000 matches the scale setProgress uses, so each step is one
                // thousandth of the duration.
                bottomSeekProgress.setMax(1000);
                isPrepared = true;
            }
        });
        // Toggles playback. Pausing stops the progress loop; starting records a view, hides the
        // cover and starts the loop. Either way the controls show and fade after 3 seconds.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPrepared) {
                    return;
                }
                if (videoplayer.isPlaying()) {
                    videoplayer.pause();
                    start.setImageResource(R.drawable.jc_click_play_selector);
                    mHandler.removeMessages(SHOW_PROGRESS);
                } else {
                    // The view record is posted on every resume from pause, not only the first
                    // play.
                    record();
                    videoplayer.start();
                    thumb.setVisibility(View.GONE);
                    start.setImageResource(R.drawable.jc_click_pause_selector);
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
                showBar(sDefaultTimeout);
            }
        });

        // The seek bar only moves the player when the drag ends; programmatic updates from
        // setProgress are ignored.
        bottomSeekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A one-hour timeout keeps the bars visible for the whole drag, and progress
                // updates stop so they don't move the thumb under the finger.
                showBar(3600000);
                mHandler.removeMessages(SHOW_PROGRESS);
                if (videoplayer.isPlaying()) {
                    videoplayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!videoplayer.isPlaying()) {
                    // Maps the 0 to 1000 progress back to milliseconds, with a long product to
                    // avoid overflow: progress 500 of a 180,000 ms video seeks to 90,000 ms. The
                    // seek happens only when the player is not playing, which is the case after
                    // onStartTrackingTouch paused it.
                    videoplayer.seekTo((seekBar.getProgress() * (long) videoplayer.getDuration()) / 1000);
                    videoplayer.start();
                    start.setImageResource(R.drawable.jc_click_pause_selector);
                }
                showBar(sDefaultTimeout);
                mHandler.removeMessages(SHOW_PROGRESS);
                // The progress loop restarts one second later, giving the seek time to land before
                // the bar is redrawn.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        });

        // Touches on the video area show the controls: on press with no fade scheduled, on release
        // with a 3 second fade. Returning true consumes every event.
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A timeout of 0 schedules no new fade but does not cancel one already
                        // pending.
                        showBar(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        showBar(sDefaultTimeout);
                        break;
                }
                return true;
            }
        });

        // At the end of playback both handler loops stop and the controls stay visible with the
        // play icon until the user acts.
        videoplayer.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer neLivePlayer) {
                start.setImageResource(R.drawable.jc_click_play_selector);
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
                mShowing = true;
                toolbar.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.VISIBLE);
            }
        });

        // Opens the full-screen player at the current position; it returns the position to resume
        // from through onActivityResult.
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(VideoDetailActivity.this, VideoPlayWithFullActivity.class)
                        .putExtra("position", videoplayer.getCurrentPosition())
                        .putExtra("url", videoplayer.getVideoPath()), TO_FULL_VIDEO);
            }
        });
    }

    /**
     * Shows the menu under the more button with a home entry that opens MainActivity with jump 0
     * and a share entry that opens the share sheet.
     */
    private void showPop() {
        // A popup cannot be shown on a window that is closing, so the method returns when the
        // activity is finishing.
        if (isFinishing()) {
            return;
        }
        final CustomPopupWindow popup = new CustomPopupWindow.Builder(this).setContentView(R.layout.menu_home_share)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder();
        TextView tvHome = (TextView) popup.getItemView(R.id.home);
        TextView tvShare = (TextView) popup.getItemView(R.id.share);

        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                startActivity(new Intent(VideoDetailActivity.this, MainActivity.class)
                        .putExtra("jump", 0));
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                share();
            }
        });

        popup.showAsLaction(more, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Share link for the current video; it is set in share and stays empty if "from" matches no
     * known source.
     */
    private String targetURL = "";

    /**
     * Builds the share link from the source and the intent id, then shows a five-column grid of
     * share targets. Title, description and cover come from the last detail response, so they are
     * null or empty before it arrives.
     */
    private void share() {
        if ("screen".equals(from)) {
            targetURL = "http://www.video-site.example/loveZhuang/jiemu.html?id=" + getIntent().getStringExtra("id");
        } else if ("teaching".equals(from)) {
            targetURL = "http://www.video-site.example/loveZhuang/jiaoxue.html?id=" + getIntent().getStringExtra("id");
        } else if ("game".equals(from)) {
            targetURL = "http://www.video-site.example/loveZhuang/saishi.html?id=" + getIntent().getStringExtra("id");
        }
        final CustomPopupWindow popup = new CustomPopupWindow.Builder(this).setContentView(R.layout.pop_share)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        RecyclerView rv = (RecyclerView) popup.getItemView(R.id.rv);
        final TextView cancle = (TextView) popup.getItemView(R.id.cancel);
        rv.setLayoutManager(new GridLayoutManager(this, 5));
        final ShareAdapter adapter = new ShareAdapter(this, "1");
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                popup.dismiss();
                // Positions 0 to 4 map in grid order to the five ShareUtils share methods; the
                // popup is dismissed before sharing starts.
                switch (position) {
                    //朋友圈
                    case 0:
                        shareUtils.shareToCircle(programName, sContent.getText().toString(),
                                targetURL, videoCover);
                        break;
                    //微信
                    case 1:
                        shareUtils.shareToWeiXin(programName, sContent.getText().toString(),
                                targetURL, videoCover);
                        break;
                    //QQ
                    case 2:
                        shareUtils.shareToQQ(programName, sContent.getText().toString(),
                                targetURL, videoCover);
                        break;
                    //Qzone
                    case 3:
                        shareUtils.shareToQzone(programName, sContent.getText().toString(),
                                targetURL, videoCover);
                        break;
                    //微博
                    case 4:
                        shareUtils.shareToWeibo(programName, sContent.getText().toString(),
                                targetURL, videoCover);
                        break;
                }
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(Gravity.BOTTOM, 0, 0);

    }

    /**
     * Copies the player state to the seek bar and time labels and returns the current position in
     * ms. Example: position 45,000 of 180,000 gives progress 250; a buffer percentage of 40 gives
     * secondary progress 400 on the same 1000 scale.
     */
    private long setProgress() {
        int position = videoplayer.getCurrentPosition();
        int duration = videoplayer.getDuration();
        if (bottomSeekProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                // Progress is left unchanged while the duration is 0 or unknown, which avoids
                // dividing by zero.
                bottomSeekProgress.setProgress((int) pos);
            }
            int percent = videoplayer.getBufferPercentage();
            bottomSeekProgress.setSecondaryProgress(percent * 10);
        }
        // Shows "--:--" in place of the total until the player reports a positive duration.
        if (total != null && duration > 0) {
            total.setText(stringForTime(duration));
        } else {
            total.setText("--:--");
        }
        if (current != null) {
            current.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * Shows the toolbar, bottom bar and play button and kicks the progress loop. A non-zero
     * timeout replaces any pending fade with a new one that many milliseconds away.
     */
    private void showBar(int timeout) {
        mShowing = true;
        toolbar.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    /**
     * Hides the controls and stops the progress loop; the mShowing check makes repeated calls
     * harmless.
     */
    private void hideBar() {
        if (mShowing) {
            toolbar.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            mHandler.removeMessages(SHOW_PROGRESS);
            mShowing = false;
        }
    }

    /**
     * Main-thread handler for the overlay: FADE_OUT hides the bars, and SHOW_PROGRESS refreshes
     * the display and schedules itself again. Its messages are cleared in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hideBar();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    msg = obtainMessage(SHOW_PROGRESS);
                    // The next tick is timed to the next whole second of playback: at position
                    // 45,300 the delay is 700 ms, so the labels change right as the second rolls
                    // over.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
            }
        }
    };

    /**
     * Formats milliseconds as hh:mm:ss, rounding to the nearest second: 3,725,600 ms gives 3,726
     * s, which prints as "01:02:06". Hours are always printed, so a short clip shows as
     * "00:01:05".
     */
    private static String stringForTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000.0 + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Sets the fullscreen window flag on every resume, hiding the status bar again after returning
     * from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * A successful return from the full-screen player resumes playback at the returned position;
     * every other result goes to ShareUtils for share callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A full-screen result with a code other than RESULT_OK falls through to ShareUtils
        // instead.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_FULL_VIDEO) {
                if (data != null) {
                    // Playback resumes at the position the full-screen player returned, 0 when the
                    // extra is missing; the progress loop restarts one second later.
                    videoplayer.seekTo(data.getIntExtra("position", 0));
                    videoplayer.start();
                    thumb.setVisibility(View.GONE);
                    start.setImageResource(R.drawable.jc_click_pause_selector);
                    showBar(sDefaultTimeout);
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                }
                return;
            }
        }

        if (shareUtils != null) {
            shareUtils.shareOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The flag is set after super, which already finishes the activity; onStop reads it to skip
     * pausing while the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackPressed = true;
        finish();
    }

    /**
     * When the activity is hidden without being closed, for example while the full-screen player
     * is open, playback pauses and the progress loop stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackPressed) {
            mHandler.removeMessages(SHOW_PROGRESS);
            videoplayer.pause();
        }
    }

    /**
     * 当各个Activity已经销毁，释放资源
     */
    @Override
    protected void onDestroy() {
        // Releases the player and drops all pending handler messages so no fade or progress tick
        // runs after destruction.
        super.onDestroy();
        //释放资源
        videoplayer.release();
        mHandler.removeCallbacksAndMessages(null);
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
    }

    /**
     * Loads details for a "screen" video by id and the stored uid (empty when logged out). On
     * status "1" it fills the header, counters and like and collect state, then starts the player;
     * on network errors nothing is shown.
     */
    private void getVideoDetail() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=videoInfo", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    // Any status other than "1" leaves the page unfilled; the nested "list" object
                    // must be present, since its fields are read without a null check.
                    if ("1".equals(status)) {
                        JSONObject data = jo.optJSONObject("data");
                        // Screen details use the field names program_name, video_cover, video_url
                        // and program_info; the teaching and game endpoints use title, cover, url
                        // and info.
                        programName = data.optJSONObject("list").optString("program_name");
                        videoCover = data.optJSONObject("list").optString("video_cover");
                        String look_num = data.optJSONObject("list").optString("look_num");
                        String time = data.optJSONObject("list").optString("time");
                        String videoURL = data.optJSONObject("list").optString("video_url");
                        programInfo = data.optJSONObject("list").optString("program_info");
                        String commentNum = data.optString("comment_num");
                        String likeNum = data.optString("like_num");
                        String collectNum = data.optString("collect_num");

                        like = data.optString("like");
                        collect = data.optString("collect");
                        // playVideo runs before the header is filled, so the cover starts loading
                        // as early as possible.
                        playVideo(videoCover, videoURL);
                        sTitle.setText(programName);
                        sTime.setText(title + "  " + time);
                        sNum.setText(look_num);

                        Spanned sp;
                        // From Android N the description is parsed with FROM_HTML_MODE_COMPACT;
                        // older versions only have the single-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sp = Html.fromHtml(programInfo, Html.FROM_HTML_MODE_COMPACT);
                        } else {
                            sp = Html.fromHtml(programInfo);
                        }

                        sContent.setText(sp);
                        tvComment.setText(commentNum);
                        tvCollect.setText(collectNum);
                        tvPraise.setText(likeNum);

                        // Like and collect icons sit above the counters and reflect the server
                        // flags; "1" selects the filled icon.
                        if ("1".equals(like)) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praised_l);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praise_state);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        }

                        if ("1".equals(collect)) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collected);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collect_state);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Description HTML from the last detail response, shared by the three detail loaders.
     */
    private String programInfo;

    /**
     * Replaces the comment list for a "screen" video with the server's array. Each element is
     * parsed by Gson into an InterlocutorComment; a status other than "1" keeps the current list.
     */
    private void getVideoComment() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=videoComment", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        JSONArray ja = jo.optJSONArray("data");
                        // The list is cleared only after a successful status, so the refresh after
                        // posting a comment swaps the contents in one step.
                        mData.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            InterlocutorComment interlocutorComment = gson.fromJson(ja.optString(i), InterlocutorComment.class);
                            mData.add(interlocutorComment);
                        }
                        adapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Created in initUI before any request starts, because the comment loaders use it in their
     * callbacks.
     */
    private Gson gson;

    /**
     * Loads details for a "teaching" video, adding the author's avatar, name, rank label and
     * signature to the fields the other loaders read. It needs the author views bound from the
     * stub in initUI.
     */
    private void getTeachDetail() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=video_info", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        JSONObject data = jo.optJSONObject("data");
                        programName = data.optJSONObject("list").optString("title");
                        videoCover = data.optJSONObject("list").optString("cover");
                        String look_num = data.optJSONObject("list").optString("look_num");
                        String videoURL = data.optJSONObject("list").optString("url");
                        programInfo = data.optJSONObject("list").optString("info");
                        String name = data.optJSONObject("list").optString("user_nicename");
                        String headImgURL = data.optJSONObject("list").optString("avatar");
                        String rank = data.optJSONObject("list").optString("rank");
                        String lable = data.optJSONObject("list").optString("rank_name");
                        String signStr = data.optJSONObject("list").optString("sign");
                        String commentNum = data.optString("comment_num");
                        String likeNum = data.optString("like_num");
                        String collectNum = data.optString("collect_num");

                        like = data.optString("like");
                        collect = data.optString("collect");
                        playVideo(videoCover, videoURL);
                        sTitle.setText(programName);
                        sNum.setText(look_num);
                        // The author views exist only after initUI inflated the stub, which
                        // happens only for "teaching".
                        SomeUtils.imageStyle(VideoDetailActivity.this, headImgURL, head);
                        VideoDetailActivity.this.name.setText(name);
                        label.setText(lable);
                        // Rank "0" hides the badge and shows the signature as given; any other
                        // rank shows the badge with a prefixed signature, or a placeholder when
                        // the signature is empty.
                        if ("0".equals(rank)) {
                            v.setVisibility(View.GONE);
                            sign.setText(signStr);
                        } else if ("2".equals(rank)) {
                            v.setVisibility(View.VISIBLE);
                            sign.setText(SomeUtils.isEmpty(signStr) ? "签名未设置" : "爱撞认证：" + signStr);
                        } else {
                            v.setVisibility(View.VISIBLE);
                            sign.setText(SomeUtils.isEmpty(signStr) ? "签名未设置" : "爱撞认证：" + signStr);
                        }
                        Spanned sp;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sp = Html.fromHtml(programInfo, Html.FROM_HTML_MODE_COMPACT);
                        } else {
                            sp = Html.fromHtml(programInfo);
                        }

                        sContent.setText(sp);
                        tvComment.setText(commentNum);
                        tvCollect.setText(collectNum);
                        tvPraise.setText(likeNum);

                        if ("1".equals(like)) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praised_l);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praise_state);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        }

                        if ("1".equals(collect)) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collected);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collect_state);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Replaces the comment list for a "teaching" video, parsing it the same way as the screen
     * comments.
     */
    private void getTeachComment() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=teachComment", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        JSONArray ja = jo.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            InterlocutorComment interlocutorComment = gson.fromJson(ja.optString(i), InterlocutorComment.class);
                            mData.add(interlocutorComment);
                        }
                        adapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Loads details for a "game" video; the fields and UI updates match the screen loader apart
     * from the field names.
     */
    private void getGameDetail() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=gameInfo", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        JSONObject data = jo.optJSONObject("data");
                        programName = data.optJSONObject("list").optString("title");
                        videoCover = data.optJSONObject("list").optString("cover");
                        String look_num = data.optJSONObject("list").optString("look_num");
                        String time = data.optJSONObject("list").optString("time");
                        String videoURL = data.optJSONObject("list").optString("url");
                        programInfo = data.optJSONObject("list").optString("info");
                        String commentNum = data.optString("comment_num");
                        String likeNum = data.optString("like_num");
                        String collectNum = data.optString("collect_num");

                        like = data.optString("like");
                        collect = data.optString("collect");
                        playVideo(videoCover, videoURL);
                        sTitle.setText(programName);
                        // title is only read for "screen", so here the time line starts with two
                        // spaces.
                        sTime.setText(title + "  " + time);
                        sNum.setText(look_num);
                        Spanned sp;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sp = Html.fromHtml(programInfo, Html.FROM_HTML_MODE_COMPACT);
                        } else {
                            sp = Html.fromHtml(programInfo);
                        }
                        sContent.setText(sp);
                        tvComment.setText(commentNum);
                        tvCollect.setText(collectNum);
                        tvPraise.setText(likeNum);

                        if ("1".equals(like)) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praised_l);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praise_state);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        }

                        if ("1".equals(collect)) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collected);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collect_state);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Replaces the comment list for a "game" video, parsing it the same way as the other comment
     * loaders.
     */
    private void getGameComment() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=gameComment", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        JSONArray ja = jo.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            InterlocutorComment interlocutorComment = gson.fromJson(ja.optString(i), InterlocutorComment.class);
                            mData.add(interlocutorComment);
                        }
                        adapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Posts a view record for this video, with the id sent as lesson_id and a type chosen by
     * source. The response and any errors are ignored.
     */
    private void record() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("lesson_id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        String type = "";
        if ("screen".equals(from)) {
            type = "program";
        } else if ("teaching".equals(from)) {
            type = "teach";
        } else if ("game".equals(from)) {
            type = "game_video";
        }
        params.put("type", type);
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Lesson&m=Index&a=look_history", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {

            }
        }, this);
    }

    /**
     * 发送评论
     *
     * @param isDirect true 为直接评论，false 为回复 pos 处的评论
     */
    private void reback(boolean isDirect) {
        // Chooses the comment endpoint by source; any "from" value that is not "screen" or
        // "teaching" posts to the game endpoint.
        String url;
        if ("screen".equals(from)) {
            url = "http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=program_comment";
        } else if ("teaching".equals(from)) {
            url = "http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=teach_comment";
        } else {
            url = "http://www.video-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=game_comment";
        }
        HashMap<String, String> params = new HashMap<>(5);
        // A reply sends the id of the comment at pos as parentid, and a top-level comment sends
        // "0"; reply mode relies on pos pointing at a current row.
        if (!isDirect) {
            params.put("parentid", mData.get(pos).getId());
        } else {
            params.put("parentid", "0");
        }
        params.put("id", getIntent().getStringExtra("id"));
        params.put("content", et.getText().toString().trim());
        params.put("uid", (String) SharePreferenceUtils.get(getApplicationContext(), "uid", ""));
        // City is read from preferences, falling back to the fixed default when none is stored.
        params.put("city", (String) SharePreferenceUtils.get(getApplicationContext(), "city", "杭州"));

        MyStringRequset.post(url, params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        showShort("回复成功");
                        et.setText("");
                        // The displayed comment count must be a plain integer for this parse; it
                        // is bumped locally instead of being reloaded.
                        int i = Integer.parseInt(tvComment.getText().toString().trim());
                        tvComment.setText(String.valueOf(i + 1));
                        // Reloads the comment list for the same source so the new comment or reply
                        // appears.
                        if ("screen".equals(from)) {
                            getVideoComment();
                        } else if ("teaching".equals(from)) {
                            getTeachComment();
                        } else if ("game".equals(from)) {
                            getGameComment();
                        }
                    } else {
                        showShort("回复失败");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Likes either the video (index 0) or the comment at pos (index 1), identified by type_id and
     * a type string. Status "1" updates the matching counter locally; status "2" means the user
     * already liked it.
     */
    private void praise(final String type_id, String type, final int index) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("type_id", type_id);
        params.put("uid", (String) SharePreferenceUtils.get(getApplicationContext(), "uid", ""));
        params.put("type", type);
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        // For the video, the icon is switched to filled and the number shown is
                        // incremented; it must hold a plain integer.
                        if (index == 0) {
                            Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_praised_l);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                            tvPraise.setText("" + (Integer.parseInt(tvPraise.getText().toString()) + 1));
                        } else {
                            Log.e("pos:", "---" + pos);
                            // For a comment, the model is updated in place and only that row is
                            // rebound; likecount must be a numeric string.
                            mData.get(pos).setLike("1");
                            int count = Integer.parseInt(mData.get(pos).getLikecount());
                            mData.get(pos).setLikecount(String.valueOf(++count));
                            // the list has one header view, so item positions are shifted by one
                            adapter.notifyItemChanged(pos + 1);
                        }
                    } else if ("2".equals(status)) {
                        // Status "2" only shows a notice; the icon and count stay as they are.
                        showShort("已经点过赞！");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Adds this video to the user's collection; on status "1" it sets the collect flag to "1",
     * switches the icon and adds one to the shown count.
     */
    private void collect(String type) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(getApplicationContext(), "uid", ""));
        params.put("type", type);
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Forpublic&m=Index&a=collect", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        // The flag is updated so the next tap on the collect counter calls
                        // cancelCollect.
                        collect = "1";
                        showShort("收藏成功");
                        Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collected);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvCollect.setCompoundDrawables(null, drawable, null, null);
                        int i = Integer.parseInt(tvCollect.getText().toString().trim());
                        tvCollect.setText(String.valueOf(i + 1));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Removes this video from the collection; on status "1" it sets the flag to "0", restores the
     * outline icon and subtracts one from the shown count.
     */
    private void cancelCollect(String type) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("uid", (String) SharePreferenceUtils.get(getApplicationContext(), "uid", ""));
        params.put("type", type);
        MyStringRequset.post("http://www.video-site.example/LoveBump/index.php?g=Forpublic&m=Index&a=delete", params, new VolleyCallbackHandler() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status");
                    if ("1".equals(status)) {
                        collect = "0";
                        showShort("取消收藏成功");
                        Drawable drawable = ContextCompat.getDrawable(VideoDetailActivity.this, R.drawable.icon_collect_state);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvCollect.setCompoundDrawables(null, drawable, null, null);
                        int i = Integer.parseInt(tvCollect.getText().toString().trim());
                        tvCollect.setText(String.valueOf(i - 1));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    /**
     * Handles taps on the collect and praise counters and the more button; collect and praise
     * require a stored uid and otherwise open the login screen.
     */
    @Override
    public void handleClick(View v) {
        String type = "";
        switch (v.getId()) {
            case R.id.tv_collect:
                // The collect type for "screen" is "program_video", while praise and view records
                // use "program" for the same source.
                if ("screen".equals(from)) {
                    type = "program_video";
                } else if ("teaching".equals(from)) {
                    type = "teach";
                } else if ("game".equals(from)) {
                    type = "game_video";
                }
                if (!SharePreferenceUtils.contains(this, "uid")) {
                    startActivity(getIntent(LoginActivity.class));
                    return;
                }
                // Only a flag of "0" collects; any other value, including null before the detail
                // loads, sends a cancel request.
                if ("0".equals(collect)) {
                    collect(type);
                } else {
                    cancelCollect(type);
                }
                break;
            case R.id.tv_praise:
                if ("screen".equals(from)) {
                    type = "program";
                } else if ("teaching".equals(from)) {
                    type = "teach";
                } else if ("game".equals(from)) {
                    type = "game_video";
                }
                if (!SharePreferenceUtils.contains(this, "uid")) {
                    startActivity(getIntent(LoginActivity.class));
                    return;
                }
                // Likes the video itself by its intent id, with index 0 so praise updates the
                // page's counter rather than a comment row.
                praise(getIntent().getStringExtra("id"), type, 0);

                break;
            case R.id.more:
                showPop();
                break;
        }
    }
}
