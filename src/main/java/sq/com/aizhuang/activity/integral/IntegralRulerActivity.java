/*
 * Shows the points rules as a vertical list downloaded from the server. initUI styles the status
 * bar, sets up the toolbar and binds an adapter to an initially empty list; initData posts the
 * request, and on a "1" status it appends each item, parsed with Gson, to that same list and
 * refreshes the adapter. The list and the adapter are shared fields, so initData depends on
 * setList having run first.
 */
package sq.com.aizhuang.activity.integral;

import android.support.v4.content.ContextCompat;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.IntegralDetail;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

/**
 * 功能描述：积分规则
 */
public class IntegralRulerActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView rv;

    /**
     * The same list instance is given to the adapter, so adding to it and notifying is what puts
     * rows on screen.
     */
    private ArrayList<IntegralDetail> mData;
    private BaseQuickAdapter<IntegralDetail, BaseViewHolder> adapter;

    @Override
    public int setView() {
        return R.layout.activity_integral_ruler;
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void initUI() {
        // 根据浅色状态栏的支持情况设置状态栏样式
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mData = new ArrayList<>();
        setList();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is stored in its field as it is created so the network callback can notify
        // it later.
        rv.setAdapter(adapter = new BaseQuickAdapter<IntegralDetail, BaseViewHolder>(R.layout.rv_integral_ruler, mData) {


            @Override
            protected void convert(BaseViewHolder helper, IntegralDetail item) {
                bindDetail(helper, item);
            }


            /**
             * 填充内容
             */
            protected void bindDetail(BaseViewHolder helper, IntegralDetail item) {
                // Each row shows the item's type, info and num in the three text views of the row
                // layout.
                helper.setText(R.id.type, item.getType())
                        .setText(R.id.info, item.getInfo())
                        .setText(R.id.num, item.getNum());
            }
        });
    }

    @Override
    public void initData() {
        // A failed request is ignored, so the list simply stays empty.
        MyStringRequset.post("http://app.example/api/index.php?g=Forpublic&m=Index&a=integral", new VolleyCallbackHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    // Any status other than "1" leaves the list untouched.
                    if ("1".equals(status)) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is taken as a JSON string and mapped onto an
                            // IntegralDetail by Gson.
                            mData.add(new Gson().fromJson(jsonArray.optString(i), IntegralDetail.class));
                        }
                        // A single refresh after the whole batch is added, rather than one per
                        // item.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; items already added before the failure stay
                    // in the list but are not shown until the next notify.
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
    }
}
