/*
 * Shows one course lesson: a header with an embedded video player, course details and buy, share,
 * collect and like actions, above a list of user comments, all loaded by form posts to web
 * endpoints. getData fills the header and reads the buy, price and me strings, which then decide
 * who sees playback controls, whether a 30-second preview countdown runs and whether a moving ID
 * watermark is drawn. mHandler on the main thread drives three loops: hiding the control bar,
 * refreshing the seek bar each second, and adding watermark lines that a background scheduler
 * requests. Sending, replying and liking share pos, the last tapped comment row.
 */
package sq.com.aizhuang.activity.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.ShareAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.CourseComment;
import sq.com.aizhuang.bean.Lesson;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.player.media.NEVideoPlayView;
import sq.com.aizhuang.util.AppManager;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.KeyboardUtils;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.ShareUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.view.CustomDialog;

/**
 * Views registered with setOnClickListener(this) are the ones whose ids are switched on in
 * handleClick; the screen hooks such as setView, initUI, initData and addListener are overrides of
 * BaseActivity.
 */
public class CourseActivity extends BaseActivity {

    /**
     * Handler message code for hiding the control bar. It has the same value as TO_FULL_VIDEO, but
     * that one is only used as a startActivityForResult request code, so the two are never
     * compared with each other.
     */
    private static final int FADE_OUT = 1;
    private static final int TO_FULL_VIDEO = 1;
    /**
     * Handler message code for the seek-bar refresh, which re-posts itself about once a second
     * until it is removed.
     */
    private static final int SHOW_PROGRESS = 2;
    /**
     * Handler message code that adds one moving watermark line to marqueeLayout.
     */
    private static final int SHOW_DANMU = 3;
    /**
     * Milliseconds the control bar stays up after an interaction before FADE_OUT hides it.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private String lessonId;
    /**
     * Server flag; when it is "1" the course is treated like a free one in showBar, the play
     * button and the buy-state branches in getData.
     */
    private String me;
    private TextView current;
    private TextView total;
    private TextView title;
    private TextView name;
    private TextView label;
    private TextView sign;
    private TextView buyState;
    private TextView content;
    private TextView buyNums;
    private ImageView more;
    private RecyclerView rv;
    /**
     * Comment list adapter over mData; it also carries the video header view at adapter position
     * 0.
     */
    private BaseQuickAdapter adapter;
    /**
     * Lesson list adapter over mList; it is created only when the ViewStub is inflated for type
     * "2".
     */
    private BaseQuickAdapter adapter1;
    /**
     * Comments shown in the list; getComment clears and refills it on every load.
     */
    private ArrayList<CourseComment> mData = new ArrayList<>();
    private CircleImageView head;
    private String courseInfo;
    private ImageView thumb;
    private NEVideoPlayView videoplayer;
    private LinearLayout layoutBottom;
    private Toolbar toolbar;
    /**
     * Share link prefix; lessonId is appended for each share channel.
     */
    private static final String SHARE_URL = "http://www.course-app.example/lovezhuang/courcedetail.html?class_type=2&fen=1&lesson_id=";
    /**
     * Server flag; "1" enables the watermark loop and full-screen looping, "0" blocks posting
     * comments in reback.
     */
    private String buy;
    private FrameLayout startLayout;
    private FrameLayout video;
    private SeekBar bottomSeekProgress;
    private ImageView start;
    /**
     * Set by onBackPressed so that onStop does not pause the player on the way out.
     */
    private boolean mBackPressed;
    private ImageView fullscreen;
    private EditText et;
    private String uid;
    private LinearLayout tip;
    private ShareUtils shareUtils;
    /**
     * True when the text box posts a top-level comment, false when it replies to the comment at
     * pos.
     */
    private boolean isReback = true;
    /**
     * Index into mData of the last comment row whose child view was tapped; -1 until a row is
     * tapped.
     */
    private int pos = -1;
    /**
     * Single-thread scheduler that periodically asks for a watermark line; it is shut down and
     * replaced on each play, and shut down on pause, drag, completion and destroy.
     */
    private ScheduledExecutorService service;
    private String courseCover;
    private String courseName;
    /**
     * Preview countdown; it is created in getData only for a paid course the user has not bought
     * and does not own.
     */
    private TimeCount count;
    private boolean isCoach = false;
    private String type;
    /**
     * View inflated from the ViewStub for the lesson list; it stays null unless type is "2".
     */
    private View vv;
    /**
     * Compared as the exact text "0.00" to detect a free course.
     */
    private String price;
    private String vipPrice;
    private ArrayList<Lesson> mList;
    private String isV;
    /**
     * Shown in the watermark text; getData sets it only for a paid course that has been bought.
     */
    private String tel;
    private TextView tvComment;
    private TextView tvCollect;
    private boolean isCollect = false;
    private TextView tvPraise;
    /**
     * Band index used by the previous watermark line, read by getRamdomY.
     */
    int lastY;
    /**
     * Set when the preview countdown ends; afterwards the play button opens the buy dialog instead
     * of playing.
     */
    private boolean isFinished = false;
    private ImageView v;
    /**
     * Index in mList of the lesson currently loaded in the player; the lesson adapter highlights
     * that row.
     */
    private int position = 0;
    private FrameLayout marqueeLayout;
    private boolean isRunning = false;
    /**
     * Runs on the scheduler's worker thread, so it only posts SHOW_DANMU and leaves all view work
     * to mHandler on the main thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                mHandler.sendEmptyMessage(SHOW_DANMU);
            }
        }
    };

    /**
     * Adds the keyboard-tracking layout listener to the window's root view, so the content is
     * padded up while the soft keyboard is open.
     */
    @Override
    protected void afterSetView() {
        final View decorView = getWindow().getDecorView();
        final View contentView = findViewById(android.R.id.content);

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, contentView));
    }

    /**
     * On each layout pass the keyboard height is the screen height minus the bottom of the visible
     * frame; for example a 1920-pixel screen with a visible bottom of 1100 gives 820, and the
     * content gets 820 pixels of bottom padding.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDifference = 0;
                Rect rect = new Rect();
                //获取屏幕的可见区域
                decorView.getWindowVisibleDisplayFrame(rect);
                //获取屏幕的高度
                int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                //计算出键盘的高度
                heightDifference = screenHeight - rect.bottom;

                // A non-zero difference means the keyboard is open; a zero difference with
                // leftover padding means it has just closed.
                if (heightDifference != 0) {
                    //获取view当下距离底部的paddingBottom
                    int paddingDifference = contentView.getPaddingBottom() - heightDifference;
                    //如果相等，就不会执行上面的赋值操作，键盘回弹时只会调一次
                    if (paddingDifference != 0) {
                        // Padding is set only when it differs from the measured height, so
                        // repeated layout passes do not set it again.
                        contentView.setPadding(0, 0, 0, heightDifference);
                    }
                } else if (contentView.getPaddingBottom() != 0) {
                    //去除上面键盘弹起paddingbottom高度
                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        };
    }

    /**
     * 音频焦点改变监听器
     */
    AudioManager audioManager;
    /**
     * Only logs focus changes; playback is paused and resumed by the click, seek and lifecycle
     * code, not by this listener.
     */
    private AudioManager.OnAudioFocusChangeListener mAFListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            Log.e("音频监听", i + "");
        }
    };

    /**
     * Click router for the buy label, share icon, collect, comment and like views registered with
     * this activity.
     */
    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.buy_state:
                // With no stored uid the user is sent to the login screen instead of the purchase
                // popup.
                if (TextUtils.isEmpty(uid)) {
                    startActivity(getIntent(LoginActivity.class));
                    return;
                }
                // The popup opens only while the label reads the purchase text; the free and
                // bought labels set in getData make this click do nothing.
                if ("购买".equals(buyState.getText().toString()))
                    showPop();
                break;
            case R.id.more:
                share();
                break;
            case R.id.tv_collect:
                // Toggles the collection using isCollect, which getData and the collect responses
                // keep in step with the icon.
                if (SharePreferenceUtils.contains(this, "uid")) {
                    if (!isCollect) {
                        collect();
                    } else {
                        cancelCollect();
                    }
                } else {
                    startActivity(getIntent(LoginActivity.class));
                }
                break;
            case R.id.tv_comment:
                // Switches the text box back to top-level comment mode before focusing it.
                isReback = true;
                et.setHint("写点什么");
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                // The keyboard is opened 500 ms after the focus request rather than in the same
                // pass.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeybord(et);
                    }
                }, 500);
                break;
            case R.id.tv_praise:
                if (SharePreferenceUtils.contains(this, "uid")) {
                    // Flag 0 tells praise to update the lesson's like icon and count rather than a
                    // comment row.
                    praise(lessonId, "lesson", 0);
                } else {
                    startActivity(getIntent(LoginActivity.class));
                }
                break;

        }
    }

    /**
     * Full-screen purchase sheet showing the list price and the VIP price; it is skipped when the
     * activity is already finishing.
     */
    private void showPop() {
        if (!isFinishing()) {
            final CustomPopupWindow popup = new CustomPopupWindow.Builder(this)
                    .setContentView(R.layout.buy_course).setwidth(-1).setheight(-1)
                    .setFouse(true).setOutSideCancel(true).builder();
            TextView text1 = (TextView) popup.getItemView(R.id.text1);
            TextView text2 = (TextView) popup.getItemView(R.id.text2);
            TextView buy = (TextView) popup.getItemView(R.id.item);
            TextView cancel = (TextView) popup.getItemView(R.id.cancel);
            text1.setText("原价 ： ¥ " + price);
            text2.setText("¥ " + vipPrice);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    // The price sent to the payment screen is vipPrice when the server's vip flag
                    // is "1", otherwise the list price.
                    startActivity(new Intent(CourseActivity.this, EnsurePayActivity.class).putExtra("price", "1".equals(isV) ? vipPrice : price).putExtra("typeId", lessonId));
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });
            popup.showAsLaction(more, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Bottom sheet with a five-column grid of share targets; picking one dismisses the sheet and
     * shares the course name, plain text of the course info, the share link and the cover.
     */
    private void share() {
        final CustomPopupWindow pop = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_share).setwidth(ViewGroup.LayoutParams.MATCH_PARENT).setheight(ViewGroup.LayoutParams.WRAP_CONTENT).setFouse(true)
                .setOutSideCancel(true).setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        RecyclerView rv = (RecyclerView) pop.getItemView(R.id.rv);
        final TextView cancel = (TextView) pop.getItemView(R.id.cancel);
        rv.setLayoutManager(new GridLayoutManager(this, 5));
        final ShareAdapter adapter = new ShareAdapter(this, "1");
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                pop.dismiss();
                // Grid positions 0 to 4 map to the five ShareUtils channels in order; any other
                // position does nothing.
                switch (pos) {
                    case 0:
                        shareUtils.shareToCircle(courseName, SomeUtils.htmlIntoText(courseInfo), SHARE_URL + lessonId, courseCover);
                        break;
                    case 1:
                        shareUtils.shareToWeiXin(courseName, SomeUtils.htmlIntoText(courseInfo), SHARE_URL + lessonId, courseCover);
                        break;
                    case 2:
                        shareUtils.shareToQQ(courseName, SomeUtils.htmlIntoText(courseInfo), SHARE_URL + lessonId, courseCover);
                        break;
                    case 3:
                        shareUtils.shareToQzone(courseName, SomeUtils.htmlIntoText(courseInfo), SHARE_URL + lessonId, courseCover);
                        break;
                    case 4:
                        shareUtils.shareToWeibo(courseName, SomeUtils.htmlIntoText(courseInfo), SHARE_URL + lessonId, courseCover);
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        pop.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    /**
     * Picks a vertical position in one of three bands of marqueeLayout. For a height of 400, band
     * 0 gives 76 to 174, band 1 gives 76 to 274 and band 2 gives 176 to 324; offsets of at least
     * an eighth of the height push down from the base, smaller ones pull up. The band used for y
     * is the one drawn at random, and the value after avoidTheSameY is kept in lastY.
     */
    private float getRamdomY() {
        int y = 0;
        int curr = (int) (Math.random() * 3);
        switch (curr) {
            case 0:
                curr = avoidTheSameY(curr, lastY);
                int baseY = marqueeLayout.getHeight() / 4 - 25;
                int offset = (int) (Math.random() * marqueeLayout.getHeight() / 4);
                if (offset >= marqueeLayout.getHeight() / 8) {
                    y = baseY + offset;
                } else {
                    y = baseY - offset + 50;
                }
                lastY = curr;
                break;
            case 1:
                curr = avoidTheSameY(curr, lastY);
                baseY = marqueeLayout.getHeight() / 2 - 25;
                offset = (int) (Math.random() * marqueeLayout.getHeight() / 4);
                if (offset >= marqueeLayout.getHeight() / 8) {
                    y = baseY + offset;
                } else {
                    y = baseY - offset;
                }
                lastY = curr;
                break;
            case 2:
                curr = avoidTheSameY(curr, lastY);
                baseY = marqueeLayout.getHeight() * 3 / 4 - 25;
                offset = (int) (Math.random() * marqueeLayout.getHeight() / 4);
                if (offset >= marqueeLayout.getHeight() / 8) {
                    y = baseY + offset - 50;
                } else {
                    y = baseY - offset;
                }
                lastY = curr;
                break;
        }
        return y;

    }

    /**
     * Steps curr forward by one when it equals lastY, and wraps 4 back to 0; for example curr 2
     * with lastY 2 returns 3, and curr 1 with lastY 0 returns 1 unchanged.
     */
    private int avoidTheSameY(int curr, int lastY) {
        if (curr == lastY) {
            curr++;
        }
        if (curr == 4) {
            curr = 0;
        }
        return curr;
    }

    /**
     * Reads the lesson id, type and coach flag from the launching intent, builds the video header
     * and both adapters, and loads the stored uid and share helper.
     */
    @Override
    public void initUI() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        lessonId = getIntent().getStringExtra("lesson_id");
        type = getIntent().getStringExtra("type");
        isCoach = getIntent().getBooleanExtra("isCoach", false);

        rv = (RecyclerView) findViewById(R.id.rv);
        // The header is inflated with the list's parent only for layout parameters and is not
        // attached; it becomes the comment adapter's header further down.
        View view = LayoutInflater.from(this).inflate(R.layout.rv_header_video, (ViewGroup) rv.getParent(), false);
        videoplayer = (NEVideoPlayView) view.findViewById(R.id.videoplayer);
        thumb = (ImageView) view.findViewById(R.id.thumb);
        layoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);
        current = (TextView) view.findViewById(R.id.current);
        bottomSeekProgress = (SeekBar) view.findViewById(R.id.bottom_seek_progress);
        total = (TextView) view.findViewById(R.id.total);
        fullscreen = (ImageView) view.findViewById(R.id.fullscreen);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        startLayout = (FrameLayout) view.findViewById(R.id.start_layout);
        start = (ImageView) view.findViewById(R.id.start);
        video = (FrameLayout) view.findViewById(R.id.video);
        more = (ImageView) view.findViewById(R.id.more);
        title = (TextView) view.findViewById(R.id.title);
        buyState = (TextView) view.findViewById(R.id.buy_state);
        buyNums = (TextView) view.findViewById(R.id.buy_nums);
        content = (TextView) view.findViewById(R.id.content);
        name = (TextView) view.findViewById(R.id.name);
        label = (TextView) view.findViewById(R.id.label);
        sign = (TextView) view.findViewById(R.id.sign);
        head = (CircleImageView) view.findViewById(R.id.head);
        tip = (LinearLayout) view.findViewById(R.id.tip);
        marqueeLayout = ((FrameLayout) view.findViewById(R.id.marqueeLayout));

        // The stub holds the lesson list and is inflated only for type "2"; other types leave it
        // uninflated and vv null.
        ViewStub stub = (ViewStub) view.findViewById(R.id.myViewStub);

        et = (EditText) findViewById(R.id.et);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvPraise = (TextView) findViewById(R.id.tv_praise);

        if ("2".equals(type) && stub != null) {
            vv = stub.inflate();
            mList = new ArrayList<>();
            RecyclerView rv = (RecyclerView) vv.findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setNestedScrollingEnabled(false);
            // Lesson rows show name and time; the row at position gets the state marker and the
            // red title color, and every other row is reset to the plain color because rows are
            // recycled.
            adapter1 = new BaseQuickAdapter<Lesson, BaseViewHolder>(R.layout.rv_lesson_item, mList) {
                @Override
                protected void convert(BaseViewHolder helper, Lesson item) {
                    helper.setText(R.id.title, item.getName()).setText(R.id.time, item.getTime());
                    if (helper.getLayoutPosition() == position) {
                        helper.setGone(R.id.state, true).setTextColor(R.id.title, ContextCompat.getColor(mContext, R.color.color_EB003B));
                    } else {
                        helper.setGone(R.id.state, false).setTextColor(R.id.title, ContextCompat.getColor(mContext, R.color.color_202020));
                    }
                    // The divider is hidden on the last row only.
                    if (helper.getLayoutPosition() + 1 == mList.size()) {
                        helper.setGone(R.id.divider, false);
                    } else {
                        helper.setGone(R.id.divider, true);

                    }
                }
            };
            rv.setAdapter(adapter1);
            // Tapping a lesson loads its cover and video into the player, then redraws just the
            // previously highlighted row and the new one.
            adapter1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    courseCover = mList.get(position).getClass_cover();
                    playVideo(courseCover, mList.get(position).getClass_video());
                    int lastPosition = CourseActivity.this.position;

                    CourseActivity.this.position = position;
                    adapter1.notifyItemChanged(lastPosition);
                    adapter1.notifyItemChanged(position);
                }
            });
        }

        // Comment rows show avatar, text, name, level, time with city and like count, and register
        // child clicks for the avatar, like count, comment count and another icon.
        adapter = new BaseQuickAdapter<CourseComment, BaseViewHolder>(R.layout.rv_interlocution_comment, mData) {
            @Override
            protected void convert(BaseViewHolder helper, CourseComment item) {
                SomeUtils.imageStyle(mContext, item.getAvatar(), helper.getView(R.id.head));
                helper.setText(R.id.content, item.getContent()).setText(R.id.name, item.getUser_nicename())
                        .setText(R.id.grade, item.getLevel()).setText(R.id.time_and_area, item.getTime() +
                        "·" + item.getCity()).addOnClickListener(R.id.iv_adapt).setText(R.id.praise_num, item.getLike_num()).addOnClickListener(R.id.praise_num)
                        .addOnClickListener(R.id.head).addOnClickListener(R.id.comment_num);
                TextView tvPraise = helper.getView(R.id.praise_num);

                // The like icon reflects the item's like flag; both branches set an icon because
                // recycled rows may carry the other one.
                if ("1".equals(item.getLike())) {
                    Drawable drawble = ContextCompat.getDrawable(mContext, R.drawable.icon_praised_s);
                    drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                    tvPraise.setCompoundDrawables(drawble, null, null, null);
                } else {
                    Drawable drawble = ContextCompat.getDrawable(mContext, R.drawable.icon_praise_s);
                    drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                    tvPraise.setCompoundDrawables(drawble, null, null, null);
                }
                // setGone with true makes a view visible and with false hides it, so a rank of "0"
                // hides the badge view.
                if ("0".equals(item.getRank())) {
                    helper.setGone(R.id.v, false);
                } else {
                    helper.setGone(R.id.v, true);
                }

                // Only the first reply in the comment's back list is shown; a null or empty list
                // hides the reply area.
                if (item.getBack() != null && item.getBack().size() != 0) {
                    helper.setGone(R.id.rl_back, true).setText(R.id.back_name, item.getBack().get(0).getUser_nicename())
                            .setText(R.id.back_grade, item.getBack().get(0).getLevel()).setText(R.id.back_content, item.getBack().get(0).getContent());
                } else {
                    helper.setGone(R.id.rl_back, false);
                }
            }
        };
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The header sits at adapter position 0, so comment index i is displayed at adapter
        // position i + 1.
        adapter.addHeaderView(view);
        // Keeps the header visible even when the comment list is empty.
        adapter.setHeaderAndEmpty(true);
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        shareUtils = new ShareUtils(this);

    }

    /**
     * Starts the lesson request and the comment request independently; their responses may arrive
     * in either order.
     */
    @Override
    public void initData() {
        getData();
        getComment();
    }

    /**
     * Wires the click targets, the send action of the text box, the back arrow and the comment row
     * child clicks.
     */
    @Override
    public void addListener() {
        buyState.setOnClickListener(this);
        more.setOnClickListener(this);
        et.setSingleLine(true);
        et.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Pressing send posts the text as a new comment or a reply, depending on isReback, once a
        // login uid is stored.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (SharePreferenceUtils.contains(CourseActivity.this, "uid")) {
                        // Blank or whitespace-only input shows a prompt and sends nothing.
                        if (et.getText().toString().trim().equals("")) {
                            showCenterShort("请输入内容");
                            return false;
                        } else {
                            reback(isReback);
                        }
                    } else {
                        startActivity(getIntent(LoginActivity.class));
                    }
                }
                return false;
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Losing focus drops any pending reply target, so the next send is a top-level
                // comment.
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
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row index is stored before the switch, because praise and reback
                // later read mData at pos.
                pos = position;

                switch (view.getId()) {
                    case R.id.praise_num:

                        // Flag 1 tells praise to update this comment's row instead of the lesson
                        // header.
                        praise(mData.get(position).getId(), "lesson_comment", 1);
                        break;
                    case R.id.comment_num:
                        // Reply mode: the hint names the comment's author and the next send uses
                        // this row's id as parentid.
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
                        // Opens the profile screen of the comment's author.
                        startActivity(new Intent(CourseActivity.this, PersonalDetailActivity.class).putExtra("id", mData.get(position).getUid()));
                        break;
                }
            }
        });
    }

    /**
     * Passes new intents to the share helper.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareUtils != null)
            shareUtils.shareOnNewIntent(intent);
    }

    /**
     * Created on the main thread with the activity, so all three message types update views
     * safely; timers from other threads reach the UI only through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hideBar();
                    break;
                case SHOW_PROGRESS:
                    // Refreshes the seek bar and labels, then schedules the next refresh at the
                    // next whole second of playback; for example a position of 12345 ms gives a
                    // delay of 1000 - 345 = 655 ms.
                    long pos = setProgress();
                    msg = obtainMessage(SHOW_PROGRESS);

                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
                case SHOW_DANMU:
                    // Builds a 50-pixel-high white label with the user's id and phone number and
                    // places it at a random band height.
                    final TextView marqueeText = new TextView(CourseActivity.this);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 50);
                    marqueeText.setLayoutParams(params);
                    marqueeText.setText("ID:" + uid + "/" + tel);
                    marqueeText.setTextColor(ContextCompat.getColor(CourseActivity.this, R.color.white));
                    marqueeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    marqueeText.setY(getRamdomY());
                    // The label starts at the right edge of marqueeLayout, outside its visible
                    // area.
                    marqueeText.setX(marqueeLayout.getWidth() + marqueeText.getWidth());
                    marqueeLayout.addView(marqueeText);
                    // Slides the label left by the layout's width over 16 seconds, moving it
                    // across the video area.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(marqueeText, "translationX", -marqueeLayout.getWidth());
                    animator.setDuration(16000);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // When the slide ends the label is removed, so each request adds only
                            // one short-lived view.
                            animator.cancel();
                            marqueeText.clearAnimation();
                            marqueeLayout.removeView(marqueeText);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();

                    break;
            }
        }
    };

    /**
     * Loads the cover into the thumbnail and points the player at the URL with fixed on-demand
     * settings, then installs the play, seek, touch, completion and full-screen handlers; it is
     * called again for each lesson chosen from the list.
     */
    private void playVideo(String cover, String url) {

        Glide.with(getApplicationContext()).load(cover).into(thumb);//设置缩略图

        videoplayer.setBufferStrategy(3);
        videoplayer.setHardwareDecoder(false);
        videoplayer.setMediaType("videoondemand");
        videoplayer.setVideoPath(url);
        videoplayer.requestFocus();
        videoplayer.setVideoScalingMode(3);
        videoplayer.setEnableBackgroundPlay(false);
        // When preparation ends the player is paused straight away, so nothing plays until the
        // user taps; the labels are filled and the seek bar uses a 0 to 1000 scale.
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
                bottomSeekProgress.setMax(1000);
                isPrepared = true;
            }
        });
        // 播放开始与暂停
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the player is prepared are ignored.
                if (!isPrepared) return;

                // After the preview countdown has ended the button only offers the purchase
                // dialog.
                if (isFinished) {
                    showBuy();
                } else {
                    // Pausing gives up audio focus and stops the progress loop, pending watermark
                    // lines and the watermark scheduler.
                    if (videoplayer.isPlaying()) {
                        audioManager.abandonAudioFocus(mAFListener);
                        videoplayer.pause();
                        start.setImageResource(R.drawable.jc_click_play_selector);
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mHandler.removeMessages(SHOW_DANMU);
                        if (service != null && !service.isTerminated()) {
                            service.shutdownNow();
                        }
                    } else {
                        // Playing requests music audio focus and records a view through record()
                        // before starting.
                        audioManager.requestAudioFocus(mAFListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        record();
                        videoplayer.start();
                        thumb.setVisibility(View.GONE);
                        start.setImageResource(R.drawable.jc_click_pause_selector);
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        // Bought courses get a new watermark scheduler: first request after 1
                        // second, then 45 seconds after each run ends.
                        if ("1".equals(buy)) {
                            if (service != null)
                                service.shutdownNow();
                            service = Executors.newSingleThreadScheduledExecutor();
                            service.scheduleWithFixedDelay(runnable, 1, 45, TimeUnit.SECONDS);
                        } else if (!"0.00".equals(price) && !"1".equals(me) && count != null) {
                            count.start();
                            layoutBottom.setVisibility(View.GONE);
                            startLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every tap that is not blocked by the preview end shows the bar with the
                    // default auto-hide.
                    showBar(DEFAULT_TIMEOUT);
                }
            }
        });
        bottomSeekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging alone changes nothing; the seek happens when the drag ends.
                if (!fromUser) {
                    return;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // During a drag the bar is kept up for an hour, effectively until release, and
                // playback, refresh and the watermark scheduler are stopped.
                showBar(3600000);
                mHandler.removeMessages(SHOW_PROGRESS);
                if (videoplayer.isPlaying()) {

                    videoplayer.pause();
                }

                if (service != null && !service.isTerminated()) {
                    service.shutdownNow();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!videoplayer.isPlaying()) {
                    long duration = videoplayer.getDuration();
                    // Maps the 0 to 1000 bar scale back to milliseconds; a 120000 ms video at
                    // progress 250 seeks to 30000 ms.
                    long newposition = (duration * seekBar.getProgress()) / 1000;
                    audioManager.requestAudioFocus(mAFListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    videoplayer.seekTo(newposition);
                    videoplayer.start();
                    thumb.setVisibility(View.GONE);
                    start.setImageResource(R.drawable.jc_click_pause_selector);

                }
                showBar(DEFAULT_TIMEOUT);
                // Any queued refresh is dropped and one is posted a second later.
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                // Bought courses restart the watermark scheduler after the seek, with the same
                // timing as on play.
                if ("1".equals(buy)) {
                    if (service != null)
                        service.shutdownNow();
                    service = Executors.newSingleThreadScheduledExecutor();
                    service.scheduleWithFixedDelay(runnable, 1, 45, TimeUnit.SECONDS);
                }

            }
        });
        // Pressing the video shows the bar with no auto-hide, and lifting the finger restarts the
        // default auto-hide.
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showBar(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        showBar(DEFAULT_TIMEOUT);
                        break;
                }
                // Returns true so the touch is consumed by the video area.
                return true;
            }
        });
        // At the end of playback the play icon returns, one final refresh runs, and the bar stays
        // shown with no auto-hide and no watermark.
        videoplayer.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {

            @Override
            public void onCompletion(NELivePlayer neLivePlayer) {
                start.setImageResource(R.drawable.jc_click_play_selector);
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
                mHandler.removeMessages(SHOW_DANMU);
                mShowing = true;
                layoutBottom.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.VISIBLE);
                if (service != null && !service.isTerminated()) {
                    service.shutdownNow();
                }
            }
        });
        // Hands the cover, playing state, position, URL, loop permission for bought courses and
        // watermark text to the full-screen player; the result comes back in onActivityResult
        // under TO_FULL_VIDEO.
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(CourseActivity.this, VideoPlayWithFullActivity.class)
                        .putExtra("cover", courseCover).putExtra("isplaying", videoplayer.isPlaying())
                        .putExtra("position", videoplayer.getCurrentPosition()).putExtra("url", videoplayer.getVideoPath()).putExtra("canLoop", "1".equals(buy))
                        .putExtra("content", "ID:" + uid + "   Telephone:" + tel), TO_FULL_VIDEO);
            }
        });
    }

    /**
     * Rounds to the nearest second and formats hours, minutes and seconds with two digits each;
     * 3725400 ms becomes 3725 s, shown as 01:02:05.
     */
    private static String stringForTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000.0 + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Moves the seek bar to the playback fraction on its 0 to 1000 scale and the secondary bar to
     * the buffer percentage, then updates both labels and returns the position in milliseconds.
     * For a position of 30000 and a duration of 120000 the bar is 250; a 40 percent buffer gives a
     * secondary value of 400.
     */
    private long setProgress() {
        int position = videoplayer.getCurrentPosition();
        int duration = videoplayer.getDuration();
        long pos;
        if (bottomSeekProgress != null) {
            if (duration > 0) {
                pos = position * 1000L / duration;
                bottomSeekProgress.setProgress((int) pos);
            }

            int percent = videoplayer.getBufferPercentage();
            bottomSeekProgress.setSecondaryProgress(percent * 10);
        }

        // A duration of zero or less, such as before it is known, shows a placeholder instead of a
        // time.
        if (this.total != null && duration > 0) {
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
     * True from showBar until hideBar runs; hideBar does nothing while it is false.
     */
    private boolean mShowing;

    /**
     * Marks the bar as showing and starts the refresh loop. A timeMs of 0 leaves any pending hide
     * in place and adds none; other values replace it with a new hide after that many
     * milliseconds.
     */
    private void showBar(int timeMs) {
        mShowing = true;
        // The controls are made visible only for bought, free or owned courses; otherwise only the
        // flag and the refresh change.
        if ("1".equals(buy) || "0.00".equals(price) || "1".equals(me)) {
            layoutBottom.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
        }

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeMs != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeMs);
        }

    }

    /**
     * 隐藏bottom bar
     */
    private void hideBar() {
        // Hides the controls and stops the refresh loop; the flag stops the same hide from running
        // twice.
        if (mShowing) {
            layoutBottom.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            mHandler.removeMessages(SHOW_PROGRESS);
            mShowing = false;
        }
    }

    /**
     * Set once the player reports it is prepared; the play button ignores taps until then.
     */
    private boolean isPrepared = false;

    /**
     * Re-reads the uid on every resume, for example after returning from the login screen, and
     * keeps the window in full-screen mode.
     */
    @Override
    protected void onResume() {
        super.onResume();

        uid = (String) SharePreferenceUtils.get(getApplicationContext(), "uid", "");
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Dialog saying the course must be bought first; confirming closes it and opens the purchase
     * popup.
     */
    private void showBuy() {
        final CustomDialog dialog = new CustomDialog(CourseActivity.this);
        dialog.setsTitle(getString(R.string.tip3));
        dialog.setsContent("请先购买课程");
        dialog.setListener(new CustomDialog.CustomDialogListener() {
            @Override
            public void onSure() {
                dialog.relieve();
                showPop();
            }

            @Override
            public void onCancel() {
                dialog.relieve();
            }
        });
        dialog.display();
    }

    /**
     * Applies the full-screen player's result to the embedded player; other request codes are
     * passed to the share helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == TO_FULL_VIDEO) {
            if (data != null) {

                int position = data.getIntExtra("position", 0);
                // A returned position of 0 resets to the paused state with the thumbnail shown.
                if (position == 0) {
                    audioManager.abandonAudioFocus(mAFListener);
                    thumb.setVisibility(View.VISIBLE);
                    videoplayer.pause();
                    start.setImageResource(R.drawable.jc_click_play_selector);
                    showBar(0);
                } else {
                    // If the full-screen player was playing, playback resumes here at the same
                    // position; otherwise it stays paused with the bar shown.
                    if (data.getBooleanExtra("isplaying", false)) {
                        audioManager.requestAudioFocus(mAFListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                        videoplayer.seekTo(position);
                        videoplayer.start();
                        thumb.setVisibility(View.GONE);
                        start.setImageResource(R.drawable.jc_click_pause_selector);
                        showBar(DEFAULT_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    } else {
                        audioManager.abandonAudioFocus(mAFListener);
                        videoplayer.pause();
                        start.setImageResource(R.drawable.jc_click_play_selector);
                        showBar(0);
                    }
                }
            }
        } else {
            if (shareUtils != null)
                shareUtils.shareOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks the back press before the activity stops so that onStop skips its pause.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackPressed = true;
        AppManager.getInstance().finishActivity();
    }


    /**
     * Leaving without the back key, for example to another screen, pauses playback and stops the
     * refresh loop.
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
     * Releases the player, cancels the preview countdown, clears every pending handler message,
     * frees the share helper and stops the watermark scheduler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoplayer.release();
        if (count != null)
            count.cancel();
        // A null token removes all messages and callbacks, ending the progress, hide and watermark
        // loops.
        mHandler.removeCallbacksAndMessages(null);
        if (shareUtils != null)
            shareUtils.onDestroy();
        if (service != null) {
            service.shutdownNow();
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_course;
    }


    /**
     * Loads the lesson, fills the header, chooses the video to play and sets the access state;
     * anything but status "1" leaves the screen unchanged, and errors are ignored.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("id", lessonId);
        params.put("uid", uid);
        params.put("type", type);
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Lesson&m=Index&a=lesson_info", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String status = object.optString("status");
                    Log.e("onSuccess data", "" + object.toString());
                    if ("1".equals(status)) {
                        JSONObject data1 = object.optJSONObject("data");
                        Log.e("data", "" + data1.toString());
                        String coachNum = data1.optString("comment_num");
                        String favortNum = data1.optString("like_num");
                        String collectNum = data1.optString("collect_num");
                        price = data1.optJSONObject("info").optString("price");
                        vipPrice = data1.optJSONObject("info").optString("vip_price");
                        courseInfo = data1.optJSONObject("info").optString("class_info");
                        String nickName = data1.optJSONObject("info").optString("user_nicename");
                        String avatar = data1.optJSONObject("info").optString("avatar");
                        String rankName = data1.optJSONObject("info").optString("rank_name");
                        String buyNum = data1.optJSONObject("info").optString("buy_num");
                        String signText = data1.optJSONObject("info").optString("sign");
                        buy = data1.optJSONObject("info").optString("buy");
                        me = data1.optJSONObject("info").optString("me");
                        String collectState = data1.optJSONObject("info").optString("collect");
                        String isPraise = data1.optJSONObject("info").optString("like");

                        isV = data1.optJSONObject("info").optString("vip");
                        String url = "";
                        // Type "2" is a series: the lesson array fills the list and its first
                        // entry plays; an empty or missing array falls back to the info video and
                        // hides the list.
                        if ("2".equals(type)) {
                            mList.clear();
                            JSONArray array = data1.optJSONArray("lesson");
                            if (array == null || array.length() == 0) {
                                url = data1.optJSONObject("info").optString("video");
                                courseCover = data1.optJSONObject("info").optString("class_cover");
                                courseName = data1.optJSONObject("info").optString("class_name");
                                vv.setVisibility(View.GONE);

                            } else {
                                for (int i = 0; i < array.length(); i++) {

                                    mList.add(new Gson().fromJson(array.optString(i), Lesson.class));
                                }
                                url = mList.get(0).getClass_video();
                                courseCover = mList.get(0).getClass_cover();
                                courseName = mList.get(0).getName();
                                // Resets pos to 0 when the series list is filled.
                                pos = 0;
                                adapter1.notifyDataSetChanged();
                            }
                        } else {
                            url = data1.optJSONObject("info").optString("video");
                            courseCover = data1.optJSONObject("info").optString("class_cover");
                            courseName = data1.optJSONObject("info").optString("class_name");
                        }

                        playVideo(courseCover, url);
                        title.setText(courseName);
                        name.setText(nickName);
                        SomeUtils.imageStyle(CourseActivity.this, avatar, head);
                        sign.setText(signText);
                        label.setText(rankName);
                        buyNums.setText(buyNum + "人已购");

                        // Four cases: bought and free or owned shows the free label; bought and
                        // paid shows the bought label and keeps the phone number for the
                        // watermark; not bought but free or owned shows the free label; otherwise
                        // the buy button, tip and a 30-second countdown are set up.
                        if ("1".equals(buy)) {
                            if ("0.00".equals(price) || "1".equals(me)) {
                                buyState.setText("免费");
                                buyState.setBackground(null);
                                buyNums.setVisibility(View.VISIBLE);
                                tip.setVisibility(View.GONE);
                                layoutBottom.setVisibility(View.VISIBLE);


                            } else {
                                buyState.setText("√ 已购买");
                                buyState.setBackground(null);
                                buyNums.setVisibility(View.VISIBLE);
                                tip.setVisibility(View.GONE);
                                layoutBottom.setVisibility(View.VISIBLE);
                                tel = data1.optString("tel");
                            }
                        } else {
                            if ("0.00".equals(price) || "1".equals(me)) {
                                buyState.setText("免费");
                                buyState.setBackground(null);
                                buyNums.setVisibility(View.VISIBLE);
                                tip.setVisibility(View.GONE);
                                layoutBottom.setVisibility(View.VISIBLE);

                            } else {
                                buyState.setText("购买");
                                buyState.setBackground(ContextCompat.getDrawable(CourseActivity.this, R.drawable.stroke_red));
                                buyNums.setVisibility(View.GONE);
                                tip.setVisibility(View.VISIBLE);
                                layoutBottom.setVisibility(View.GONE);
                                // A 30000 ms countdown ticking every 1000 ms; it is created here
                                // and started only by the play button.
                                count = new TimeCount(30000, 1000);

                            }

                        }
                        Spanned spanned = null;
                        // Uses the compact HTML mode on API 24 and newer and the single-argument
                        // form below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(courseInfo, Html.FROM_HTML_MODE_COMPACT);
                        } else {
                            spanned = Html.fromHtml(courseInfo);
                        }
                        label.setText(rankName);
                        content.setText(spanned);
                        tvComment.setText(coachNum);
                        tvCollect.setText(collectNum);
                        tvPraise.setText(favortNum);
                        // The like icon goes above the count, in its liked or unliked form.
                        if ("1".equals(isPraise)) {
                            Drawable drawable = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_praised_l);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawble = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_praise_state);
                            drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawble, null, null);
                        }
                        // The collect flag and icon follow the server's collect state, so the next
                        // tap calls collect or cancelCollect accordingly.
                        if ("1".equals(collectState)) {
                            isCollect = true;
                            Drawable drawable = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_collected);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            isCollect = false;
                            Drawable drawble = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_collect_state);
                            drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                            tvCollect.setCompoundDrawables(null, drawble, null, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, this);

    }

    /**
     * Posts a viewing-history entry for this lesson each time play is pressed; the response is
     * ignored.
     */
    private void record() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("lesson_id", lessonId);
        params.put("uid", uid);
        params.put("type", "lesson");
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Lesson&m=Index&a=look_history", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    /**
     * Posts the text box contents as a comment, or as a reply to the comment at pos when isReback
     * is false.
     */
    private void reback(boolean isReback) {
        // Only a buy value of exactly "0" blocks posting; other values go on.
        if ("0".equals(buy)) {
            Toast.makeText(this, "请先购买课程", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>(5);
        if (!isReback) {
            params.put("parentid", mData.get(pos).getId());
        } else {
            // An empty parentid marks a top-level comment.
            params.put("parentid", "");
        }
        params.put("lesson_id", lessonId);
        params.put("content", et.getText().toString().trim());
        params.put("uid", uid);
        // The city comes from stored preferences, with a fixed default when none is stored.
        params.put("city", (String) SharePreferenceUtils.get(getApplicationContext(), "city", "杭州"));
        params.put("type", "1");
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Lesson&m=Index&a=lesson_comment", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if ("1".equals(object.optString("status"))) {
                        CourseActivity.this.showShort("回复成功");
                        et.setText("");

                        // On success the shown comment count is raised by one locally and the
                        // comment list is reloaded from the server.
                        int comment = Integer.parseInt(tvComment.getText().toString().trim());
                        tvComment.setText(String.valueOf(comment + 1));
                        getComment();
                    } else {
                        CourseActivity.this.showShort("回复失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }

    /**
     * Likes the lesson when flag is 0 or the comment at pos when flag is 1, updating the screen
     * locally on success.
     */
    private void praise(String id, String type, final int flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", id);
        params.put("uid", uid);
        params.put("type", type);
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if ("1".equals(object.optString("status"))) {
                        CourseActivity.this.showShort("点赞成功");
                        // The lesson like count is raised from its shown text without reloading.
                        if (flag == 0) {
                            Drawable drawble = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_praised_l);
                            drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                            tvPraise.setCompoundDrawables(null, drawble, null, null);
                            int praise = Integer.parseInt(tvPraise.getText().toString()) + 1;
                            tvPraise.setText("" + praise);
                        } else {
                            Log.e("pos:", "---" + pos);
                            mData.get(pos).setLike("1");
                            int praiseNum = Integer.parseInt(mData.get(pos).getLike_num()) + 1;
                            mData.get(pos).setLike_num(String.valueOf(praiseNum));
                            // The row is redrawn at pos + 1 because the header occupies adapter
                            // position 0; comment index 2 is row 3.
                            adapter.notifyItemChanged(pos + 1);
                        }

                    } else if ("2".equals(object.optString("status"))) {
                        // Status "2" means the item was already liked, and only a message is
                        // shown.
                        CourseActivity.this.showShort("已经点过赞！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, CourseActivity.this);
    }

    /**
     * Adds the lesson to the user's collection; on success the flag, icon and shown count change
     * and the count goes up by one.
     */
    private void collect() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", lessonId);
        params.put("uid", uid);
        params.put("type", "lesson");
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Forpublic&m=Index&a=collect", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if ("1".equals(object.optString("status"))) {
                        CourseActivity.this.isCollect = true;
                        CourseActivity.this.showShort("收藏成功");
                        Drawable drawble = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_collected);
                        drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                        tvCollect.setCompoundDrawables(null, drawble, null, null);
                        int collect = Integer.parseInt(tvCollect.getText().toString().trim());
                        tvCollect.setText(String.valueOf(collect + 1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CourseActivity.this.showShort(error.getMessage());
            }
        }, this);
    }

    /**
     * Removes the lesson from the collection and lowers the shown count by one; any other status
     * is shown as raw text.
     */
    private void cancelCollect() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("id", lessonId);
        params.put("uid", uid);
        params.put("type", "lesson");
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Forpublic&m=Index&a=delete", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String status = object.optString("status");
                    if ("1".equals(status)) {
                        CourseActivity.this.isCollect = false;
                        CourseActivity.this.showShort("取消收藏成功");
                        Drawable drawble = ContextCompat.getDrawable(CourseActivity.this, R.drawable.icon_collect_state);
                        drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                        tvCollect.setCompoundDrawables(null, drawble, null, null);
                        int collect = Integer.parseInt(tvCollect.getText().toString().trim());
                        tvCollect.setText(String.valueOf(collect - 1));
                    } else {
                        CourseActivity.this.showShort(status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CourseActivity.this.showShort(error.getMessage());
            }
        }, this);
    }

    /**
     * Reloads all comments for this lesson and replaces mData in full; on a non-"1" status the old
     * list stays.
     */
    private void getComment() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("lesson_id", lessonId);
        params.put("uid", uid);
        params.put("type", "1");
        MyStringRequset.post("http://www.course-app.example/LoveBump/index.php?g=Lesson&m=Index&a=comment_info", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        // Clearing first means a reload never duplicates rows.
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            mData.add(new Gson().fromJson(array.optString(i), CourseComment.class));
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }

    /**
     * Gives up audio focus whenever the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        audioManager.abandonAudioFocus(mAFListener);
    }

    /**
     * Preview countdown: each tick keeps the bar and the seek and full-screen controls disabled,
     * and the end pauses playback, sets isFinished and opens the buy dialog.
     */
    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ends the preview: pauses, marks it finished, shows the play button without the bottom
         * bar, offers the purchase dialog and releases audio focus.
         */
        @Override
        public void onFinish() {
            videoplayer.pause();
            isFinished = true;
            start.setImageResource(R.drawable.jc_click_play_selector);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
            mShowing = true;
            layoutBottom.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            video.setClickable(true);
            showBuy();
            audioManager.abandonAudioFocus(mAFListener);
        }

        /**
         * Runs once a second during the preview and keeps the bottom bar hidden and the video
         * area, seek bar and full-screen button disabled.
         */
        @Override
        public void onTick(long l) {

            layoutBottom.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            video.setEnabled(false);
            bottomSeekProgress.setEnabled(false);
            fullscreen.setEnabled(false);
        }
    }

}
