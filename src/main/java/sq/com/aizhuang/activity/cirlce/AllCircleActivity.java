/*
 * Shows the list of circle categories from the server. The integer "from" intent extra decides how
 * the list is filtered and what a tap does. initUI builds the views and the adapter over the
 * shared mData list. initData refills that same list and notifies the adapter, so it depends on
 * initUI having run first. A tap either hands the chosen category back to the caller as an
 * activity result or opens SkilledQuizActivity for it, and pull-to-refresh waits a second and then
 * repeats initData.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.AllCircle;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

/**
 * 所有圈子
 */
public class AllCircleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private Toolbar toolbar;
    private RecyclerView rv;
    private BaseQuickAdapter<AllCircle, BaseViewHolder> adapter;
    private ArrayList<AllCircle> mData;
    /**
     * Screen mode read from the launching intent. 1 and 2 select filtered modes; any other value,
     * including the default 0 when the extra is missing, shows every category and opens
     * SkilledQuizActivity on tap.
     */
    private int from;
    private SwipeRefreshLayout refreshLayout;


    @Override
    public void initUI() {
        // When StatusBarLightMode returns 0 the status bar is made translucent with alpha 50;
        // otherwise it gets a solid white colour.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this,R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        TextView title = (TextView) findViewById(R.id.title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        // A pull of 400 px is needed to start a refresh, and the spinner stops 200 px from the top
        // without scaling.
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false,200);
        // The toolbar's own title is blanked so only the separate title TextView, set below, shows
        // the screen name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        from = getIntent().getIntExtra("from", 0);
        if (1 == from) {
            title.setText("问答列表");
        } else if (2 == from) {
            title.setText("圈子列表");
        } else {
            title.setText(getString(R.string.all_circle));
        }
        // This one list object is handed to the adapter, and later loads clear and refill it in
        // place. Assigning a new list here later would leave the adapter showing the old one.
        mData = new ArrayList<>();
        setList();
    }

    private void setList(){
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<AllCircle, BaseViewHolder>(R.layout.rv_all_circle, mData) {
            @Override
            protected void convert(BaseViewHolder helper, AllCircle item) {
                bindCircle(helper, item);
            }

            protected void bindCircle(BaseViewHolder holder, AllCircle item) {
                holder.setText(R.id.type_name, item.getType_name());
                // Images are loaded only while the activity is not finishing, since Glide refuses
                // requests bound to a destroyed activity.
                if (!isFinishing()) {
                    Glide.with(AllCircleActivity.this)
                            .load("http://www.app-server.example/" + item.getImg())
                            .into((ImageView) holder.getView(R.id.img));
                }
                // The divider is hidden under the last row only; with 5 items, position 4 hides it
                // and positions 0 to 3 show it. Both branches set visibility because recycled rows
                // keep their previous state.
                if (mData.size() - 1 == holder.getLayoutPosition()) {
                    holder.setVisible(R.id.divider,false);
                } else {
                    holder.setVisible(R.id.divider,true);
                }
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Mode 2 returns type, type_id and type_name to the caller and closes; the image
                // is not part of the result.
                if (2 == from) {
                    setResult(RESULT_OK, new Intent()
                            .putExtra("type", mData.get(position).getType())
                            .putExtra("type_id", mData.get(position).getId())
                            .putExtra("type_name", mData.get(position).getType_name()));
                    finish();
                } else {
                    if (1 == from) {
                        // In mode 1, a "click" extra of "into" opens the quiz screen like the
                        // default mode. Any other value returns the selection as a result, the
                        // same way as mode 2.
                        if ("into".equals(getIntent().getStringExtra("click"))) {
                            startActivity(getIntent(SkilledQuizActivity.class)
                                    .putExtra("type",mData.get(position).getType())
                                    .putExtra("type_id",mData.get(position).getId())
                                    .putExtra("type_name",mData.get(position).getType_name())
                                    .putExtra("img",mData.get(position).getImg()));
                        } else {
                            setResult(RESULT_OK,new Intent().putExtra("type",mData.get(position).getType()).putExtra("type_id",mData.get(position).getId()).putExtra("type_name",mData.get(position).getType_name()));
                            finish();
                        }
                    } else {
                        startActivity(getIntent(SkilledQuizActivity.class)
                                .putExtra("type",mData.get(position).getType())
                                .putExtra("type_id",mData.get(position).getId())
                                .putExtra("type_name",mData.get(position).getType_name())
                                .putExtra("img",mData.get(position).getImg()));
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        MyStringRequset.post("http://www.app-server.example/app/index.php?g=Forpublic&m=Index&a=type"
                , new VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String r) {
                        try {
                            JSONObject object = new JSONObject(r);
                            // Only a status of "1" replaces the list; any other status, a JSON
                            // error or a network error leaves the current rows as they are.
                            if ("1".equals(object.optString("status"))) {
                                JSONArray array = object.optJSONArray("data");
                                mData.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    AllCircle allCircle = new Gson().fromJson(array.optString(i), AllCircle.class);
                                    // Mode 1 keeps only entries whose type is "2", mode 2 only
                                    // those whose type is "1", and other modes keep all. For
                                    // example, types [1,2,2] give 2 rows in mode 1, 1 row in mode
                                    // 2 and 3 rows otherwise.
                                    if (1 == from) {
                                        if ("2".equals(allCircle.getType())) {
                                            mData.add(allCircle);
                                        }
                                    } else if (2 == from) {
                                        if ("1".equals(allCircle.getType())) {
                                            mData.add(allCircle);
                                        }
                                    } else {
                                        mData.add(allCircle);
                                    }
                                }
                                // A full refresh is used because both the size and the content of
                                // the list may have changed.
                                adapter.notifyDataSetChanged();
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

    @Override
    public void onRefresh() {
        // The reload starts after a fixed 1000 ms delay. The spinner is cleared right after
        // initData returns, not from the response callback, so it can vanish before new data
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the reload when the activity started closing during the delay, so no
                // request or view update is made for a screen being torn down.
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
        // Layout resource for this screen, holding the toolbar, title, refresh layout and list
        // looked up in initUI.
        return R.layout.activity_all_circle;
    }
}
