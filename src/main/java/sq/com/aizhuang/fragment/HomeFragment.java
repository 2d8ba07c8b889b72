/*
 * Builds and drives the home screen. initUI binds the views, builds each RecyclerView over its own
 * backing list, and sends the status check and popup-ad requests once. initData and onResume send
 * one request per section. Each callback parses the JSON body, acts only when status equals "1",
 * refills the shared list in place and notifies its adapter. The waiting dialog opened by getTop
 * is closed only by getMore's first-page paths. The page counter is shared by getMore, the
 * scroll-to-bottom listener and the footer tap that load further pages, and onStart and onStop
 * start and stop the countdown and banner autoplay as a pair.
 */
package sq.com.aizhuang.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.MainActivity;
import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.home.PostHomeActivity;
import sq.com.aizhuang.activity.home.ScanActivity;
import sq.com.aizhuang.activity.home.SearchActivity;
import sq.com.aizhuang.activity.mine.ExtensionActivity;
import sq.com.aizhuang.activity.mine.MyFansAndFollowsActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.HeadLineAdapter;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.HomeMoreAdapter;
import sq.com.aizhuang.adapter.InterlocutionAdapter;
import sq.com.aizhuang.adapter.RecommandAdapter;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Board;
import sq.com.aizhuang.bean.HeadLine;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.HomeMore;
import sq.com.aizhuang.bean.Interlocation;
import sq.com.aizhuang.bean.Shop;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.fragment.home.ViewPagerFragment;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.GlideImageLoader;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.TimeUtils;
import sq.com.aizhuang.view.CustomDialog;
import sq.com.aizhuang.view.countdown.DigitalTimerView;
import sq.com.aizhuang.view.countdown.TextViewUpdater;

