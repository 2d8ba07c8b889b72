/*
 * Shows the signed-in user's own posts, fetched with the uid kept in SharePreferenceUtils, or an
 * empty placeholder when there are none or the server does not report success. Each successful
 * non-empty load builds a fresh MyPostAdapter over the shared mData list plus the user data from
 * the response, and attaches the row and child click listeners to it. Row taps open a post or
 * question detail screen depending on item type. Child taps open the user's profile or send a
 * like, which on success updates that row in place. Pull-to-refresh waits a second and reloads.
 */
package sq.com.aizhuang.activity.cirlce;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.MyPostAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.MyPost;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 我的帖子
 */
public class MyPostActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private Toolbar toolbar;
    private RecyclerView rv;
    private MyPostAdapter adapter;
    /**
     * Last parsed response; its user part is passed to the adapter alongside the post list.
     */
    private MyPost post;
    /**
     * Shared backing list: each load clears and refills it, and the click handlers and praise
     * index into it by adapter position.
     */
    private ArrayList<MyPost.PostBean> mData;
    /**
     * Placeholder shown instead of the list whenever there is nothing to display.
     */
    private View empty;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        empty = findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false,200);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mData = new ArrayList<>();
    }

    @Override
    public void initData() {
        HashMap<String, String> params = new HashMap<>();
        // An unset uid is sent as an empty string rather than left out.
        params.put("uid", (String) SharePreferenceUtils.get(getApplicationContext(), "uid", ""));
        MyStringRequset.post("http://www.app-server.example/app/index.php?g=myinfo&m=index&a=myposts"
                , params, new VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String r) {
                        try {
                            JSONObject object = new JSONObject(r);
                            if ("1".equals(object.optString("status"))) {
                                post = new Gson().fromJson(object.optString("data"), MyPost.class);
                                rv.setLayoutManager(new LinearLayoutManager(MyPostActivity.this));
                                mData.clear();
                                // The list is refilled in place so that the positions used by
                                // listeners and praise match what the adapter shows.
                                mData.addAll(post.getPost());
                                // With no posts the list is hidden and no adapter is created, so
                                // any earlier adapter stays attached but out of sight.
                                if (mData.size() == 0) {
                                    rv.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    rv.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                    // A new adapter is made on every non-empty load, so both
                                    // listeners below are set again each time rather than once in
                                    // addListener.
                                    adapter = new MyPostAdapter(mData, post.getUser());
                                    rv.setLayoutManager(new LinearLayoutManager(MyPostActivity.this));
                                    rv.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Type "1" opens PostDetailActivity and every other
                                            // type opens InterLocutionDetailActivity; both receive
                                            // only the item id.
                                            if ("1".equals(mData.get(position).getType())) {
                                                startActivity(getIntent(PostDetailActivity.class)
                                                        .putExtra("id", mData.get(position).getId()));
                                            } else {
                                                startActivity(getIntent(InterLocutionDetailActivity.class)
                                                        .putExtra("id", mData.get(position).getId()));
                                            }
                                        }
                                    });

                                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                        @Override
                                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The head view opens the profile of the stored uid,
                                            // because every row here belongs to the current user.
                                            // Any other clickable child is treated as the like
                                            // button.
                                            if (view.getId() == R.id.head) {
                                                startActivity(new Intent(MyPostActivity.this, PersonalDetailActivity.class)
                                                        .putExtra("id", (String) SharePreferenceUtils.get(MyPostActivity.this,"uid","")));
                                            } else {
                                                praise(position);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A status other than "1" is shown the same way as an empty
                                // result.
                                rv.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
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
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 点赞
     */
    private void praise(final int position) {
        // Capacity 3 fits the three fields sent: type_id, uid and type.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("type_id", mData.get(position).getId());
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        // The server type is "posts" for items of type "1" and "problem" for all others, the same
        // split used to pick the detail screen on tap.
        if ("1".equals(mData.get(position).getType())) {
            params.put("type", "posts");
        } else {
            params.put("type", "problem");
        }
        MyStringRequset.post("http://www.app-server.example/app/index.php?g=Forpublic&m=Index&a=like_comment", params
        , new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String r) {
                try {
                    JSONObject object = new JSONObject(r);
                    if ("1".equals(object.optString("status"))) {
                        // The like count is held as a string, so it is parsed, incremented and
                        // stored back; for example, "7" becomes "8". user_like is set to "1", and
                        // only this row is redrawn.
                        int count = Integer.parseInt(mData.get(position).getLike_num()) + 1;
                        mData.get(position).setLike_num(String.valueOf(count));
                        mData.get(position).setUser_like("1");
                        adapter.notifyItemChanged(position);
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
        // The reload runs after a fixed 1000 ms delay, and the spinner is cleared as soon as
        // initData returns rather than when the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is reloaded if the activity began finishing during the delay.
                if (!isFinishing()) {
                    initData();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public int setView() {
        // Layout resource holding the toolbar, list, empty view and refresh layout looked up in
        // initUI.
        return R.layout.activity_my_post;
    }
}
