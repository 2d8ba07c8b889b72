/*
 * Shows the user's point balance and point history, shows whether today already has a sign-in, and
 * opens the rules, shop and sign-in screens. initUI looks up the views and binds the list adapter
 * to mData, so it must run before initData. initData sends two POST requests with the stored uid,
 * and each callback updates only its own views: the balance and list, or the sign-in label. A
 * swipe-to-refresh waits one second and then calls initData again, which reloads both.
 */
package sq.com.aizhuang.activity.integral;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.IntegralDetail;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class MyIntegralActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    private TextView ruler;
    private TextView integralNum;
    private TextView shopGo;
    private RecyclerView rv;

    /**
     * Owned by this activity but shared with the adapter, which reads this same list object, so
     * rows change only through clear/add on it followed by notifyDataSetChanged.
     */
    private ArrayList<IntegralDetail> mData;
    private BaseQuickAdapter<IntegralDetail, BaseViewHolder> adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView state;
    private Toolbar toolbar;

    @Override
    public void handleClick(View v) {
        // Sends each of the three labels registered in addListener to its screen; clicks from any
        // other view id do nothing.
        if (v.getId() == R.id.ruler) {
            startActivity(IntegralRulerActivity.class);
        } else if (v.getId() == R.id.shop_go) {
            startActivity(IntegralShopActivity.class);
        } else if (v.getId() == R.id.state) {
            startActivity(SignActivity.class);
        }
    }

    @Override
    public void initUI() {
        StatusBarUtil.setColor(MyIntegralActivity.this, ContextCompat.getColor(MyIntegralActivity.this, R.color.color_FF9B43), 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ruler = (TextView) findViewById(R.id.ruler);
        integralNum = (TextView) findViewById(R.id.integral_num);
        shopGo = (TextView) findViewById(R.id.shop_go);
        state = (TextView) findViewById(R.id.state);
        rv = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_content);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        // The user must pull 400 px before a refresh starts, and the spinner stops 200 px down
        // without scaling.
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // mData has to exist before setList, because the adapter is built around this exact list.
        mData = new ArrayList<>();
        setList();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Each row uses rv_integral_detail and shows the type, time and num of one IntegralDetail;
        // storing the adapter in the field lets initData notify it later.
        rv.setAdapter(adapter = new BaseQuickAdapter<IntegralDetail, BaseViewHolder>(R.layout.rv_integral_detail, mData) {
            @Override
            protected void convert(BaseViewHolder helper, IntegralDetail item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, IntegralDetail item) {
                helper.setText(R.id.type, item.getType())
                        .setText(R.id.time, item.getTime())
                        .setText(R.id.num, item.getNum());
            }
        });
    }

    @Override
    public void initData() {
        HashMap<String, String> map = new HashMap<>();
        // If no uid is stored, an empty string is sent; both requests share this one map.
        map.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://app.example/api/index.php?g=Myinfo&m=Index&a=myintegral", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "1" changes the screen; any other status, or a response that
                    // fails to parse as JSON, leaves the old balance and rows in place.
                    if ("1".equals(jsonObject.optString("status"))) {
                        String integralStr = jsonObject.optJSONObject("data").optString("integral");
                        JSONArray arr = jsonObject.optJSONObject("data").optJSONArray("detail");
                        // Clearing before refilling keeps each refresh from appending a second
                        // copy of the rows.
                        mData.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            // Each element is taken back as its JSON text and mapped by Gson onto
                            // IntegralDetail.
                            mData.add(new Gson().fromJson(arr.optString(i), IntegralDetail.class));
                        }
                        integralNum.setText(integralStr);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, this);
        //今天是否已签到：签到日期里有没有今天
        MyStringRequset.post("http://app.example/api/index.php?g=Forpublic&m=Index&a=dateList", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray arr = new JSONObject(response).optJSONArray("data");
                    // Today is formatted as yyyy-MM-dd, so it can only match server time values
                    // written in that same form.
                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                    boolean signed = false;
                    // The null check means a response without a data array leaves signed false
                    // instead of looping. The OR keeps any earlier match, so with three entries
                    // where only the second equals today, signed ends true.
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        signed |= today.equals(arr.optJSONObject(i).optString("time"));
                    }
                    // Unlike the balance request, this callback sets the label without checking
                    // status.
                    if (signed)
                        state.setText("√ 已签到");
                    else state.setText("未签到");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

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
        ruler.setOnClickListener(this);
        shopGo.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        state.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // The reload runs one second later; if the screen is closing by then, nothing is reloaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    //会刷新所有
                    initData();
                    // The spinner is cleared as soon as the requests are sent, not when their
                    // responses arrive.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public int setView() {
        return R.layout.activity_my_integral;
    }
}
