/*
 * Lists the user's own live sessions in a RecyclerView and has a button that opens
 * StartLiveActivity. initUI creates the adapter over mData, and initData fetches the list for the
 * uid stored in preferences. The success callback refills mData and notifies the adapter, so the
 * adapter and the request share one list, and that callback is the only place it changes.
 */
package sq.com.aizhuang.activity.mine;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import sq.com.aizhuang.activity.StartLiveActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.MyLive;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class MyLivingsActivity extends BaseActivity {

    private RecyclerView rv;
    private Toolbar toolbar;
    private BaseQuickAdapter adapter;
    /**
     * Handed to the adapter once. It is cleared and refilled in place, not replaced, so the
     * adapter keeps reading the same list.
     */
    private ArrayList<MyLive> mData;
    private Button bn;

    @Override
    public int setView() {
        return R.layout.activity_my_livings;
    }

    @Override
    public void handleClick(View v) {
        // Only the button is wired to this handler; it opens the start-live screen.
        if (v.getId() == R.id.bn) {
            startActivity(new Intent(this, StartLiveActivity.class));
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0){
            StatusBarUtil.setTranslucent(this,50);
        }else{
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        bn = (Button) findViewById(R.id.bn);

        toolbar.setTitle("");

        mData = new ArrayList<>();
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<MyLive, BaseViewHolder>(R.layout.rv_my_lives, mData) {
            @Override
            protected void convert(BaseViewHolder helper, MyLive item) {
                bindLive(helper, item);
            }

            // BaseViewHolder.setGone shows the view when passed true and removes it when passed
            // false. Type "1" hides state1, shows state2 and prefixes the duration with a label.
            // Every other type shows state1, hides state2 and prints the duration bare.
            protected void bindLive(BaseViewHolder holder, MyLive bean) {
                if ("1".equals(bean.getType())) {
                    holder.setGone(R.id.state1, false).setGone(R.id.state2, true)
                            .setText(R.id.time, bean.getStart_time() + " " + "时长：" + bean.getDuration());
                } else {
                    holder.setGone(R.id.state1, true).setGone(R.id.state2, false)
                            .setText(R.id.time, bean.getStart_time() + " " + bean.getDuration());
                }
                holder.setText(R.id.title, bean.getLive_name())
                        .setText(R.id.content, bean.getLive_text());

                // the last item has no divider
                if (holder.getLayoutPosition() == mData.size() - 1) {
                    holder.setGone(R.id.divider, false);
                } else {
                    holder.setGone(R.id.divider, true);
                }

                // The cover path from live_cover is appended to the site root, so it must be a
                // relative path. Glide is bound to the activity, so loads stop with it.
                Glide.with(MyLivingsActivity.this)
                        .load("http://www.sports.example/" + bean.getLive_cover())
                        .into((ImageView) holder.getView(R.id.cover));
            }
        };
        rv.setAdapter(adapter);
    }

    @Override
    public void initData() {
        getData();
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bn.setOnClickListener(this);
    }

    private void getData() {
        // Sized for the single uid entry; a missing uid is sent as an empty string.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("uid", (String) SharePreferenceUtils.get(this,"uid",""));
        // On status "1" the whole list is rebuilt from the data array, with each element parsed
        // into a MyLive by Gson. Any other status, a response that is not valid JSON, or a network
        // error leaves the current list unchanged.
        MyStringRequset.post("http://www.sports.example/api/index.php?g=Live&m=Index&a=myLive", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    if ("1".equals(json.optString("status"))) {
                        JSONArray list = json.optJSONArray("data");
                        mData.clear();
                        for (int i = 0; i < list.length(); i++) {
                            mData.add(new Gson().fromJson(list.optString(i), MyLive.class));
                        }
                        adapter.notifyDataSetChanged();
                        adapter.notifyLoadMoreToLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, this);
    }
}
