/*
 * Shows a user's profile page, which may be the viewer's own: a collapsing header with a blurred
 * avatar background, nickname, level and signature, a follow button, and five tabs (posts,
 * questions, replies, fans, follows) whose counts and pages come from the server. The profile id
 * arrives as the "id" intent extra and is compared with the logged-in "uid" from preferences to
 * decide whether the follow button is shown and which ids are sent. initUI must run before
 * initData, since the tab list, its adapter and the button that initData fills are created there.
 * The tab row, the ViewPager and the sliding cursor are kept in step by onPageScrolled,
 * onPageSelected and the tab click handler. Pull-to-refresh reloads the header and only the
 * visible tab's fragment.
 */
package sq.com.aizhuang.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.FragmentFactory;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.adapter.DefinedFragmentStateAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.PersonalData;
import sq.com.aizhuang.bean.Tab;
import sq.com.aizhuang.fragment.mine.MyFansFragment;
import sq.com.aizhuang.fragment.mine.MyFollowsFragment;
import sq.com.aizhuang.fragment.mine.MyPostFragment;
import sq.com.aizhuang.fragment.mine.MyQuizFragment;
import sq.com.aizhuang.fragment.mine.MyReplyFragment;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CollapsingToolbarLayoutState;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.view.VpSwipeRefreshLayout;

/**
 * 个人详情
 */

