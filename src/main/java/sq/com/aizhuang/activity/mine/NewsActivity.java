package sq.com.aizhuang.activity.mine;

import android.graphics.drawable.Drawable;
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
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

public class NewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<News> mData;
    private Toolbar toolbar;
    private RecyclerView rv;
    private BaseQuickAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);
        toolbar.setTitle("");
        setList();
    }

    private void setList() {
        mData = new ArrayList<>();
        mData.add(new News(getString(R.string.system), R.drawable.icon_system_news, "0"));
        mData.add(new News(getString(R.string.community), R.drawable.icon_community_news, "0"));
        mData.add(new News(getString(R.string.match), R.drawable.icon_match_news, "0"));
        mData.add(new News(getString(R.string.nearby), R.drawable.icon_nearby_news, "0"));
        mData.add(new News(getString(R.string.shop), R.drawable.icon_shoppingmall_news, "0"));
        mData.add(new News(getString(R.string.course), R.drawable.icon_course_news, "0"));
        mData.add(new News(getString(R.string.call_back), R.drawable.news_callback, "0"));
        mData.add(new News(getString(R.string.comment), R.drawable.news_comment, "0"));
        mData.add(new News(getString(R.string.praise), R.drawable.news_praise, "0"));
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter = new BaseQuickAdapter<News, BaseViewHolder>(R.layout.rv_news_list, mData) {
            @Override
            protected void convert(BaseViewHolder helper, News item) {
                bindNewsItem(helper, item);
            }

            protected void bindNewsItem(BaseViewHolder helper, News item) {
                TextView name = helper.getView(R.id.name);
                name.setText(item.getName());
                Drawable drawable = ContextCompat.getDrawable(NewsActivity.this, item.getResId());
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                name.setCompoundDrawables(drawable, null, null, null);
                if ("0".equals(item.getNum())) {
                    helper.setGone(R.id.news, false);
                } else {
                    helper.setGone(R.id.news, true).setText(R.id.news, item.getNum());
                }
                // the last row shows no divider
                if (helper.getLayoutPosition() == mData.size() - 1) {
                    helper.setGone(R.id.divider, false);
                } else {
                    helper.setGone(R.id.divider, true);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(getIntent(NewsDetailsActivity.class).putExtra("from", position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://api.example/app/index.php?g=Forpublic&m=Index&a=infoNum", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("1".equals(jsonObject.optString("status"))) {
                        String xitong = jsonObject.optString("xitong");//系统信息数量
                        String lesson = jsonObject.optString("lesson");
                        String shequ = jsonObject.optString("shequ");
                        String game = jsonObject.optString("game");
                        String fujin = jsonObject.optString("fujin");
                        String shop = jsonObject.optString("shop");
                        String huifu = jsonObject.optString("huifu");//回复信息数量
                        String pinglun = jsonObject.optString("pinglun");//评论信息数量
                        String dainzan = jsonObject.optString("dianzan");//赞了你的信息数量
                        mData.get(0).setNum(xitong);
                        mData.get(1).setNum(shequ);
                        mData.get(2).setNum(game);
                        mData.get(3).setNum(fujin);
                        mData.get(4).setNum(shop);
                        mData.get(5).setNum(lesson);
                        mData.get(6).setNum(huifu);
                        mData.get(7).setNum(pinglun);
                        mData.get(8).setNum(dainzan);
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
    public void initData() {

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
    public void handleClick(View view) {

    }

    @Override
    public int setView() {
        return R.layout.activity_news;
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    getData();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }

    private class News {
        private String name;
        private int resId;
        private String num;

        News(String name, int resId, String num) {
            this.name = name;
            this.resId = resId;
            this.num = num;
        }

        public String getName() {
            return name;
        }

        int getResId() {
            return resId;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
