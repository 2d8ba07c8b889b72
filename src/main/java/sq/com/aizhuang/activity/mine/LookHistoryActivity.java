/*
 * Shows the user's viewing history as a paged list, opens the matching detail screen when an item
 * is tapped, and can clear the whole history. getData asks for the current page. A normal load
 * replaces the list, while a load-more appends to it; page goes up by one after each status-"1"
 * response. Pull-to-refresh resets page to 1 and does a normal load. mData is the same list object
 * the adapter displays, so each change is followed by notifyDataSetChanged. The uid is read in
 * initUI and sent with every request.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.activity.home.VideoDetailActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Videos;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class LookHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private RecyclerView rv;
    private TextView clear;
    private SwipeRefreshLayout refreshLayout;
    private String uid;
    /**
     * Next page number to request, starting at 1. It increases only when the server answers with
     * status "1", even if that page came back empty.
     */
    private int page = 1;

    private BaseQuickAdapter adapter;

    /**
     * Handed to the adapter in setList and only ever changed in place (cleared or appended), never
     * replaced, so the adapter keeps showing the live list.
     */
    private ArrayList<Videos> mData;

    @Override
    public int setView() {
        return R.layout.activity_look_history;
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                clear();
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this, 50);
        }else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        clear = (TextView) findViewById(R.id.clear);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // Transparent spinner background, red arrow, a 400-pixel pull to trigger, and a spinner
        // that stops 200 pixels down.
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false,200);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setList();

        uid = (String) SharePreferenceUtils.get(this, "uid", "");
    }

    private void setList() {
        mData = new ArrayList<>();
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is raw, so convert casts each item to Videos before binding its name, time
        // and cover.
        rv.setAdapter(adapter = new BaseQuickAdapter(R.layout.rv_look_history, mData) {
            @Override
            protected void convert(BaseViewHolder helper, final Object item) {
                bindVideo(helper, (Videos) item);
            }

            protected void bindVideo(BaseViewHolder holder, Videos video) {
                holder.setText(R.id.title, video.getClass_name())
                        .setText(R.id.time, video.getTime());
                // Falls back to icon_empty when the cover image cannot be loaded.
                Glide.with(LookHistoryActivity.this)
                        .load(video.getCover())
                        .error(R.drawable.icon_empty)
                        .into((ImageView) holder.getView(R.id.cover));
            }
        });
        // The empty layout appears whenever mData is empty, for example right after a successful
        // clear.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());

        // Stops load-more from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage(rv);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Waits 1500 ms before asking for the next page.
                rv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1500);
            }
        }, rv);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {//type  teach 培训  lesson 课程 game_video比赛
                // The item's type picks the target. "lesson" opens DemoActivity with from 12, type
                // "2" and lesson_id. "game_video" and "teach" open VideoDetailActivity with from
                // "game" or "teaching". Any other value, including null, opens it with from
                // "screen" and an empty title.
                if ("lesson".equals(mData.get(position).getType())){
                    startActivity(getIntent(DemoActivity.class)
                            .putExtra("from", 12)
                            .putExtra("type", "2")
                            .putExtra("lesson_id",mData.get(position).getId()));
                }else if ("game_video".equals(mData.get(position).getType())){
                    startActivity(getIntent(VideoDetailActivity.class)
                            .putExtra("id",mData.get(position).getId())
                            .putExtra("from", "game"));
                }else if ("teach".equals(mData.get(position).getType())){
                    startActivity(getIntent(VideoDetailActivity.class)
                            .putExtra("id",mData.get(position).getId())
                            .putExtra("from", "teaching"));
                }else {
                    startActivity(getIntent(VideoDetailActivity.class).putExtra("from","screen")
                            .putExtra("title","")
                            .putExtra("id",mData.get(position).getId()));
                }
            }
        });
    }

    @Override
    public void initData() {
        getData(false);
    }

    /**
     * loadMore is true only from the load-more listener; the first load and refresh pass false.
     */
    private void getData(final boolean loadMore) {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        map.put("page", String.valueOf(page));
        MyStringRequset.post("http://www.api-host.example/LoveBump/index.php?g=Lesson&m=Index&a=history_list", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))) {
                        JSONArray array = object.optJSONArray("data");
                        if (loadMore) {
                            // An empty page during load-more ends paging; otherwise the rows are
                            // appended and the load-more state is reset for the next request.
                            if (array.length() == 0) {
                                adapter.loadMoreEnd(true);
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    mData.add(new Gson().fromJson(array.optString(i), Videos.class));
                                }
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A normal load replaces the whole list. For example, after a refresh,
                            // page 1 is requested, the list is cleared and refilled, and page
                            // becomes 2.
                            mData.clear();
                            for (int i = 0; i < array.length(); i++) {
                                mData.add(new Gson().fromJson(array.optString(i), Videos.class));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Runs after either branch. Example: page 1 gives 10 rows (page becomes
                        // 2), page 2 gives 10 rows (page 3), page 3 comes back empty so paging
                        // ends, and page still becomes 4.
                        page++;
                    }else {
                        // A non-"1" status ends paging on load-more. On a normal load, the current
                        // list is left as it was.
                        if (loadMore) {
                            adapter.loadMoreEnd(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                // Called for every network error, including errors on the first load or on
                // refresh.
                adapter.loadMoreFail();
            }
        }, this);
    }

    /**
     * Asks the server to delete all history for the uid. The local list is emptied only after
     * status "1"; a failure gives no message.
     */
    private void clear() {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("uid", uid);
        MyStringRequset.post("http://www.api-host.example/LoveBump/index.php?g=Lesson&m=Index&a=delete_history", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("1".equals(object.optString("status"))){
                        mData.clear();
                        adapter.notifyDataSetChanged();
                        showShort("清除成功！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        }, this);
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clear.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms, then resets page and reloads. The spinner is hidden as soon as the
        // request is sent, not when its response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is requested once the activity is finishing.
                if (!isFinishing()) {
                    page = 1;
                    getData(false);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }
}
