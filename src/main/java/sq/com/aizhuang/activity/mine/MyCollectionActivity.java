/*
 * Shows the user's saved items under six tabs with counts, sitting above a MyCollectedFragment
 * declared in the layout. The tab models live in mData, and their order is the index contract
 * shared by the selection, the count mapping, refreshNum and the fragment's setPosition and
 * getData. Tapping a tab marks only that tab selected and passes its index to the fragment.
 * initData fetches every count in one request, and refreshNum lets callers decrement a single
 * count. Pull-to-refresh reloads the counts and the selected tab's data.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Tab;
import sq.com.aizhuang.fragment.mine.MyCollectedFragment;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class MyCollectionActivity extends BaseActivity implements SwipeRefreshLayout
        .OnRefreshListener {

    private Toolbar toolbar;
    /**
     * Taken from the layout through the support FragmentManager rather than created here, so the
     * layout must declare a MyCollectedFragment with id fragment.
     */
    private MyCollectedFragment fragment;
    private RecyclerView tab;
    private ArrayList<Tab> mData;
    private BaseQuickAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public int setView() {
        return R.layout.activity_my_collection;
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color
                    .color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fragment = (MyCollectedFragment) getSupportFragmentManager().findFragmentById(R.id
                .fragment);
        tab = (RecyclerView) findViewById(R.id.tab);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // setList must run first because it creates mData; then the first tab is marked selected
        // and the fragment is told to show index 0.
        setList();

        mData.get(0).setSeleted(true);
        fragment.setPosition(0);
    }

    private void setList() {
        // Six tabs are created with counts of "0" until initData responds. The order (post, ball
        // gym, match, video, coach, shop) is fixed because initData and refreshNum address tabs by
        // index.
        mData = new ArrayList<>(6);
        mData.add(new Tab(getString(R.string.post), "0"));
        mData.add(new Tab(getString(R.string.ball_gym), "0"));
        mData.add(new Tab(getString(R.string.match), "0"));
        mData.add(new Tab(getString(R.string.video), "0"));
        mData.add(new Tab(getString(R.string.coach), "0"));
        mData.add(new Tab(getString(R.string.shop), "0"));
        // Six spans put all six tabs in a single row.
        tab.setLayoutManager(new GridLayoutManager(this, 6));
        adapter = new BaseQuickAdapter<Tab, BaseViewHolder>(R.layout.rv_tab, mData) {
            @Override
            protected void convert(BaseViewHolder helper, final Tab tab) {
                helper.setText(R.id.title, tab.getTitle()).setText(R.id.num, "(" + tab.getNum
                        () + ")");
                // The selected tab gets a red title and count and a visible cursor; the others are
                // dark grey with the cursor gone.
                if (tab.isSeleted()) {
                    helper.setTextColor(R.id.title, ContextCompat.getColor
                            (MyCollectionActivity.this, R.color.color_EB003B))
                            .setTextColor(R.id.num, ContextCompat.getColor(MyCollectionActivity
                                    .this, R.color.color_EB003B))
                            .setGone(R.id.cursor, true);
                } else {
                    helper.setTextColor(R.id.title, ContextCompat.getColor
                            (MyCollectionActivity.this, R.color.color_202020))
                            .setTextColor(R.id.num, ContextCompat.getColor(MyCollectionActivity
                                    .this, R.color.color_202020))
                            .setGone(R.id.cursor, false);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // After a tap exactly one tab is selected, whichever it is.
                for (int i = 0; i < mData.size(); i++) {
                    if (i == position) {
                        mData.get(i).setSeleted(true);
                    } else {
                        mData.get(i).setSeleted(false);
                    }
                }
                fragment.setPosition(position);
                // The listener's own parameter is named adapter, so the field is reached through
                // MyCollectionActivity.this.
                MyCollectionActivity.this.adapter.notifyDataSetChanged();
            }
        });
        tab.setAdapter(adapter);
    }

    @Override
    public void initData() {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        // Posts the stored uid; a non-"1" status, a bad body or a network error leaves the counts
        // unchanged.
        MyStringRequset.post("http://www.server.example/LoveBump/index.php?g=Myinfo&m=Index&a=myCollect_num", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (TextUtils.equals("1", json.optString("status"))) {
                        JSONObject object = json.optJSONObject("data");
                        String game = object.optString("game");
                        String room = object.optString("room");
                        String problem = object.optString("problem");
                        String posts = object.optString("posts");
                        String lesson = object.optString("lesson");
                        String shop = object.optString("shop");
                        // Response keys map to tab indexes as follows: posts to 0, room to 1, game
                        // to 2, lesson to 3, problem to 4 and shop to 5.
                        mData.get(0).setNum(posts);
                        mData.get(1).setNum(room);
                        mData.get(2).setNum(game);
                        mData.get(3).setNum(lesson);
                        mData.get(4).setNum(problem);
                        mData.get(5).setNum(shop);
                        // All six rows are rebound at once, since every count may have changed.
                        adapter.notifyItemRangeChanged(0, 6);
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
     * Parses the tab's stored count, subtracts one and rebinds that row, so "5" becomes "4". The
     * stored value must be an integer string, or parseInt throws.
     */
    public void refreshNum(int position) {
        int num = Integer.parseInt(mData.get(position).getNum());
        num--;
        mData.get(position).setNum(String.valueOf(num));
        adapter.notifyItemChanged(position);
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
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // After 1000 ms, and unless the screen is finishing, this re-requests the counts and asks
        // the fragment to reload only the selected tab. The spinner stops right away instead of
        // waiting for either response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                initData();
                // Counts tabs up to the first selected one; for example, with shop selected the
                // loop stops at index 5 and calls fragment.getData(5).
                int index = 0;
                for (Tab tab : mData) {
                    if (tab.isSeleted()) {
                        fragment.getData(index);
                        break;
                    }
                    index++;
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }
}
