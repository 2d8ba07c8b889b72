/*
 * Lists the coaches the logged-in user has bought, using one request made from initData with the
 * viewer id stored in SharedPreferences. Unlike the lazily loaded list fragments, it does not wait
 * for visibility and has no paging. Each row shows the coach's name, sign, rank, expiry date and
 * subscription state, and the divider is hidden under the last row. Tapping a row opens
 * DemoActivity for that coach.
 */
package sq.com.aizhuang.fragment.mine;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.DemoActivity;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Coach;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

//已购教练
public class PurchaseCoachFragment extends BaseFragment {
    /**
     * Endpoint that returns the viewer's purchased coaches; uid is its only parameter.
     */
    private static final String PURCHASED_COACH_URL = "http://www.host.example/api/index.php?"
            + "g=Lesson&m=Index&a=MyBuyCoach";
    private RecyclerView rv;
    private BaseQuickAdapter<Coach, BaseViewHolder> adapter;
    private ArrayList<Coach> mData;
    private String uid;

    @Override
    public int setView() {
        return R.layout.fragment_purchased;
    }

    @Override
    public void initUI() {
        rv = findView(R.id.rv);
        // The viewer id comes from SharedPreferences key "uid" and is empty when nobody is logged
        // in; it is the only request parameter.
        uid = (String) SharePreferenceUtils.get(mActivity, "uid", "");
        mData = new ArrayList<>();
        setList();
    }

    @Override
    public void addListener() {

    }

    @Override
    public void initData() {
        getData();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new BaseQuickAdapter<Coach, BaseViewHolder>
                (R.layout.rv_purchase_coach, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Coach item) {
                renderCoach(helper, item);
            }

            protected void renderCoach(BaseViewHolder helper, Coach item) {
                helper.setText(R.id.name, item.getUser_nicename()).
                        setText(R.id.sign, "爱撞认证：" + item.getSign()).setText(R.id.label, item.getRank_name())
                        .setText(R.id.time, "有效期至：" + item.getLast_time());
                // A state of "1" shows the subscribed label in red. Any other value shows the
                // expired label in grey, including null, because TextUtils.equals accepts null.
                if (TextUtils.equals("1", item.getState())) {
                    helper.setText(R.id.state, "√已订阅").setTextColor(R.id.state,
                            ContextCompat.getColor(mActivity, R.color.color_EB003B));
                } else {
                    helper.setText(R.id.state, "已过期").setTextColor(R.id.state,
                            ContextCompat.getColor(mActivity, R.color.color_999999));
                }
                // The avatar is loaded through SomeUtils.imageStyle with the application context
                // into the head view.
                SomeUtils.imageStyle(mActivity.getApplicationContext(), item.getAvatar(),
                        helper.getView(R.id.head));
                // hide the divider under the last item
                if (helper.getLayoutPosition() == mData.size() - 1) {
                    // With 3 coaches, position 2 hides its divider and positions 0 and 1 keep
                    // theirs. Because getData calls notifyDataSetChanged, every row is rebound
                    // after each load and the rule is checked again.
                    helper.setGone(R.id.divider, false);
                } else {
                    helper.setGone(R.id.divider, true);
                }
            }
        };
        rv.setAdapter(adapter);
        // The empty layout stands in for the list while mData has no items, for example before the
        // response or when nothing was bought.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes from as 2 together with the tapped coach's id taken from mData by
                // position.
                startActivity(new Intent(mActivity, DemoActivity.class).putExtra("from", 2)
                        .putExtra("coach_id", mData.get(position).getId()));
            }
        });
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        MyStringRequset.post(PURCHASED_COACH_URL, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Only status "1" replaces the list and redraws it; other statuses, or JSON
                    // that fails to parse, leave the previous rows on screen.
                    if ("1".equals(res.optString("status"))) {
                        JSONArray data = res.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < data.length(); i++) {
                            mData.add(new Gson().fromJson(data.optString(i), Coach.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, mActivity);
    }
}