/**
 * Description 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView                         search;
    private TextView                         extend;
    public  TextView                         tip;
    private DigitalTimerView                 timerCountdown;
    private ImageView                        ivDsCover;
    private Banner                           banner;
    private ImageView                        ivAdCover;
    private RelativeLayout                   rlDs;
    private RelativeLayout                   rlNa;
    private RelativeLayout                   rlBs;
    private LinearLayout                     itemCollege;
    private LinearLayout                     itemChannel;
    private LinearLayout                     itemCircle;
    private RecyclerView                     rvInterlocution;
    private RecyclerView                     rvRecommand;
    public  RecyclerView                     rvMore;
    public  RecyclerView                     rvMyFollow;
    private RecyclerView                     rvHeadline;
    private RecyclerView                     rvShopping;
    private TextView                         allCommodity;
    private ImageView                        scan;
    /**
     * Next feed page sent by getMore. It is reset to 1 before every first-page load and advanced
     * only after a successful response, so a failed or empty page is requested again on the next
     * try.
     */
    public  int                              page  = 1;
    private Gson                             gson;
    private InterlocutionAdapter             interlocutionAdapter;
    private RecommandAdapter                 recommandAdapter;
    private ImageView                        fab;
    /**
     * The lists from here to headLineList are handed by reference to their adapters in the set*
     * methods. Callbacks clear and refill them in place and then notify, so these fields must not
     * be reassigned after the adapters exist.
     */
    private ArrayList<User>                  userList;
    private ArrayList<HomeList>              followList;
    private ArrayList<HomeMore>              moreList;
    private ArrayList<Interlocation>         interlocutionList;
    private ArrayList<HeadLine>              headLineList;
    public  NestedScrollView                 scrollView;
    private TextView                         ivMyAtten;
    /**
     * Filled by getTop in the same order as the banner images, so a banner click position indexes
     * straight into it.
     */
    private ArrayList<Board>                 bannerLists;
    private ImageView                        ivAdCover2;
    private ArrayList<Shop>                  shopLists;
    /**
     * Built in setShop over shopLists; getTop only notifies it, so setShop must have run before
     * getTop's response arrives.
     */
    private BaseQuickAdapter                 shopAdapter;
    /**
     * User id cached from preferences. An empty string means nobody is logged in, which every like
     * tap and the endorsement entry check before routing to LoginActivity. onResume compares it
     * with the stored value to detect a login or logout.
     */
    private String                           uid;
    public  ProgressBar                      pb;
    public  HomeMoreAdapter                  moreAdapter;
    private HomeListAdapter                  followAdapter;
    private HeadLineAdapter                  headLineAdapter;
    public  View                             view;
    /**
     * Ad opened by the iv_ad_cover tap, parsed from the down_img field in getTop's response; it
     * stays null until that response arrives.
     */
    private Board                            board1;
    /**
     * Ad opened by the iv_ad_cover2 tap, filled by getAd2.
     */
    private Board                            board2;
    public  ViewPagerFragment                fragment;

    @Override
    public void initUI() {
        fab = findView(R.id.fab);
        scrollView = findView(R.id.scroll);
        //轮播图
        banner = findView(R.id.banner);
        //扫码
        scan = findView(R.id.scan);
        //搜索
        search = findView(R.id.search);
        //代言人
        extend = findView(R.id.extend);
        //倒计时
        timerCountdown = findView(R.id.timer_countdown);
        //代言人封面
        ivDsCover = findView(R.id.iv_ds_cover);
        //品好项目活动
        ivAdCover = findView(R.id.iv_ad_cover);
        //代言人
        rlDs = findView(R.id.rl_ds);
        //品牌项目新品
        rlNa = findView(R.id.rl_na);
        //品牌项目爆品
        rlBs = findView(R.id.rl_bs);
        //全部商品
        allCommodity = findView(R.id.all_commodity);
        //学堂
        itemCollege = findView(R.id.item_college);
        //频道
        itemChannel = findView(R.id.item_channel);
        //我的圈子
        itemCircle = findView(R.id.item_circle);
        //商品
        rvShopping = findView(R.id.rv_shopping);
        // The child pager fragment is found by id through the child fragment manager, not through
        // the view tree like the other widgets.
        fragment = (ViewPagerFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
        //提问
        rvInterlocution = findView(R.id.rv_interlocution);
        //推荐用户
        rvRecommand = findView(R.id.rv_recommand);
        //头条关注
        rvHeadline = findView(R.id.rv_headline);
        //我的关注
        rvMyFollow = findView(R.id.rv_my_follow);
        //内容列表
        rvMore = findView(R.id.rv_more);
        ivAdCover2 = findView(R.id.iv_ad_cover2);
        ivMyAtten = findView(R.id.my_attention_go);
        // Reuses the activity's Gson instance. The cast, like those in onClick and the openBoard
        // calls, requires the host activity to be MainActivity.
        gson = ((MainActivity) mActivity).gson;
        // Footer container; its tip text and progress bar are what getMore, the scroll listener
        // and the tip tap toggle to show loading, more, empty or failed states.
        view = findView(R.id.view);
        tip = view.findViewById(R.id.tip);
        pb = view.findViewById(R.id.pb);
        // The follow and feed lists are created before setMyFollow and setMore because those
        // adapters are built over these exact instances; the same holds for the three lists
        // created just before setRecommand, setHeadLine and setInterlocutionAdapter.
        followList = new ArrayList<>();
        moreList = new ArrayList<>();
        setMyFollow();
        setMore();
        interlocutionList = new ArrayList<>();
        userList = new ArrayList<>();
        headLineList = new ArrayList<>();
        setRecommand();
        setHeadLine();
        setInterlocutionAdapter();
        // The status check and the popup ad are requested only here, so unlike the sections in
        // initData they are not repeated when onResume detects a user change.
        getBad();
        // Caching uid here means the first onResume finds it unchanged and does not repeat
        // initData's requests; only a later change in the stored value triggers a reload.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        // Both lists must exist before setShop builds its adapter over shopLists and before
        // getTop's callback clears and fills them.
        bannerLists = new ArrayList<>();
        shopLists = new ArrayList<>();
        setBanner();
        setTimerDown();
        setShop();
        getPop();
    }

    /**
     * Configures the carousel once; getTop later supplies the image URLs and starts it, and
     * onStart and onStop toggle autoplay.
     */
    private void setBanner() {
        banner.setIndicatorGravity(6);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        // Each slide stays for 5000 ms before autoplay advances it.
        banner.setDelayTime(5000);
        banner.setImageLoader(new GlideImageLoader());
    }

    /**
     * Each countdown unit is inflated from item_clock with wrap-content size and each separator
     * from item_suffix. TextViewUpdater writes digits into tv_time and separators into tv_suffix;
     * the duration is supplied later in onStart.
     */
    private void setTimerDown() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timerCountdown.setSubTimeView(R.layout.item_clock, layoutParams)
                .setSuffixView(R.layout.item_suffix, null)
                .setViewUpdater(new TextViewUpdater(R.id.tv_time, R.id.tv_suffix));
    }

    /**
     * getTop opens the waiting dialog that getMore(false) later closes. page is reset to 1 just
     * before getMore(false) so the feed is replaced from its first page rather than continuing the
     * old count.
     */
    @Override
    public void initData() {
        getTop();
        getInterlocution();
        getRecommand();
        getHeadLine();
        page = 1;
        getMyFollow();
        getAd2();
        getMore(false);
    }

    /**
     * Reloads only when the stored uid differs from the cached one, for example after login
     * changes it from empty to an id. The user-dependent requests (headline, follow list, feed)
     * then run with the new id; the reload sequence is the same as initData's.
     */
    @Override
    public void onResume() {
        String localUid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        if (!TextUtils.equals(localUid, uid)) {
            uid = localUid;
            getTop();
            getInterlocution();
            getRecommand();
            getHeadLine();
            page = 1;
            getMyFollow();
            getAd2();
            getMore(false);
        }
        super.onResume();
    }

    /**
     * Requests the popup ad once. On status "1" the data object is parsed into a Board and shown;
     * any other status, a parse failure or a network error shows nothing.
     */
    private void getPop() {
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=indexAd", new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                Board board = gson.fromJson(jsonObject.optString("data"), Board.class);
                                showPopAd(board);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * Shows a full-screen popup with the ad image. build is final so both listeners can dismiss
     * it: tapping the image dismisses and then opens the board through MainActivity, while the
     * close button only dismisses.
     */
    private void showPopAd(final Board board) {
        final CustomPopupWindow build = new CustomPopupWindow.Builder(mActivity).setContentView(R.layout.pop_ad)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setFouse(false)
                .setOutSideCancel(false)
                .setBackgroundAlpha(1f)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        ImageView cover = (ImageView) build.getItemView(R.id.cover);
        ImageView close = (ImageView) build.getItemView(R.id.close);
        // The server returns relative image paths, so each one is prefixed with the server root
        // here, as in every other image load in this class.
        Glide.with(mActivity).load("http://www.server.example/" + board.getImg()).into(cover);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
                ((MainActivity) mActivity).openBoard(board);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
        // Centred with zero offsets; with match-parent width and height the popup covers the whole
        // window.
        build.showAtLocation(Gravity.CENTER, 0, 0);
    }

    /**
     * 获取头部轮播图、商品等数据
     */
    public void getTop() {
        // This callback never closes the dialog. It is closed by getMore's first-page success,
        // non-success or parse-failure path, so getTop and getMore(false) are meant to be sent
        // together, as initData and onResume do.
        showWaitingDialog("");
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=indexUp", new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                // The banner array, the endorser cover path, the shop array and
                                // the down_img ad object are all read from the same data object.
                                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("board");
                                String dsCover = jsonObject.optJSONObject("data").optString("shop");
                                JSONArray shopArray = jsonObject.optJSONObject("data").optJSONArray("list");
                                String downImg = jsonObject.optJSONObject("data").optString("down_img");
                                // Kept in board1 so the iv_ad_cover tap can open the same ad whose
                                // image is loaded below.
                                board1 = gson.fromJson(downImg, Board.class);
                                ArrayList<String> strings = new ArrayList<>();
                                // Clearing first keeps repeated calls (initData, then a reload
                                // from onResume) from duplicating slides. The i-th URL reads the
                                // Board just added at index i, which holds because the list starts
                                // empty.
                                bannerLists.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    bannerLists.add(gson.fromJson(jsonArray.optString(i), Board.class));
                                    strings.add("http://www.server.example/" + bannerLists.get(i).getImg());
                                }
                                // Setting a fresh URL list and calling start rebuilds the
                                // carousel, so its positions match bannerLists for the click
                                // listener.
                                banner.setImages(strings);
                                banner.start();

                                // Loads through the application context, so Glide ties the request
                                // to the application rather than to this fragment's lifecycle.
                                Glide.with(mActivity.getApplicationContext()).load("http://www.server.example/" + dsCover).into
                                        (ivDsCover);

                                shopLists.clear();
                                for (int i = 0; i < shopArray.length(); i++) {
                                    shopLists.add(gson.fromJson(shopArray.optString(i), Shop.class));
                                }
                                // shopLists is the adapter's own list, so a full notify is enough
                                // to redraw the grid.
                                shopAdapter.notifyDataSetChanged();

                                Glide.with(mActivity.getApplicationContext()).load("http://www.server.example/" + board1.getImg())
                                        .into(ivAdCover);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * 设置商品
     */
    private void setShop() {
        // Four columns in a vertical staggered grid.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager
                .VERTICAL);
        // Nested scrolling is off and the list is not focusable, so the outer NestedScrollView
        // does all the scrolling and the list does not take focus and pull the page. The other
        // lists are set up the same way.
        rvShopping.setNestedScrollingEnabled(false);
        rvShopping.setHasFixedSize(true);
        rvShopping.setFocusable(false);
        rvShopping.setLayoutManager(manager);
        rvShopping.setAdapter(shopAdapter = new BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.rv_home_shop,
                shopLists) {
            @Override
            protected void convert(BaseViewHolder helper, Shop item) {
                bindShop(helper, item);
            }

            protected void bindShop(BaseViewHolder helper, Shop item) {
                Glide.with(mActivity).load("http://www.server.example/" + item.getMaster_img()).into((ImageView) helper
                        .getView(R.id.iv_shop));
                helper.setText(R.id.tv_shop_name, item.getShop_name()).setText(R.id.tv_shop_price, "¥ " + item
                        .getShop_price());
                // setGone with false hides the divider. Only the item at layout position 3, the
                // fourth in the grid, loses it; positions 0, 1, 2 and 4 onward keep theirs.
                if (3 == helper.getLayoutPosition()) {
                    helper.setGone(R.id.divider, false);
                } else {
                    helper.setGone(R.id.divider, true);
                }
            }
        });
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // DemoActivity picks its content from the integer "from" extra; code 15 with
                // shop_id opens a shop here, and other codes are used elsewhere in this class.
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 15).putExtra("shop_id",
                        shopLists.get(position).getId()));
            }
        });
    }

    /**
     * Followed-posts list. A row tap opens PostDetailActivity by post id. A child tap on the head
     * view opens the author's profile, and any other child tap is treated as a like.
     */
    private void setMyFollow() {
        rvMyFollow.setLayoutManager(new LinearLayoutManager(mActivity));
        rvMyFollow.setNestedScrollingEnabled(false);
        rvMyFollow.setHasFixedSize(true);
        rvMyFollow.setFocusable(false);
        followAdapter = new HomeListAdapter(followList);
        rvMyFollow.setAdapter(followAdapter);
        followAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                intent.putExtra("id", followList.get(position).getId());
                startActivity(intent);
            }
        });
        followAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.head) {
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", followList.get
                            (position).getUid()));
                } else {
                    // Without a logged-in user the tap goes to the login screen and no like
                    // request is sent.
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        return;
                    }
                    // clickType 0 tells praise to update followList and followAdapter at this
                    // position.
                    praise(followList.get(position).getId(), "posts", 0, position);
                }
            }
        });
    }

    /**
     * Mixed feed whose item type string decides both where a row tap goes and which server table a
     * like is sent to.
     */
    private void setMore() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        rvMore.setLayoutManager(manager);
        rvMore.setNestedScrollingEnabled(false);
        rvMore.setHasFixedSize(true);
        rvMore.setFocusable(false);
        moreAdapter = new HomeMoreAdapter(moreList);
        rvMore.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = null;
                // Type "1" opens DemoActivity with from 7 and id, "2" with from 13 and action_id,
                // "3" opens post detail, "4" question detail, and "5" DemoActivity with from 12
                // and lesson_id.
                switch (moreList.get(position).getType()) {
                    case "1":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 7).putExtra("id", moreList.get(position).getId());
                        break;
                    case "2":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 13).putExtra("action_id", moreList.get(position).getId());
                        break;
                    case "3":
                        intent = new Intent(mActivity, PostDetailActivity.class);
                        intent.putExtra("id", moreList.get(position).getId());
                        break;
                    case "4":
                        intent = new Intent(mActivity, InterLocutionDetailActivity.class);
                        intent.putExtra("id", moreList.get(position).getId());
                        break;
                    case "5":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 12).putExtra("lesson_id", moreList.get(position).getId());
                        break;
                }
                startActivity(intent);
            }
        });
        moreAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A head tap opens the author's profile by uid without checking login; only the
                // like path below needs a logged-in user.
                if (view.getId() == R.id.head) {
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", moreList.get
                            (position).getUid()));
                } else {
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        return;
                    }
                    // Only types 3, 4 and 5 can be liked, sent to the posts, problem and lesson
                    // tables respectively, with clickType 1 so praise updates moreList. Other
                    // types send no request.
                    switch (moreList.get(position).getType()) {
                        case "3":
                            //帖子
                            praise(moreList.get(position).getId(), "posts", 1, position);
                            break;
                        case "4":
                            //问答
                            praise(moreList.get(position).getId(), "problem", 1, position);
                            break;
                        case "5":
                            //课程
                            praise(moreList.get(position).getId(), "lesson", 1, position);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Headline list keyed by post_id. The tables field picks the destination on a row tap and the
     * like table on a child tap.
     */
    private void setHeadLine() {
        rvHeadline.setLayoutManager(new LinearLayoutManager(mActivity));
        rvHeadline.setNestedScrollingEnabled(false);
        rvHeadline.setHasFixedSize(true);
        rvHeadline.setFocusable(false);
        headLineAdapter = new HeadLineAdapter(headLineList);
        rvHeadline.setAdapter(headLineAdapter);
        headLineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = null;
                // activity opens DemoActivity with from 13 and action_id, game with from 7 and id,
                // lesson with from 12 and lesson_id, and invit opens post detail; each passes the
                // item's post_id.
                switch (headLineList.get(position).getTables()) {
                    case "activity":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 13).putExtra("action_id", headLineList.get(position).getPost_id());
                        break;
                    case "game":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 7).putExtra("id", headLineList.get(position).getPost_id());
                        break;
                    case "lesson":
                        intent = new Intent(mActivity, DemoActivity.class);
                        intent.putExtra("from", 12).putExtra("lesson_id", headLineList.get(position).getPost_id());
                        break;
                    case "invit":
                        intent = new Intent(mActivity, PostDetailActivity.class);
                        intent.putExtra("id", headLineList.get(position).getPost_id());
                        break;
                }
                startActivity(intent);
            }
        });
        headLineAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.head) {
                    startActivity(new Intent(mActivity, PersonalDetailActivity.class).putExtra("id", headLineList.get
                            (position).getUid()));
                } else {
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        return;
                    }
                    // Posts use clickType 2 and lessons clickType 3 because praise reads and
                    // writes the like count through different getters (getLikeNum and getLike_num)
                    // for the two kinds. Other tables send no like.
                    switch (headLineList.get(position).getTables()) {
                        case "invit":
                            praise(headLineList.get(position).getPost_id(), "posts", 2, position);
                            break;
                        case "lesson":
                            praise(headLineList.get(position).getPost_id(), "lesson", 3, position);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 设置推荐用户
     */
    private void setRecommand() {
        // Horizontal strip of recommended users; a tap opens the profile for that user's id.
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(OrientationHelper.HORIZONTAL);
        rvRecommand.setLayoutManager(manager);
        rvRecommand.setNestedScrollingEnabled(false);
        rvRecommand.setHasFixedSize(true);
        rvRecommand.setFocusable(false);
        recommandAdapter = new RecommandAdapter(userList);
        rvRecommand.setAdapter(recommandAdapter);
        recommandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, PersonalDetailActivity.class);
                intent.putExtra("id", userList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Horizontal carousel of questions; a tap opens the question detail by id.
     */
    private void setInterlocutionAdapter() {
        rvInterlocution.setLayoutManager(new LinearLayoutManager(mActivity, OrientationHelper.HORIZONTAL, false));
        rvInterlocution.setNestedScrollingEnabled(false);
        rvInterlocution.setHasFixedSize(true);
        rvInterlocution.setFocusable(false);
        interlocutionAdapter = new InterlocutionAdapter(R.layout.layout_interlocution_home, interlocutionList);
        rvInterlocution.setAdapter(interlocutionAdapter);
        interlocutionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, InterLocutionDetailActivity.class);
                intent.putExtra("id", interlocutionList.get(position).getId());
                startActivity(intent);
            }
        });
        // LinearSnapHelper settles the item nearest the centre into the centre after each scroll
        // or fling.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rvInterlocution);
    }

    /**
     * 获取头条关注数据
     */
    public void getHeadLine() {
        // Sends the cached uid, which is an empty string while logged out.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=headline", map, new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                JSONArray array = jsonObject.optJSONArray("data");
                                headLineList.clear();
                                // An empty array hides the whole list. A non-empty one shows it
                                // again, so the section reappears after a user change brings items
                                // back.
                                if (array.length() == 0) {
                                    rvHeadline.setVisibility(View.GONE);
                                } else {
                                    rvHeadline.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < array.length(); i++) {
                                        headLineList.add(gson.fromJson(array.optString(i), HeadLine.class));
                                    }
                                    headLineAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * 获取推荐用户数据
     */
    public void getRecommand() {
        // Needs no parameters. It clears and refills userList on status "1" and leaves the old
        // items on any failure.
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=res", new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                userList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    userList.add(gson.fromJson(jsonArray.optString(i), User.class));
                                }
                                recommandAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * Sends a GET to a separate host. On status "1" it shows a dialog titled tip3 with the
     * server's data text, and both buttons dismiss it and end the process through System.exit(0).
     * Any other status, a parse failure or a network error leaves the app running.
     */
    private void getBad() {
        MyStringRequset.get("http://203.0.113.10/huai/index.php?g=Api&m=Home&a=lovebump", new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                final CustomDialog dialog = CustomDialog.getInstance(mActivity);
                                dialog.setsTitle(getString(R.string.tip3));
                                dialog.setsContent(jsonObject.optString("data"));
                                dialog.setListener(new CustomDialog.CustomDialogListener() {
                                    @Override
                                    public void onSure() {
                                        dialog.relieve();
                                        System.exit(0);
                                    }

                                    @Override
                                    public void onCancel() {
                                        dialog.relieve();
                                        System.exit(0);
                                    }
                                });
                                dialog.display();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * Fills the question carousel. Like the other section loaders, a failure keeps whatever the
     * list already holds.
     */
    private void getInterlocution() {
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=problem", new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                interlocutionList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    interlocutionList.add(gson.fromJson(jsonArray.optString(i), Interlocation.class));
                                }
                                interlocutionAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * Sends a like for id in server table tab. On success it changes only the local copy of the
     * item at position in the list chosen by clickType and redraws that single row instead of
     * reloading the section. On any other status it shows the server's data message as a toast.
     */
    private void praise(final String id, String tab, final int clickType, final int position) {
        // Sized for the three entries put below: uid, type_id and type.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("uid", uid);
        map.put("type_id", id);
        map.put("type", tab);
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", map, new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                // Worked case: a like count of "12" parses to 12, the
                                // pre-increment makes 13, and "13" is stored back with user_like
                                // set to "1" before only that row is refreshed.
                                if (clickType == 0) {
                                    int i = Integer.parseInt(followList.get(position).getLike());
                                    followList.get(position).setLike(String.valueOf(++i));
                                    followList.get(position).setUser_like("1");
                                    followAdapter.notifyItemChanged(position);
                                } else if (clickType == 1) {
                                    int i = Integer.parseInt(moreList.get(position).getLike_num());
                                    moreList.get(position).setLike_num(String.valueOf(++i));
                                    moreList.get(position).setUser_like("1");
                                    moreAdapter.notifyItemChanged(position);
                                } else if (clickType == 2) {
                                    int i = Integer.parseInt(headLineList.get(position).getLikeNum());
                                    headLineList.get(position).setLikeNum(String.valueOf(++i));
                                    headLineList.get(position).setUser_like("1");
                                    headLineAdapter.notifyItemChanged(position);
                                } else if (clickType == 3) {
                                    int i = Integer.parseInt(headLineList.get(position).getLike_num());
                                    headLineList.get(position).setLike_num(String.valueOf(++i));
                                    headLineList.get(position).setUser_like("1");
                                    headLineAdapter.notifyItemChanged(position);
                                }
                            } else {
                                Toast.makeText(mActivity, new JSONObject(s).optString("data"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * Sends the uid; an empty array hides the followed-posts list and a non-empty one refills it
     * and shows it again.
     */
    private void getMyFollow() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=myAttention", map, new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                JSONArray array = jsonObject.optJSONArray("data");
                                followList.clear();
                                if (array.length() == 0) {
                                    rvMyFollow.setVisibility(View.GONE);
                                } else {
                                    rvMyFollow.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < array.length(); i++) {
                                        followList.add(gson.fromJson(array.optString(i), HomeList.class));
                                    }
                                    followAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * The parsed ad is kept in board2 so the iv_ad_cover2 tap opens the same ad whose image is
     * loaded here.
     */
    private void getAd2() {
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=downAd", new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                board2 = gson.fromJson(jsonObject.optString("data"), Board.class);
                                Glide.with(mActivity.getApplicationContext()).load("http://www.server.example/" + board2
                                        .getImg()).into(ivAdCover2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {

                    }
                }, mActivity);
    }

    /**
     * Loads one feed page. When isLoadMore is true it appends and resets the footer; when false it
     * replaces the list and closes the waiting dialog opened by getTop. On every path that closes
     * the dialog, a later load-more can still run.
     */
    public void getMore(final boolean isLoadMore) {
        HashMap<String, String> map = new HashMap<>();
        // page is read when the request is built. After a successful first page it is 2, so the
        // next scroll or tip load asks for page 2.
        map.put("page", String.valueOf(page));
        map.put("uid", uid);
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Index&m=Index&a=indexDown", map, new
                VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("1".equals(jsonObject.optString("status"))) {
                                JSONArray array = jsonObject.optJSONArray("data");
                                // Appending keeps the already loaded rows; the first-page branch
                                // below clears first so a reload starts fresh.
                                if (isLoadMore) {
                                    for (int i = 0; i < array.length(); i++) {
                                        moreList.add(new Gson().fromJson(array.optString(i), HomeMore.class));
                                    }
                                    moreAdapter.notifyDataSetChanged();
                                    moreAdapter.notifyLoadMoreToLoading();
                                } else {
                                    moreList.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        moreList.add(new Gson().fromJson(array.optString(i), HomeMore.class));
                                    }
                                    moreAdapter.notifyDataSetChanged();
                                    hideWaitingDialog();
                                }
                                pb.setVisibility(View.GONE);
                                tip.setText(getString(R.string.load_more));
                                // Incremented after success in both modes, so the sequence runs 1,
                                // 2, 3 while a reload resets it to 1 beforehand.
                                page++;
                            } else {
                                // A non-"1" status during load-more is read as the end of the feed
                                // and shows more_empty_tip; the page number stays unchanged.
                                if (isLoadMore) {
                                    pb.setVisibility(View.GONE);
                                    tip.setText(getString(R.string.more_empty_tip));
                                } else {
                                    hideWaitingDialog();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure still closes the waiting dialog, but the footer
                            // keeps its loading state.
                            e.printStackTrace();
                            hideWaitingDialog();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // A network failure during load-more shows load_failed, which the tip tap
                        // can retry because it is not the end-of-feed text.
                        if (isLoadMore) {
                            pb.setVisibility(View.GONE);
                            tip.setText(getString(R.string.load_failed));
                        } else {
                            hideWaitingDialog();
                        }
                    }
                }, mActivity);
    }

    /**
     * Simple taps go to this fragment's onClick. The scroll, banner and footer behaviour is set up
     * here because it needs views bound in initUI.
     */
    @Override
    public void addListener() {
        ivAdCover.setOnClickListener(this);
        fab.setOnClickListener(this);
        rlDs.setOnClickListener(this);
        rlNa.setOnClickListener(this);
        rlBs.setOnClickListener(this);
        allCommodity.setOnClickListener(this);
        scan.setOnClickListener(this);
        search.setOnClickListener(this);
        extend.setOnClickListener(this);
        itemCollege.setOnClickListener(this);
        itemChannel.setOnClickListener(this);
        itemCircle.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The largest scroll offset is content height minus viewport height, for example
                // 3000 − 1800 = 1200. A load starts only when scrollY equals that value exactly,
                // that is, at the very bottom.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    pb.setVisibility(View.VISIBLE);
                    tip.setText(R.string.loading);
                    // The footer shows loading at once, and the request goes out 1500 ms later on
                    // the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMore(true);
                        }
                    }, 1500);
                }
            }
        });
        // The click position indexes bannerLists, which getTop filled in the same order as the
        // slide images.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                ((MainActivity) mActivity).openBoard(bannerLists.get(position));
            }
        });
        ivMyAtten.setOnClickListener(this);
        ivAdCover2.setOnClickListener(this);
        tip.setOnClickListener(this);
    }

    /**
     * The countdown and banner autoplay run only while the fragment is started; onStop stops both.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The value from TimeUtils is multiplied by 1000 before being passed to start, so 90
        // becomes 90000.
        long timeDifference = TimeUtils.getTimeDifference();
        timerCountdown.start(timeDifference * 1000);
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        timerCountdown.stop();
        banner.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host to be MainActivity, which supplies switchTab and openBoard
        // below.
        MainActivity activity = (MainActivity) mActivity;
        switch (v.getId()) {
            case R.id.rl_ds:
                //全部代言人
                startActivity(new Intent(activity, DemoActivity.class).putExtra("from", 1));
                break;
            case R.id.rl_bs:
                //品牌项目爆款
                startActivity(new Intent(activity, DemoActivity.class).putExtra("from", 3).putExtra("type",
                        "boutique"));
                break;
            case R.id.rl_na:
                //品牌项目新品
                startActivity(new Intent(activity, DemoActivity.class).putExtra("from", 3).putExtra("type",
                        "new_recommend").putExtra("uid", uid));
                break;
            case R.id.search:
                //搜索
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.scan:
                //扫码
                startActivity(new Intent(activity, ScanActivity.class));
                break;
            case R.id.all_commodity:
                //全部商品
                startActivity(new Intent(activity, DemoActivity.class).putExtra("from", 0));
                break;
            // These three entries switch MainActivity to tabs 0, 1 and 2 instead of starting a new
            // activity.
            case R.id.item_college:
                //学堂
                activity.switchTab(0);
                break;
            case R.id.item_channel:
                //频道
                activity.switchTab(1);
                break;
            case R.id.item_circle:
                //我的圈子
                activity.switchTab(2);
                break;
            case R.id.extend:
                //代言人
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(activity, ExtensionActivity.class));
                break;
            case R.id.my_attention_go:
                // The "from" extra is the string "0" here, unlike the integer codes sent to
                // DemoActivity.
                startActivity(new Intent(mActivity, MyFansAndFollowsActivity.class).putExtra("from", "0"));
                break;
            case R.id.fab:
                //发帖
                startActivity(new Intent(activity, PostHomeActivity.class));
                break;
            // board1 comes from getTop's down_img field.
            case R.id.iv_ad_cover:
                activity.openBoard(board1);
                //广告
                break;
            case R.id.iv_ad_cover2:
                //广告
                activity.openBoard(board2);
                break;
            case R.id.tip:
                // A retry starts only if the tip does not show this exact literal end-of-feed
                // text. Any other text, such as load_more or load_failed, shows loading and calls
                // getMore(true) after 1500 ms.
                if (!"暂时没有更多内容".equals(tip.getText().toString())) {
                    tip.setText(R.string.loading);
                    pb.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMore(true);
                        }
                    }, 1500);
                }
                break;
        }
    }

    /**
     * Layout resource returned to the base class for this fragment's view.
     */
    @Override
    public int setView() {
        return R.layout.fragment_home;
    }
}
