/*
 * Shows one of eight "see more" lists, such as course, post, live and video lists, picked by the
 * "from" intent extra; each mode sets up its own adapter and click routing and then fetches from
 * its own server endpoint. initUI finds the views and reads the extras and stored uid, initData
 * builds the adapter and starts the first load, and addListener wires back navigation and
 * pull-to-refresh. The paged modes share the mData list, the map parameter map and the page
 * counter: a reload clears mData and fetches the current page, and a load-more appends the next
 * one. onDestroy nulls mData and map, which every fetch and every response handler except the like
 * handler checks before touching them.
 */
package sq.com.aizhuang.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.activity.live.LiveRoomActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.ECollegeAdapter;
import sq.com.aizhuang.adapter.HomeListAdapter;
import sq.com.aizhuang.adapter.LiveAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.EChannel;
import sq.com.aizhuang.bean.HomeList;
import sq.com.aizhuang.bean.Live;
import sq.com.aizhuang.bean.User;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * BaseActivity supplies the initUI, initData, addListener, handleClick and setView hooks filled in
 * here; the swipe layout calls back into onRefresh.
 */
public class MoreGoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private TextView title;
    /**
     * Mode key from the intent extra "from"; every dispatch in initData, onRefresh and load-more
     * compares against it.
     */
    private String from;
    /**
     * Request parameters shared by the paged fetchers; each call clears it before filling it, and
     * onDestroy sets it to null so later fetches return early.
     */
    private HashMap<String, String> map;
    private RecyclerView rv;
    /**
     * Raw list whose element type depends on the mode: User for elite, free and subscribe,
     * HomeList for everyday and update, Live, EChannel.TeachingBean or EChannel.ListBean for the
     * rest. Click handlers cast by position to match.
     */
    private ArrayList mData;
    /**
     * Next page to request, starting at 1; each successful non-empty paged load increments it, and
     * onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Created by whichever set...List method initData calls, so it stays null until initData picks
     * a mode.
     */
    private BaseQuickAdapter adapter;
    /**
     * Logged-in user id, read once in initUI with "" as default; an empty value sends a like tap
     * to the login screen instead.
     */
    private String uid;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void initUI() {
        // When StatusBarLightMode returns 0 the bar is made translucent with alpha 50; otherwise
        // it gets a solid white colour.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this,50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this,ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rv = (RecyclerView) findViewById(R.id.rv);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Created here rather than at declaration, and initData uses both, so initUI must run
        // before initData.
        map = new HashMap<>();
        mData = new ArrayList();
        from = getIntent().getStringExtra("from");
        // Transparent spinner background in the accent colour; the pull needs 400 px to trigger,
        // and the spinner ends 200 px down without scaling.
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false,200);
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
    }

    @Override
    public void initData() {
        // The title, list setup and first fetch come from the same mode; elite, free and subscribe
        // reload with type 0, everyday uses 1 and update uses 3, as getBottomData expects.
        if ("elite".equals(from)) {
            title.setText("精品课程");
            setEliteList();
            getEliteData(0);
        } else if ("free".equals(from)) {
            title.setText("免费专区");
            setFreeList();
            getFreeData(0);
        } else if ("everyday".equals(from)) {
            title.setText("每日精选");
            setPickedList();
            getBottomData(1);
        } else if ("update".equals(from)) {
            title.setText("最近更新");
            setUpdateList();
            getBottomData(3);
        } else if ("subscribe".equals(from)) {
            title.setText("课程订阅");
            setCourseList();
            getSubscribeData(0);
        } else if ("live".equals(from)) {
            title.setText("热门直播");
            setLiveList();
            getLiveData();
        } else if ("video_teaching".equals(from)) {
            // The "user" extra is joined with a fixed suffix here, while the game mode below shows
            // it alone.
            title.setText(getIntent().getStringExtra("user") + "视频教学");
            setVideoList();
            getVideoData();
        } else if ("video_game".equals(from)) {
            title.setText(getIntent().getStringExtra("user"));
            setGameList();
            getGameData();
        }

        // BRVAH shows this layout in the RecyclerView's parent whenever the adapter's data is
        // empty.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
        if (!"hot".equals(from) || !"video_teaching".equals(from) || !"video_game".equals(from)) {
            // BRVAH turns load-more off when the items do not fill the screen, so a short first
            // page does not at once request page 2.
            adapter.disableLoadMoreIfNotFullPage(rv);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Each load-more fetch starts one second after the request, on the
                    // RecyclerView's thread; elite and free append with 1, everyday with 2, update
                    // with 4, subscribe with 1. Live and the two video modes have no branch here
                    // and fetch nothing more.
                    rv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ("elite".equals(from)) {
                                getEliteData(1);
                            } else if ("free".equals(from)) {
                                getFreeData(1);
                            } else if ("everyday".equals(from)) {
                                getBottomData(2);
                            } else if ("update".equals(from)) {
                                getBottomData(4);
                            } else if ("subscribe".equals(from)) {
                                getSubscribeData(1);
                            }
                        }
                    }, 1000);
                }
            }, rv);
        }
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pull-to-refresh goes to onRefresh on this activity.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The one-second delay runs on a Handler of the main thread; the isFinishing check stops a
        // refresh from firing requests after the user has left.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MoreGoActivity.this.isFinishing()) {

                    // Resetting to 1 first means the reload asks for page 1 again; the handler
                    // then bumps it to 2 so the next load-more continues from there.
                    page = 1;
                    if ("elite".equals(from)) {
                        getEliteData(0);
                    } else if ("free".equals(from)) {
                        getFreeData(0);
                    } else if ("everyday".equals(from)) {
                        getBottomData(1);
                    } else if ("update".equals(from)) {
                        getBottomData(3);
                    } else if ("subscribe".equals(from)) {
                        getSubscribeData(0);
                    } else if ("live".equals(from)) {
                        getLiveData();
                    } else if ("video_teaching".equals(from)) {
                        getVideoData();
                    } else if ("video_game".equals(from)) {
                        getGameData();
                    }

                    // The spinner stops as soon as the requests are sent, not when their responses
                    // arrive.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Loads the free list; type 0 replaces the list, any other type appends the next page.
     * Example: first call sends page=1 and sets page to 2; a load-more then sends page=2 and moves
     * it to 3 if that page had items.
     */
    private void getFreeData(final int type) {
        // A null map means onDestroy has run, so no request is made.
        if (map == null) return;
        map.clear();
        map.put("page", String.valueOf(page));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Lesson&m=Index&a=charge", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                try {
                    JSONObject object = new JSONObject(s);
                    // Status "1" carries items under "data", status "2" ends paging, and any other
                    // status leaves the list and load-more state as they are.
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        if (type == 0) {
                            mData.clear();
                            for (int i = 0; i < array.length(); i++) {
                                User user = new Gson().fromJson(array.optString(i), User.class);
                                // Each parsed item is marked with pos 2; the elite list uses 1 for
                                // the same field on the same adapter type.
                                user.setPos(2);
                                mData.add(user);
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            // An empty page on append ends load-more and leaves page unchanged, so
                            // later load-mores are not requested.
                            if (array.length() == 0) {
                                adapter.loadMoreEnd();
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    User user = new Gson().fromJson(array.optString(i), User.class);
                                    user.setPos(2);
                                    mData.add(user);
                                }
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();
                                page++;
                            }
                        }
                    } else if ("2".equals(object.optString("status"))) {
                        // Status "2" ends load-more for both reload and append calls.
                        adapter.loadMoreEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error puts the load-more footer into its failed state for both reload
                // and append calls.
                adapter.loadMoreFail();
            }
        }, this);
    }

    /**
     * Live mode is a vertical list of Live items; it has one page, filled by getLiveData.
     */
    private void setLiveList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveAdapter(mData);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the live room as audience with the tapped item's room number and pull URL.
                LiveRoomActivity.startAudience(MoreGoActivity.this,((Live) mData.get(position)).getRoom_number(),((Live) mData.get(position)).getPullurl(), true);
            }
        });
    }

    /**
     * Loads the subscription list for the stored uid, paged like getFreeData; the items sit under
     * data.user, not straight under data.
     */
    private void getSubscribeData(final int type) {
        if (map == null) return;
        map.clear();
        map.put("uid", uid);
        map.put("page", String.valueOf(page));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Lesson&m=Index&a=school", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        // The user array is read from inside the "data" object.
                        JSONArray array = object.optJSONObject("data").optJSONArray("user");
                        if (type == 0) {
                            mData.clear();
                            for (int i = 0; i < array.length(); i++) {
                                User user = new Gson().fromJson(array.optString(i), User.class);
                                // Every item here gets type "3"; the elite and free lists set pos
                                // instead.
                                user.setType("3");
                                mData.add(user);
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            if (array.length() == 0) {
                                adapter.loadMoreEnd();
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    User user = new Gson().fromJson(array.optString(i), User.class);
                                    user.setType("3");
                                    mData.add(user);
                                }
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();
                                page++;
                            }
                        }
                    } else if ("2".equals(object.optString("status"))) {
                        adapter.loadMoreEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                adapter.loadMoreFail();
            }
        }, this);
    }

    /**
     * Loads the elite course list with the same paging rules as getFreeData; only the endpoint and
     * the pos value differ.
     */
    private void getEliteData(final int type) {
        if (map == null) return;
        map.clear();
        map.put("page", String.valueOf(page));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Lesson&m=Index&a=course", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        if (type == 0) {
                            mData.clear();
                            for (int i = 0; i < array.length(); i++) {
                                User user = new Gson().fromJson(array.optString(i), User.class);
                                // Elite items are marked with pos 1.
                                user.setPos(1);
                                mData.add(user);
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            if (array.length() == 0) {
                                adapter.loadMoreEnd();
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    User user = new Gson().fromJson(array.optString(i), User.class);
                                    user.setPos(1);
                                    mData.add(user);
                                }
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();
                                page++;
                            }
                        }
                    } else if ("2".equals(object.optString("status"))) {
                        adapter.loadMoreEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                adapter.loadMoreFail();
            }
        }, this);
    }

    /**
     * Elite mode shows User items through ECollegeAdapter, one per row.
     */
    private void setEliteList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ECollegeAdapter(mData);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The course screen is opened with from 12 plus the item's type and its id as
                // lesson_id; the free list below opens it the same way.
                startActivity(new Intent(MoreGoActivity.this, DemoActivity.class).putExtra("from",12)
                        .putExtra("type",((User)mData.get(position)).getType())
                        .putExtra("lesson_id",((User)mData.get(position)).getId()));
            }
        });
    }

    /**
     * Free mode uses the same adapter and click target as elite; the lists differ only in what
     * getFreeData loads.
     */
    private void setFreeList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ECollegeAdapter(mData);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(MoreGoActivity.this, DemoActivity.class).putExtra("from",12)
                        .putExtra("type",((User)mData.get(position)).getType())
                        .putExtra("lesson_id",((User)mData.get(position)).getId()));
            }
        });
    }

    /**
     * Everyday mode lists HomeList posts; a row tap opens the post, and child views either open
     * the author or like the post.
     */
    private void setPickedList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setNestedScrollingEnabled(false);
        adapter = new HomeListAdapter(mData);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The post detail screen gets the tapped item's id under "id".
                Intent intent = getIntent(PostDetailActivity.class);
                intent.putExtra("id", ((HomeList) mData.get(position)).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The head view opens the author's profile with the post's uid; every other child
                // click counts as a like.
                if (view.getId() == R.id.head) {
                    startActivity(getIntent(PersonalDetailActivity.class).putExtra("id", ((HomeList) mData.get(position)).getUid()));
                } else {
                    // With no stored uid the user is sent to log in, and no like request is made.
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(getIntent(LoginActivity.class));
                    } else {
                        praise(0, position);
                    }
                }
            }
        });
    }

    /**
     * Update mode has the same layout, row and child handling as everyday mode; only the data
     * source type differs (3 and 4 instead of 1 and 2).
     */
    private void setUpdateList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setNestedScrollingEnabled(false);
        adapter = new HomeListAdapter(mData);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = getIntent(PostDetailActivity.class);
                intent.putExtra("id", ((HomeList) mData.get(position)).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.head) {
                    startActivity(getIntent(PersonalDetailActivity.class).putExtra("id", ((HomeList) mData.get(position)).getUid()));
                } else {
                    if (TextUtils.isEmpty(uid)) {
                        startActivity(getIntent(LoginActivity.class));
                    } else {
                        // Passes type 1, while the everyday list passes 0.
                        praise(1, position);
                    }
                }
            }
        });
    }

    /**
     * Subscribe mode lists User items through ECollegeAdapter; a row tap and a child click both
     * open the course screen for that item.
     */
    private void setCourseList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ECollegeAdapter(mData);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opened with from 2 and the item's id as coach_id, unlike the lesson_id used by
                // elite and free.
                startActivity(getIntent(DemoActivity.class).putExtra("from",2)
                        .putExtra("coach_id",((User)mData.get(position)).getId()));
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A child click builds the same extras as a row tap, so both lead to the same
                // screen.
                startActivity(new Intent(MoreGoActivity.this, DemoActivity.class).putExtra("from",2)
                        .putExtra("coach_id",((User)mData.get(position)).getId()));
            }
        });
    }

    /**
     * Teaching-video mode shows a two-column grid with an inline adapter, since the items are
     * EChannel.TeachingBean rather than a type with its own adapter.
     */
    private void setVideoList() {
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        // The raw BaseQuickAdapter inflates rv_teaching_video for each item and hands binding to
        // convert.
        adapter = new BaseQuickAdapter(R.layout.rv_teaching_video, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                bindTeachingVideo(helper, (EChannel.TeachingBean) item);
            }

            // Fills the time and title text and loads the cover image with Glide, tied to this
            // activity's lifecycle.
            protected void bindTeachingVideo(BaseViewHolder holder, EChannel.TeachingBean teaching) {
                holder.setText(R.id.time, teaching.getTimeX()).setText(R.id.title, teaching.getTitle());
                Glide.with(MoreGoActivity.this).load(teaching.getCover()).into(((ImageView) holder.getView(R.id.cover)));
            }
        };
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(MoreGoActivity.this, VideoDetailActivity.class).putExtra("id", ((EChannel.TeachingBean) mData.get(position)).getId()).putExtra("from", "teaching"));
            }
        });
    }

    /**
     * Game-video mode reuses the teaching-video row layout in a two-column grid, but binds
     * EChannel.ListBean items.
     */
    private void setGameList() {
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new BaseQuickAdapter(R.layout.rv_teaching_video, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                // The cast holds because getGameData adds only ListBean items to mData.
                bindGameItem(helper, (EChannel.ListBean) item);
            }

            protected void bindGameItem(BaseViewHolder holder, EChannel.ListBean bean) {
                holder.setText(R.id.time, bean.getTimeX()).setText(R.id.title, bean.getTitle());
                Glide.with(MoreGoActivity.this).load(bean.getCover()).into(((ImageView) holder.getView(R.id.cover)));
            }
        };
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Game items pass their video_id, not id, and mark the source as "game" so the
                // detail screen can tell them from teaching videos.
                startActivity(new Intent(MoreGoActivity.this, VideoDetailActivity.class).putExtra("id", ((EChannel.ListBean) mData.get(position)).getVideo_id()).putExtra("from", "game"));
            }
        });
    }

    // type 1 and 3 reload the list, 2 and 4 append the next page
    private void getBottomData(final int type) {
        // The type is sent to the server as well as used below to choose between reload and
        // append, so the everyday and update lists share one endpoint.
        if (map == null) return;
        map.clear();
        map.put("uid", uid);
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Problem&m=Circle&a=sift", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        // Cases 1 and 3 clear and refill then bump page; cases 2 and 4 append, or
                        // end load-more on an empty page. Example: update opens with 3 sending
                        // page=1, then a load-more sends type 4 with page=2.
                        switch (type) {
                            case 1:
                                mData.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    mData.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                }
                                adapter.notifyDataSetChanged();
                                page++;
                                break;
                            case 2:
                                if (array.length() == 0) {
                                    adapter.loadMoreEnd();
                                } else {
                                    for (int i = 0; i < array.length(); i++) {
                                        mData.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                    }
                                    adapter.notifyDataSetChanged();
                                    adapter.loadMoreComplete();
                                    page++;
                                }
                                break;
                            case 3:
                                mData.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    mData.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                }
                                adapter.notifyDataSetChanged();
                                page++;
                                break;
                            case 4:
                                if (array.length() == 0) {
                                    adapter.loadMoreEnd();
                                } else {
                                    for (int i = 0; i < array.length(); i++) {
                                        mData.add(new Gson().fromJson(array.optString(i), HomeList.class));
                                    }
                                    adapter.notifyDataSetChanged();
                                    adapter.loadMoreComplete();
                                    page++;
                                }
                                break;
                        }
                    } else {
                        // Unlike the other paged fetchers, any status other than "1" ends
                        // load-more here.
                        adapter.loadMoreEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Failure marks the load-more footer as failed so BRVAH can offer a retry tap.
                adapter.loadMoreFail();
            }
        }, this);
    }

    /**
     * Sends a like for the post at position; on success its like count goes up by one and only
     * that row is rebound. The type argument picks between two branches that do the same thing.
     */
    private void praise(final int type, final int position) {
        final HomeList item = (HomeList) mData.get(position);
        // A local map, separate from the shared field, so a like never clears or overwrites the
        // parameters of a paged fetch.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("type_id", item.getId());
        map.put("uid", uid);
        // The target kind is always "posts", with the post id as type_id.
        map.put("type", "posts");
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Forpublic&m=Index&a=like_comment", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        if (type == 0) {
                            // The like count is held as a string, so it is parsed, increased and
                            // stored back; for example "7" becomes "8", and user_like is set to
                            // "1".
                            int like = Integer.parseInt(item.getLike()) + 1;
                            item.setLike(String.valueOf(like));
                            item.setUser_like("1");
                            adapter.notifyItemChanged(position);
                        } else {
                            int like = Integer.parseInt(item.getLike()) + 1;
                            item.setLike(String.valueOf(like));
                            item.setUser_like("1");
                            adapter.notifyItemChanged(position);
                        }
                    } else {
                        // On a non-success status the server's data string is shown as a short
                        // message.
                        showShort(new JSONObject(s).optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so the row keeps its old count.
            @Override
            public void onError(VolleyError error) {
            }
        }, this);
    }

    /**
     * Loads every teaching video of the user passed in the "id" extra in one request, then ends
     * load-more since there is no second page.
     */
    private void getVideoData() {
        HashMap<String, String> p = new HashMap<>(1);
        // The intent's "id" extra is sent under the key "uid" here, while getGameData sends it as
        // "id".
        p.put("uid", getIntent().getStringExtra("id"));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Live&m=Yunxin&a=teachingList", p, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            mData.add(new Gson().fromJson(array.optString(i), EChannel.TeachingBean.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Called whatever the status, so the footer shows the end state even when the
                    // server returned no list.
                    adapter.loadMoreEnd();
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
     * Loads the game video list for the "id" extra in one request; the list is replaced only on
     * status "1", and load-more is ended either way.
     */
    private void getGameData() {
        HashMap<String, String> p = new HashMap<>(1);
        p.put("id", getIntent().getStringExtra("id"));
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Live&m=Yunxin&a=gameList", p, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            mData.add(new Gson().fromJson(array.optString(i), EChannel.ListBean.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    adapter.loadMoreEnd();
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
     * Loads hot live rooms with a fixed type of "2"; like the video lists it fills the list once
     * and ends load-more.
     */
    private void getLiveData(){
        HashMap<String, String> p = new HashMap<>(1);
        p.put("type","2");
        MyStringRequset.post("http://api.example/LoveBump/index.php?g=Live&m=Yunxin&a=hotLive", p, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String s) {
                if (mData == null) return;//页面已关闭
                try {
                    JSONObject object = new JSONObject(s);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            mData.add(new Gson().fromJson(array.optString(i), Live.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    adapter.loadMoreEnd();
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
     * Nulling mData and map after the super call makes pending fetch callbacks and delayed fetches
     * return without touching the list or adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mData = null;
        map = null;
    }

    /**
     * No view clicks are routed through the base class hook here; all clicks are handled by the
     * adapter and toolbar listeners.
     */
    @Override
    public void handleClick(View v) {

    }

    @Override
    public int setView() {
        return R.layout.activity_more_go;
    }
}
