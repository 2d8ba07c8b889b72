/*
 * Lists the current user's wallet detail records in a RecyclerView with pull-to-refresh. initUI
 * creates mData and binds an adapter to that same list. initData posts the stored uid, rebuilds
 * mData from the response's "data" array with Gson, and notifies the adapter. Whether the list or
 * the empty view is visible depends on the status and the array length. A pull gesture reruns
 * initData after a 1.5 second delay.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.VolleyError;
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
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.IntegralDetail;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class WalletDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar;
    private RecyclerView rv;
    private View empty;
    /**
     * The adapter is built on this exact list object, so later updates mutate it in place and then
     * notify.
     */
    private ArrayList<IntegralDetail> mData;
    /**
     * Assigned inside setList. It is referenced in initData's callback to call
     * notifyDataSetChanged after mData is refilled.
     */
    private BaseQuickAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public int setView() {
        return R.layout.activity_wallet_detail;
    }

    @Override
    public void handleClick(View view) {

    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        empty = findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mData = new ArrayList<>();

        // Must come after mData is created, because the adapter is constructed around that list.
        setList();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter = new BaseQuickAdapter<IntegralDetail, BaseViewHolder>(R.layout.rv_integral_detail, mData) {
            @Override
            protected void convert(BaseViewHolder helper, IntegralDetail item) {
                bindDetail(helper, item);
            }

            protected void bindDetail(BaseViewHolder helper, IntegralDetail item) {
                // Fills each row's type, time and num views from the matching IntegralDetail
                // getters, using the rv_integral_detail layout.
                helper.setText(R.id.type, item.getType())
                        .setText(R.id.time, item.getTime())
                        .setText(R.id.num, item.getNum());
            }
        });
    }

    @Override
    public void initData() {
        HashMap<String, String> map = new HashMap<>(1);
        // Sends the uid held in preferences, or an empty string when none is stored.
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://www.app.example/api/index.php?g=Forpublic&m=Index&a=walletDetails", map,
                new VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if ("1".equals(json.optString("status"))) {
                                JSONArray jsonArray = json.optJSONArray("data");
                                // An empty array shows the empty view without clearing mData. Rows
                                // from a previous load stay in the adapter, hidden behind the
                                // empty view.
                                if (jsonArray.length() == 0) {
                                    rv.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    rv.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                    // Clears the old rows before appending, so a refresh replaces
                                    // the list instead of duplicating entries.
                                    mData.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is read back as a JSON string and mapped
                                        // onto IntegralDetail by field names, using a new Gson
                                        // instance per item.
                                        mData.add(new Gson().fromJson(jsonArray.optString(i), IntegralDetail.class));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any status other than "1" is treated like an empty result and
                                // shows the empty view.
                                rv.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed, and both views keep their current
                            // visibility.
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

    @Override
    public void onRefresh() {
        // Called on the main thread, so this Handler posts back to it. After 1500 ms it starts a
        // new request and clears the spinner right away. The list updates later, when the response
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 1500);
    }
}