public class PersonalDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageView background;
    private Toolbar toolbar;
    private CircleImageView head;
    private AppBarLayout appBar;

    private TextView name, grade, sign, tvTitle;

    private RecyclerView rvTab;
    /**
     * Five tab entries in the same order as the pager's fragments, so entry i describes page i;
     * each entry's selected flag drives its colour in the tab row.
     */
    private ArrayList<Tab> mData;
    private BaseQuickAdapter adapter;
    private VpSwipeRefreshLayout refreshLayout;

    private ImageView cursor;
    /**
     * Layout params of the cursor, fetched once in setOff and changed in place by onPageScrolled
     * before being set back on the cursor.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * One fifth of the screen width in pixels, the step the cursor moves per tab; integer
     * division, so a 1080 px screen gives 216.
     */
    private int screen1_5;

    private ViewPager vPager;
    private MyPostFragment fragment1;
    private MyQuizFragment fragment2;
    private MyReplyFragment fragment3;
    private MyFansFragment fragment4;
    private MyFollowsFragment fragment5;

    /**
     * Last profile parsed from the homepage response; null until the first successful load.
     */
    private PersonalData pd;
    /**
     * id is the profile being shown, from the intent; uid is the logged-in user, read in initUI
     * with an empty-string default when nobody is logged in.
     */
    private String id, uid;
    //是否已关注，0：未关注，1：已关注
    private String attention;

    /**
     * Last header state seen by the offset listener; null until the first callback, so that first
     * callback always applies its branch.
     */
    private CollapsingToolbarLayoutState state;
    private MyOnOffsetChangedListener offset;

    private Button bnFollow;

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.bn_follow:
                // Following needs a login, so an empty uid opens the login screen instead of
                // calling the server.
                if (TextUtils.isEmpty(uid)) {
                    startActivity(LoginActivity.class);
                } else {
                    // Only the exact string "0" means not followed; any other value, including
                    // null before the homepage response has set attention, takes the cancel path.
                    if ("0".equals(attention)) {
                        addAttention();
                    } else {
                        cancelAttention();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance can receive a new profile id, so the header data and all fragments
        // are rebuilt for it; uid is not re-read here.
        id = intent.getStringExtra("id");
        initData();
        initViewPager();
    }

    @Override
    public void initUI() {
        id = getIntent().getStringExtra("id");
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        background = (ImageView) findViewById(R.id.background);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        head = (CircleImageView) findViewById(R.id.head);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        rvTab = (RecyclerView) findViewById(R.id.rv_tab);
        cursor = (ImageView) findViewById(R.id.cursor);
        vPager = (ViewPager) findViewById(R.id.vPager);

        name = (TextView) findViewById(R.id.name);
        grade = (TextView) findViewById(R.id.grade);
        sign = (TextView) findViewById(R.id.sign);
        bnFollow = (Button) findViewById(R.id.bn_follow);

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh);

        // Transparent spinner background with the accent colour; the user must pull 400 px to
        // trigger a refresh, and the spinner rests 100 px from the top without scaling.
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 100);

        // 设置状态栏透明
        StatusBarUtil.setTranslucent(this);

        //toolbar
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //tab
        setList();

        //cursor
        setOff();

        setAppBar();

        // initViewPager marks the first entry of mData as selected, so setList must have run
        // before it.
        initViewPager();
    }

    /**
     * 初始化Tab
     */
    private void setList() {
        // Each tab starts with a count of "0" until initData fills in the server values.
        mData = new ArrayList<>(5);
        mData.add(new Tab(getString(R.string.post), "0"));
        mData.add(new Tab(getString(R.string.quiz), "0"));
        mData.add(new Tab(getString(R.string.reply), "0"));
        mData.add(new Tab(getString(R.string.fans), "0"));
        mData.add(new Tab(getString(R.string.attention), "0"));

        // Five grid columns put all tabs in one row, each a fifth of the row wide, which matches
        // the screen1_5 cursor step when the row spans the screen.
        rvTab.setLayoutManager(new GridLayoutManager(this, 5));
        rvTab.setAdapter(adapter = new BaseQuickAdapter(R.layout.rv_tab, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                bindTab(helper, (Tab) item);
            }

            /**
             * 绑定
             */
            protected void bindTab(BaseViewHolder holder, Tab data) {
                // The count is shown in parentheses, so a Tab with num "12" shows "(12)"; the
                // selected tab is drawn in the accent colour, the rest in the dark text colour.
                holder.setText(R.id.title, data.getTitle())
                        .setText(R.id.num, "(" + data.getNum() + ")");
                if (data.isSeleted()) {
                    holder.setTextColor(R.id.title, ContextCompat.getColor(PersonalDetailActivity.this, R.color.color_EB003B))
                            .setTextColor(R.id.num, ContextCompat.getColor(PersonalDetailActivity.this, R.color.color_EB003B));
                } else {
                    holder.setTextColor(R.id.title, ContextCompat.getColor(PersonalDetailActivity.this, R.color.color_202020))
                            .setTextColor(R.id.num, ContextCompat.getColor(PersonalDetailActivity.this, R.color.color_202020));
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Exactly one tab ends up selected; when the page actually changes, setCurrentItem
                // also fires onPageSelected, which repeats this marking.
                for (int i = 0; i < mData.size(); i++) {
                    if (i == position) {
                        mData.get(i).setSeleted(true);
                    } else {
                        mData.get(i).setSeleted(false);
                    }
                }
                vPager.setCurrentItem(position);
                PersonalDetailActivity.this.adapter.notifyDataSetChanged();//需要来刷新列表数据源
            }
        });
    }


    /**
     * 控制ToolBar颜色
     */
    private void setAppBar() {
        // Kept in a field so onDestroy can remove this same instance.
        offset = new MyOnOffsetChangedListener();
        appBar.addOnOffsetChangedListener(offset);
    }

    private class MyOnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when fully expanded and reaches minus the total scroll range
            // when fully collapsed; comparing with state makes each branch act once per transition
            // rather than on every scrolled pixel.
            if (verticalOffset == 0) {
                if (state != CollapsingToolbarLayoutState.EXPANDED) {
                    state = CollapsingToolbarLayoutState.EXPANDED;
                    toolbar.setNavigationIcon(R.drawable.ic_back_white);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                    state = CollapsingToolbarLayoutState.COLLAPSED;
                    toolbar.setNavigationIcon(R.drawable.ic_back_red);
                    // The title text is visible only while the bar is fully collapsed.
                    tvTitle.setVisibility(View.VISIBLE);
                }
            } else {
                if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                    // Leaving the collapsed state for the middle range hides the title again.
                    if (state == CollapsingToolbarLayoutState.COLLAPSED) {
                        tvTitle.setVisibility(View.GONE);
                    }
                    state = CollapsingToolbarLayoutState.INTERNEDIATE;
                }
            }
        }
    }

    /**
     * 初始化游标位置参数
     */
    private void setOff() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取分辨率宽度
        screen1_5 = dm.widthPixels / 5;
        // The cast requires the cursor to sit inside a LinearLayout; this same object is kept in
        // lp and mutated later.
        lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        ArrayList<Fragment> list = new ArrayList<>();
        // One Bundle is shared by all five fragments, each receiving the profile id under "id".
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // Fragments are created fresh on every call, including from onNewIntent, so the fragment
        // fields point at the pages of the adapter set below.
        fragment1 = (MyPostFragment) FragmentFactory.createFragment("post");
        fragment2 = (MyQuizFragment) FragmentFactory.createFragment("quiz");
        fragment3 = (MyReplyFragment) FragmentFactory.createFragment("reply");
        fragment4 = (MyFansFragment) FragmentFactory.createFragment("fans");
        fragment5 = (MyFollowsFragment) FragmentFactory.createFragment("follow");
        fragment1.setArguments(bundle);
        fragment2.setArguments(bundle);
        fragment3.setArguments(bundle);
        fragment4.setArguments(bundle);
        fragment5.setArguments(bundle);
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        list.add(fragment5);
        vPager.setAdapter(new DefinedFragmentStateAdapter(getSupportFragmentManager(), list));
        // Selects the first tab to match the pager's starting page; the adapter is not notified
        // here, so the colour shows when the tab list next binds.
        mData.get(0).setSeleted(true);
        vPager.setCurrentItem(0);
        vPager.setOffscreenPageLimit(0);
        vPager.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        showWaitingDialog("");
        HashMap<String, String> map = new HashMap<>();
        // The server's uid parameter is the profile being viewed, not the viewer.
        map.put("uid", id);

        // For someone else's profile the viewer is sent as "me" so the response can report whether
        // they follow; on one's own profile the follow button is hidden instead. With nobody
        // logged in, uid is "" and still differs from id, so "me" is sent empty.
        if (!TextUtils.equals(id, uid)) {
            map.put("me", uid);
        } else {
            bnFollow.setVisibility(View.GONE);
        }

        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=homepage", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only status "1" updates the screen; any other status just closes the dialog
                    // below.
                    if ("1".equals(object.optString("status"))) {
                        JSONObject data = object.optJSONObject("data");
                        pd = new Gson().fromJson(data.optString("user"), PersonalData.class);
                        attention = data.optString("attention");
                        String invit_num = data.optString("invit_num");//发帖数
                        String problem_num = data.optString("problem_num");//提问数
                        String comment_num = data.optString("comment_num");//回复数
                        String attention_num = data.optString("attention_num");//关注数
                        String fan_num = data.optString("fan_num");//粉丝数
                        // Fan and follow counts go to tabs 3 and 4, matching setList's order of
                        // fans before follows, which is the reverse of the order the fields are
                        // read above.
                        mData.get(0).setNum(invit_num);
                        mData.get(1).setNum(problem_num);
                        mData.get(2).setNum(comment_num);
                        mData.get(3).setNum(fan_num);
                        mData.get(4).setNum(attention_num);
                        adapter.notifyDataSetChanged();

                        // Button text follows the server's flag: "1" offers to unfollow, anything
                        // else offers to follow.
                        if ("1".equals(attention)) {
                            bnFollow.setText(getString(R.string.cancel_attention));
                        } else {
                            bnFollow.setText(getString(R.string.add_attention));
                        }

                        // The image loads are skipped once the activity is finishing, since the
                        // response can arrive after the user has left.
                        if (!PersonalDetailActivity.this.isFinishing()) {
                            // When SomeUtils.imageStyle returns 1 the avatar value is loaded as
                            // given; otherwise it is prefixed with the server root as a relative
                            // path. Both branches load the image centre-cropped and blurred with
                            // radius 10 into the header background.
                            if (SomeUtils.imageStyle(PersonalDetailActivity.this, pd.getAvatar(), head) == 1) {
                                Glide.with(PersonalDetailActivity.this).load(pd.getAvatar()).centerCrop().bitmapTransform(new BlurTransformation(PersonalDetailActivity.this, 10)).into(background);
                            } else {
                                Glide.with(PersonalDetailActivity.this).load("http://www.app-server.example/" + pd.getAvatar()).centerCrop().bitmapTransform(new BlurTransformation(PersonalDetailActivity.this, 10)).into(background);
                            }
                        }

                        name.setText(pd.getUser_nicename());
                        grade.setText(pd.getLevel());

                        sign.setText(pd.getSignature());
                    }
                    // Reached on success and on a non-"1" status; the catch block and onError
                    // close the dialog for the remaining outcomes.
                    hideWaitingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitingDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideWaitingDialog();
            }
        }, this);
    }

    @Override
    public void addListener() {
        // The toolbar's back arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bnFollow.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // centerOffset centres the cursor inside one tab width. For example, screen1_5 = 216 and a
        // 60 px cursor give centerOffset 78, and halfway from page 1 to page 2
        // (positionOffsetPixels 540) the margin is 540/5 + 216 + 78 = 402.
        int centerOffset = (screen1_5 - cursor.getLayoutParams().width) / 2;
        // Dividing the page offset by 5 moves the cursor one tab width per full page swipe when
        // the pager is as wide as the screen. Position 4 is the last page and has no branch, so
        // the margin keeps the value last set while scrolling from page 3.
        if (position == 0) {
            lp.leftMargin = positionOffsetPixels / 5 + centerOffset;
        } else if (position == 1) {
            lp.leftMargin = positionOffsetPixels / 5 + screen1_5 + centerOffset;
        } else if (position == 2) {
            lp.leftMargin = positionOffsetPixels / 5 + screen1_5 * 2 + centerOffset;
        } else if (position == 3) {
            lp.leftMargin = positionOffsetPixels / 5 + screen1_5 * 3 + centerOffset;
        }
        cursor.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with swipes by marking only the new page's tab as
        // selected.
        for (int i = 0; i < mData.size(); i++) {
            if (i == position) {
                mData.get(i).setSeleted(true);
            } else {
                mData.get(i).setSeleted(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public int setView() {
        return R.layout.activity_personal_detail;
    }

    /**
     * 添加关注
     */
    private void addAttention() {
        // uid is the follower and oid the profile being followed.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("oid", id);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=attention", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On status "1" the button text and the attention flag change together, so the
                    // next click cancels; other statuses, parse failures and network errors leave
                    // both unchanged and show nothing.
                    if ("1".equals(object.optString("status"))) {
                        showShort("关注成功");
                        bnFollow.setText(getString(R.string.cancel_attention));
                        attention = "1";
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
     * 取消关注
     */
    private void cancelAttention() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("oid", id);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=delete_attention", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Mirrors addAttention: on success the button offers to follow again and
                    // attention becomes "0", so the next click follows.
                    if ("1".equals(object.optString("status"))) {
                        showShort("取消成功");
                        bnFollow.setText(getString(R.string.add_attention));
                        attention = "0";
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

    @Override
    public void onRefresh() {
        // The reload runs 1500 ms after the pull, on the thread that created this Handler, which
        // is the main thread for a refresh callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                // Only the fragment of the visible page reloads its data; the other pages keep
                // what they last loaded.
                switch (vPager.getCurrentItem()) {
                    case 0:
                        fragment1.initData();
                        break;
                    case 1:
                        fragment2.initData();
                        break;
                    case 2:
                        fragment3.initData();
                        break;
                    case 3:
                        fragment4.initData();
                        break;
                    case 4:
                        fragment5.initData();
                        break;
                    default:
                        break;
                }
                //刷新事件结束，隐藏刷新进度条
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener instances added in setAppBar and initViewPager so they no longer
        // reference this activity.
        appBar.removeOnOffsetChangedListener(offset);
        offset = null;
        vPager.removeOnPageChangeListener(this);
    }
}
