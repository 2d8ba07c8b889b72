/*
 * Shows one category's feed, identified by the type_id extra, as either a question-and-answer list
 * (type "2") or a post list (any other type), with a header for counts and a pinned item. setTop
 * fills the header. getData fills or extends the list, and praise records a like. All three post
 * to the server through MyStringRequset and update views in their callbacks. Both adapters wrap
 * the single mData list, and the click handlers cast its items to the type the chosen adapter
 * uses. Later requests depend on shared state: page counts up after each successful fetch,
 * currentPage picks the tab, and uid is re-read on refresh and on resume.
 */
package sq.com.aizhuang.activity.cirlce;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.InterlocutionListAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.InterlocutionList;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class SkilledQuizActivity extends BaseActivity {
    private ProgressBar pb;
    private TextView num, tvTop, tab1, tab2, tip;
    private ImageView refresh, fab, cursor1, cursor2;
    private LinearLayout itemTop;
    private RecyclerView rv;
    /**
     * All four come from intent extras in beforeSetView; type is compared with "2" to pick the
     * endpoints, the adapter, the item class and the detail screen everywhere below.
     */
    private String type, id, sTitle, img;//2: 解答  其他: 帖子
    private InterlocutionListAdapter quizAdapter;
    private HomeListAdapter postAdapter;
    /**
     * Holds only InterlocutionList items when type is "2" and only HomeList items otherwise,
     * because setList binds just one adapter to this list; every cast on mData.get relies on that.
     */
    private ArrayList mData;
    /**
     * Page number sent with the next list request; callers reset it to 1 before a first-page load,
     * and getData increments it after any response with status "1".
     */
    private int page = 1;
    private NestedScrollView scrollView;
    /**
     * Stays empty until setTop finds a pinned item; while empty, a tap on item_top does nothing.
     */
    private String stickId = "";
    private String stickTitle = "";
    private String allNum = "";
    private String todayNum = "";
    private int currentPage = 0;//当前选中的标签，0为tab1，1为tab2

    /**
     * Empty string when no uid is stored; it is sent with list and like requests and compared in
     * onResume to detect a change of user.
     */
    private String uid;

    private Toolbar toolbar;


    @Override
    protected void beforeSetView() {
        // These extras are read before the layout is set, so type and id are ready when setList
        // and the first requests use them.
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("type_id");
        sTitle = getIntent().getStringExtra("type_name");
        img = getIntent().getStringExtra("img");
    }

    @Override
    public int setView() {
        return R.layout.activity_skilled_quiz;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The compose screen receives the same category extras this screen was opened
                // with.
                startActivity(getIntent(PostActivity.class)
                        .putExtra("type", type)
                        .putExtra("type_id", id)
                        .putExtra("type_name", sTitle));
                break;
            case R.id.item_top:
                // return rather than break, so a tap before the pinned item has loaded starts no
                // activity.
                if (TextUtils.isEmpty(stickId)) {
                    return;
                }
                if ("2".equals(type)) {
                    startActivity(new Intent(this, InterLocutionDetailActivity.class).putExtra("id", stickId));
                } else {
                    startActivity(new Intent(this, PostDetailActivity.class).putExtra("id", stickId));
                }
                break;
            case R.id.refresh:
                // Re-reads uid so a user change is picked up, then reloads the header and the
                // first page of whichever tab is selected.
                uid = (String) SharePreferenceUtils.get(this, "uid", "");
                setTop();
                page = 1;
                if (currentPage == 0) {
                    getData(false, false);
                } else {//tab2
                    getData(false, true);
                }
                break;
            case R.id.tab1:
                // Selecting a tab recolors both labels, swaps the cursor, resets paging and
                // reloads page 1 with no state filter.
                tab1.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
                tab2.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
                currentPage = 0;
                page = 1;
                cursor1.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                getData(false, false);
                break;
            case R.id.tab2:
                tab1.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
                tab2.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
                // Tab2 does the same but loads with isTab2 true, which adds state=1 to the
                // request.
                currentPage = 1;
                page = 1;
                cursor1.setVisibility(View.GONE);
                cursor2.setVisibility(View.VISIBLE);
                getData(false, true);
            default:
                break;
        }
    }

    @Override
    public void initUI() {
        // When StatusBarFontUtils.StatusBarLightMode returns 0 the status bar is made translucent
        // with alpha 50; otherwise it gets a solid white color.
        int lightMode = StatusBarFontUtils.StatusBarLightMode(this);
        if (lightMode == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView cover = (ImageView) findViewById(R.id.cover);
        itemTop = (LinearLayout) findViewById(R.id.item_top);
        num = (TextView) findViewById(R.id.num);
        tvTop = (TextView) findViewById(R.id.tv_top);
        refresh = (ImageView) findViewById(R.id.refresh);
        fab = (ImageView) findViewById(R.id.fab);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        cursor1 = (ImageView) findViewById(R.id.cursor1);
        cursor2 = (ImageView) findViewById(R.id.cursor2);
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        rv = (RecyclerView) findViewById(R.id.rv);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        // pb and tip are looked up inside the container view, and getData and the scroll listener
        // use them as the list footer.
        View view = findViewById(R.id.view);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        tip = (TextView) view.findViewById(R.id.tip);

        // The toolbar's own title is blanked; the category name is shown in the separate title
        // TextView instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The list is created before setList so the adapter wraps this same instance; getData
        // later mutates it in place and only notifies the adapter.
        mData = new ArrayList();



        title.setText(sTitle);

        // Skips the cover load when the activity is already finishing, since Glide.with on a
        // destroyed activity throws.
        if (!isFinishing()) {
            Glide.with(this).load("http://www.app-server.example/" + img).into(cover);
        }

        setList();
    }

    @Override
    public void initData() {
        // Loads the header and the first page; currentPage starts at 0, so the first load is tab1
        // unless the field was changed earlier.
        setTop();
        if (currentPage == 0) {
            getData(false, false);
        } else {//tab2
            getData(false, true);
        }
    }

    @Override
    public void onResume() {
        // Reloads the first page of the current tab only when the stored uid differs from the
        // cached one, because list requests send uid. setTop is not repeated here since its
        // request does not include uid.
        String currentUid = (String) SharePreferenceUtils.get(this, "uid", "");
        if (!TextUtils.equals(currentUid, uid)) {
            uid = currentUid;
            page = 1;
            getData(false, currentPage == 1);
        }
        super.onResume();
    }

    private void setList() {
        // Nested scrolling is off so the RecyclerView scrolls as part of the NestedScrollView,
        // whose scroll listener drives load-more.
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(this));
        if ("2".equals(type)) {
            createQuizAdapter();
            rv.setAdapter(quizAdapter);
        } else {
            createPostAdapter();
            rv.setAdapter(postAdapter);
        }
    }

    private void createQuizAdapter() {
        quizAdapter = new InterlocutionListAdapter(mData);
        quizAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mData directly because the adapter was built on that list.
                startActivity(getIntent(InterLocutionDetailActivity.class)
                        .putExtra("id", ((InterlocutionList) mData.get(position)).getId()));
            }
        });
        quizAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The avatar opens the author's profile; any other child view with a click
                // listener is treated as the like button.
                if (view.getId() == R.id.head) {//跳到个人中心
                    startActivity(getIntent(PersonalDetailActivity.class)
                            .putExtra("id", ((InterlocutionList) mData.get(position)).getUid()));
                } else {//点赞
                    // Without a uid the like is not sent and the login screen opens instead.
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(getIntent(LoginActivity.class));
                    } else {
                        praise(0, position);
                    }
                }
            }
        });
    }

    private void createPostAdapter() {
        postAdapter = new HomeListAdapter(mData);
        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(getIntent(PostDetailActivity.class)
                        .putExtra("id", ((HomeList) mData.get(position)).getId()));
            }
        });
        postAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.head) {//跳到个人中心
                    startActivity(getIntent(PersonalDetailActivity.class)
                            .putExtra("id", ((HomeList) mData.get(position)).getUid()));
                } else {//点赞
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(getIntent(LoginActivity.class));
                    } else {
                        praise(1, position);
                    }
                }
            }
        });
    }

    /**
     * Loads one page for the current category. When isLoadMore is true the items are appended to
     * mData, and when it is false mData is replaced. isTab2 only controls the extra state
     * parameter. The footer tip reports the outcome, and page advances on every status "1"
     * response.
     */
    public void getData(final boolean isLoadMore, boolean isTab2) {
        String api = "";
        if ("2".equals(type))
            api = "http://www.app-server.example/LoveBump/index.php?g=problem&m=Index&a=answer_all";
        else
            api = "http://www.app-server.example/LoveBump/index.php?g=problem&m=posts&a=posts_list";
        final HashMap<String, String> map = new HashMap<>();
        map.put("type_id", id);
        map.put("page", String.valueOf(page));
        // uid may be the empty string here, and it is sent as is.
        map.put("uid", uid);
        // Tab1 omits the state key entirely rather than sending another value.
        if (isTab2) {
            map.put("state", "1");
        }
        MyStringRequset.post(api, map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        JSONObject data = object.optJSONObject("data");
                        if ("2".equals(type)) {
                            JSONArray array = data.optJSONArray("problem");
                            if (isLoadMore) {
                                // An empty page while loading more leaves the list untouched and
                                // only switches the footer to the end-of-list text.
                                if (array.length() == 0) {//已加载所有
                                    tip.setText(getString(R.string.more_empty_tip));
                                } else {
                                    for (int i = 0; i < array.length(); i++) {
                                        mData.add(new Gson().fromJson(array.optString(i), InterlocutionList.class));
                                    }
                                    quizAdapter.notifyDataSetChanged();
                                    tip.setText(getString(R.string.load_more));
                                }
                            } else {
                                // An empty first page clears the list, so a tab switch or refresh
                                // that returns nothing removes the previous items.
                                if (array.length() == 0) {//暂无信息
                                    mData.clear();
                                    quizAdapter.notifyDataSetChanged();
                                    tip.setText(getString(R.string.more_empty_tip));
                                } else {
                                    mData.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        mData.add(new Gson().fromJson(array.optString(i), InterlocutionList.class));
                                    }
                                    quizAdapter.notifyDataSetChanged();
                                    // A first page under five items is treated as the whole list:
                                    // 3 items shows more_empty_tip, while 5 or more shows
                                    // load_more.
                                    if (array.length() < 5) {
                                        tip.setText(getString(R.string.more_empty_tip));
                                    } else {
                                        tip.setText(getString(R.string.load_more));
                                    }
                                }
                            }
                        } else {
                            JSONArray array = data.optJSONArray("posts");
                            if (isLoadMore) {
                                if (array.length() == 0) {//已加载所有
                                    tip.setText(getString(R.string.more_empty_tip));
                                } else {
                                    for (int i = 0; i < array.length(); i++) {
                                        mData.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                    }
                                    postAdapter.notifyDataSetChanged();
                                    tip.setText(getString(R.string.load_more));
                                }
                            } else {
                                if (array.length() == 0) {//暂无信息
                                    mData.clear();
                                    postAdapter.notifyDataSetChanged();
                                    tip.setText(getString(R.string.more_empty_tip));
                                } else {
                                    mData.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        mData.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                    }
                                    postAdapter.notifyDataSetChanged();
                                    if (array.length() < 5) {
                                        tip.setText(getString(R.string.more_empty_tip));
                                    } else {
                                        tip.setText(getString(R.string.load_more));
                                    }
                                }
                            }
                        }
                        pb.setVisibility(View.GONE);
                        // Advances after any successful response, empty or not: a first load moves
                        // page from 1 to 2, so the next scroll requests page 2.
                        page++;
                    } else {
                        // A non-"1" status on a first-page load leaves the list, footer and pb as
                        // they were; only load-more updates the footer.
                        if (isLoadMore) {
                            pb.setVisibility(View.GONE);
                            tip.setText(getString(R.string.more_empty_tip));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures only surface in the footer during load-more; a failed
                // first-page load keeps the current list.
                if (isLoadMore) {
                    pb.setVisibility(View.GONE);
                    tip.setText(getString(R.string.load_failed));
                }
            }
        }, this);
    }

    /**
     * Fetches the category's total and today counts and its pinned item. It sends only type_id, so
     * the result does not depend on paging, tab or user.
     */
    private void setTop() {
        String api = "";
        if ("2".equals(type))
            api = "http://www.app-server.example/LoveBump/index.php?g=problem&m=Index&a=answer_top";
        else
            api = "http://www.app-server.example/LoveBump/index.php?g=problem&m=posts&a=post_top";
        // Initial capacity 1, matching the single parameter.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("type_id", id);
        MyStringRequset.post(api, map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        JSONObject data = object.optJSONObject("data");
                        // optString yields an empty string for a missing key, so the counts format
                        // as blanks rather than failing.
                        allNum = data.optString("all_num");
                        todayNum = data.optString("today_num");

                        JSONObject stick = data.optJSONObject("stick");
                        // When the response has no pinned object, stickId and stickTitle keep
                        // their current values, which are empty on the first call.
                        if (stick != null && !"null".equals(stick.toString())) {
                            if ("2".equals(type)) {
                                stickId = data.optJSONObject("stick").optString("id");
                                stickTitle = data.optJSONObject("stick").optString("problem");
                            } else {
                                stickId = data.optJSONObject("stick").optString("id");
                                stickTitle = data.optJSONObject("stick").optString("post_title");
                            }
                        }

                        // post_num takes the total first and today's count second.
                        num.setText(String.format(getString(R.string.post_num), allNum, todayNum));
                        // Placeholder text appears while no pinned title is known.
                        if (TextUtils.isEmpty(stickTitle))
                            tvTop.setText("暂无内容！");
                        else tvTop.setText(stickTitle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the header keeps whatever it showed before.
            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }


    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The activity itself listens to these five views, whose ids match the cases in
        // handleClick.
        itemTop.setOnClickListener(this);
        refresh.setOnClickListener(this);
        fab.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll offset exactly equals content height minus viewport
                // height. With a 3000 px child in a 1200 px view, that happens at scrollY 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    pb.setVisibility(View.VISIBLE);
                    tip.setText(R.string.loading);
                    // Waits 1000 ms before requesting the next page. currentPage is read when the
                    // runnable runs, so the tab selected at that moment decides the state filter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage == 0) {
                                getData(true, false);
                            } else {//tab2
                                getData(true, true);
                            }
                        }
                    }, 1000);
                }
            }
        });


    }

    /**
     * 点赞
     *
     * @param type     0代表问答 1代表帖子
     * @param position 列表中的位置
     */
    private void praise(final int type, final int position) {
        // The item's id and a type keyword ("problem" or "posts") tell the server what is liked;
        // the capacity matches the three keys put.
        HashMap<String, String> map = new HashMap<>(3);
        if (type == 0) {
            map.put("type_id", ((InterlocutionList) mData.get(position)).getId());
            map.put("type", "problem");
        } else {
            map.put("type_id", ((HomeList) mData.get(position)).getId());
            map.put("type", "posts");
        }
        map.put("uid", uid);
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On success the like is applied locally rather than by reloading the list.
                    if ("1".equals(object.optString("status"))) {//点赞成功
                        if (type == 0) {
                            // The count is stored as a string, so it is parsed, incremented and
                            // written back ("12" becomes "13"). User_like is set to "1" and only
                            // that row is redrawn.
                            int like = Integer.parseInt(((InterlocutionList) mData.get(position)).getLike()) + 1;
                            ((InterlocutionList) mData.get(position)).setLike(String.valueOf(like));
                            ((InterlocutionList) mData.get(position)).setUser_like("1");
                            quizAdapter.notifyItemChanged(position);
                        } else {
                            int like = Integer.parseInt(((HomeList) mData.get(position)).getLike()) + 1;
                            ((HomeList) mData.get(position)).setLike(String.valueOf(like));
                            ((HomeList) mData.get(position)).setUser_like("1");
                            postAdapter.notifyItemChanged(position);
                        }
                    } else {
                        // On failure the server's data field is shown as a short message.
                        showShort(object.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, and the row keeps its old count.
            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }
}
