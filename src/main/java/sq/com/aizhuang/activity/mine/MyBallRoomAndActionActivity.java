/*
 * Lists the user's own ball gyms and activities in one RecyclerView, switched by two tabs. The
 * `position` field remembers the chosen tab (0 for gyms, 1 for activities) and is read by the add
 * button and by pull-to-refresh. setPosition builds a fresh adapter over that tab's list and calls
 * getData, which posts the uid to the matching endpoint. getData then refills that list and
 * notifies the current adapter. An empty array or status "2" swaps the list for the empty view.
 * Tapping a row opens DemoActivity with a tab-specific "from" value and the item's id.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import sq.com.aizhuang.activity.home.ReleaseActionActivity;
import sq.com.aizhuang.activity.home.ReleaseBallGymActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Action;
import sq.com.aizhuang.bean.BallGym;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class MyBallRoomAndActionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 0 selects gyms and 1 selects activities; handleClick sets it, and the add button and
     * onRefresh read it.
     */
    private int position = 0;
    /**
     * Both lists live for the whole activity and are handed to each new adapter; getData clears
     * and refills only the list for the requested tab.
     */
    private ArrayList<BallGym> ballGymList;
    private ArrayList<Action> actionList;
    /**
     * Replaced on every tab switch, so getData's notifyDataSetChanged always targets whichever
     * adapter is current when the response arrives.
     */
    private BaseQuickAdapter adapter;
    private RelativeLayout back;
    private RelativeLayout itemBallGym;
    private RelativeLayout itemActivity;
    private TextView tvBallGym;
    private TextView tvActivity;
    private ImageView ivBallGym;
    private ImageView ivActivity;
    private RecyclerView rv;
    /**
     * Read once in initUI and reused for every request on this screen.
     */
    private String uid;
    /**
     * Shown in place of rv when the server reports no entries.
     */
    private View empty;
    private ImageView fab;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public int setView() {
        return R.layout.activity_my_ball_room_and_action;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            // The back, tab and add views all send their clicks here, because addListener
            // registers this activity as their click listener.
            case R.id.back:
                finish();
                break;
            case R.id.item_ball_gym:
                tvBallGym.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
                tvActivity.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
                ivBallGym.setVisibility(View.VISIBLE);
                ivActivity.setVisibility(View.INVISIBLE);
                // The field is updated along with the colours so that the add button and refresh
                // act on the newly shown tab.
                position = 0;
                setPosition(0);
                break;
            case R.id.item_activity:
                tvBallGym.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
                tvActivity.setTextColor(ContextCompat.getColor(this, R.color.color_EB003B));
                ivBallGym.setVisibility(View.INVISIBLE);
                ivActivity.setVisibility(View.VISIBLE);
                position = 1;
                setPosition(1);
                break;
            case R.id.fab:
                // On the gyms tab, add opens ReleaseBallGymActivity with a "from" extra; on the
                // activities tab it opens ReleaseActionActivity with no extras.
                if (position == 0) {
                    startActivity(getIntent(ReleaseBallGymActivity.class).putExtra("from", "添加球房"));
                } else {
                    startActivity(getIntent(ReleaseActionActivity.class));
                }
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        back = (RelativeLayout) findViewById(R.id.back);
        itemBallGym = (RelativeLayout) findViewById(R.id.item_ball_gym);
        itemActivity = (RelativeLayout) findViewById(R.id.item_activity);
        tvBallGym = (TextView) findViewById(R.id.tv_ball_gym);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        ivBallGym = (ImageView) findViewById(R.id.iv_ball_gym);
        ivActivity = (ImageView) findViewById(R.id.iv_activity);
        rv = (RecyclerView) findViewById(R.id.rv);
        empty = findViewById(R.id.empty);
        fab = (ImageView) findViewById(R.id.fab);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // Styles the refresh spinner: a transparent background, a red arrow, a 400 px pull to
        // trigger, and a 200 px resting offset.
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);

        uid = (String) SharePreferenceUtils.get(getApplicationContext(), "uid", "");

        // Both lists are created here because initData's setPosition(0) passes ballGymList
        // straight to an adapter, so initUI has to run first.
        ballGymList = new ArrayList<>();
        actionList = new ArrayList<>();

    }

    @Override
    public void initData() {
        // The layout manager is set once; tab switches only swap the adapter.
        rv.setLayoutManager(new LinearLayoutManager(this));
        setPosition(0);
    }

    @Override
    public void addListener() {
        back.setOnClickListener(this);
        itemBallGym.setOnClickListener(this);
        itemActivity.setOnClickListener(this);
        fab.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Both branches reuse the rv_my_ball_gym row layout and differ only in data type, field
     * getters, click extras and endpoint.
     */
    private void setPosition(int index) {
        if (index == 0) {
            adapter = new BaseQuickAdapter<BallGym, BaseViewHolder>(R.layout
                    .rv_my_ball_gym, ballGymList) {
                @Override
                protected void convert(final BaseViewHolder helper, final BallGym gym) {
                    helper.setText(R.id.name, gym.getRoom_name());
                    // The cover is a relative path appended to the server root; icon_empty is
                    // shown when loading fails.
                    Glide.with(context).load("http://www.server.example/" + gym.getRoom_cover()).error(R
                            .drawable.icon_empty).into((ImageView) helper.getView(R.id
                            .cover));
                    // State "0" shows as under review in red and "1" as approved in orange; any
                    // other value shows as rejected in red, followed by "-" and the server's
                    // error_info.
                    if ("0".equals(gym.getState())) {
                        helper.setText(R.id.state, "审核中")
                                .setTextColor(R.id.state, ContextCompat.getColor(context,R.color.color_EB003B));
                    } else if ("1".equals(gym.getState())) {
                        helper.setText(R.id.state, "已通过")
                                .setTextColor(R.id.state, ContextCompat.getColor(context,R.color.color_FF8400));
                    } else {
                        helper.setText(R.id.state, "审核未通过" + "-" + gym.getError_info())
                                .setTextColor(R.id.state, ContextCompat.getColor(context,R.color.color_EB003B));
                    }

                }
            };
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Passes "from" = 22 and the gym's id; position indexes ballGymList, which is
                    // the adapter's own data.
                    startActivity(getIntent(DemoActivity.class).putExtra("from",22)
                    .putExtra("id", ballGymList.get(position).getId()));
                }
            });
        } else {
            adapter = new BaseQuickAdapter<Action, BaseViewHolder>(R.layout
                    .rv_my_ball_gym, actionList) {
                @Override
                protected void convert(final BaseViewHolder helper, final Action
                        action) {
                    helper.setText(R.id.name, action.getActivity_name());
                    // Same cover handling as the gym rows, but read from the activity's getCover.
                    Glide.with(context).load("http://www.server.example/" + action.getCover()).error(R
                            .drawable.icon_empty).into((ImageView) helper.getView(R.id
                            .cover));
                    if ("0".equals(action.getState())) {
                        helper.setText(R.id.state, "审核中")
                                .setTextColor(R.id.state, ContextCompat.getColor(context,R.color.color_EB003B));
                    } else if ("1".equals(action.getState())) {
                        helper.setText(R.id.state, "已通过")
                                .setTextColor(R.id.state, ContextCompat.getColor(context,R.color.color_FF8400));
                    } else {
                        helper.setText(R.id.state, "审核未通过" + "-" + action.getError_info())
                                .setTextColor(R.id.state, ContextCompat.getColor(context,R.color.color_EB003B));
                    }
                }
            };
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Activity rows pass "from" = 13 and the id under the key "action_id" instead
                    // of "id".
                    startActivity(getIntent(DemoActivity.class).putExtra("from",13)
                    .putExtra("action_id", actionList.get(position).getId()));
                }
            });
        }
        // The new adapter is attached before fetching, so rows already in the list stay visible
        // until the response refills it.
        rv.setAdapter(adapter);
        getData(index);
    }

    private void getData(final int index) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("uid", uid);
        // index picks the endpoint: 0 loads the user's rooms and anything else loads their
        // activities; index is final so the callback can read it.
        MyStringRequset.post(index == 0 ? "http://www.server.example/LoveBump/index.php?g=Myinfo&m=Index&a=myroom"
                : "http://www.server.example/LoveBump/index.php?g=Myinfo&m=Index&a=myactivity", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))) {
                        JSONArray array = json.optJSONArray("data");
                        // When the array is empty, only the views are toggled and the list is not
                        // cleared, so older entries stay in memory behind the empty view.
                        if (array.length() == 0) {
                            rv.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            rv.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            if (index == 0) {
                                ballGymList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is read back as a JSON string and mapped onto
                                    // the bean by Gson, so field names must match the server's
                                    // keys.
                                    BallGym gym = new Gson().fromJson(array
                                            .optString(i), BallGym.class);
                                    ballGymList.add(gym);
                                }

                            } else {
                                actionList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    Action action = new Gson().fromJson(array.optString(i),
                                            Action.class);
                                    actionList.add(action);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if ("2".equals(json.optString("status"))) {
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

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // After a 1000 ms delay, the request for the current tab is only queued before the spinner
        // stops, so the spinner does not wait for the response; the finishing check skips work on
        // a closing screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                getData(position);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }
}
