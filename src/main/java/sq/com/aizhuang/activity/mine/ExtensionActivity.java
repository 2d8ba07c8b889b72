/*
 * Shows the signed-in user's promotion page. One POST returns the user's nickname, avatar,
 * promotion ID and code image path, plus a detail list of entries with name, avatar and price that
 * fills a RecyclerView. Pull-to-refresh and a tap on the list footer both rerun initData, which
 * replaces the list contents. The share button builds a ShareUtils and opens a five-target popup
 * that shares the server address of the code. The activity forwards onNewIntent, onActivityResult
 * and onDestroy to that ShareUtils only once it exists.
 */
package sq.com.aizhuang.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.adapter.ShareAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Extention;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.ShareUtils;
import sq.com.aizhuang.util.SomeUtils;

public class ExtensionActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private ImageView code;
    private TextView tip;
    private ImageView share;
    /**
     * Backing list handed to the adapter; initData clears and refills it, then notifies the
     * adapter.
     */
    private ArrayList<Extention> mData;
    private BaseQuickAdapter adapter;
    private ProgressBar pb;
    private CircleImageView head;
    private TextView name;
    private TextView sign;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Relative path from the server, used both to load the code image and as the shared link.
     */
    private String populCode;
    /**
     * Null until the first share click, which is why each lifecycle forward checks it.
     */
    private ShareUtils shareUtils;
    private RecyclerView rv;

    @Override
    public void handleClick(View v) {
        // Only the share view uses this listener, so every click opens the share popup with a new
        // ShareUtils.
        shareUtils = new ShareUtils(ExtensionActivity.this);
        showPop();
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        head = (CircleImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        sign = (TextView) findViewById(R.id.sign);
        code = (ImageView) findViewById(R.id.code);
        rv = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // A pull must travel 400 px to trigger a refresh, and the spinner comes to rest 200 px
        // from the top.
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.transparent);
        refreshLayout.setColorSchemeResources(R.color.color_EB003B);
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setProgressViewEndTarget(false, 200);
        share = (ImageView) findViewById(R.id.share);

        toolbar.setTitle("");
        mData = new ArrayList<>();
        setList();
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<Extention,BaseViewHolder>(R.layout.rv_my_extention, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Extention item) {
                fillHolder(helper, item);
            }

            // Binds the name, the price prefixed with ¥ and the avatar; clicks on head go to the
            // child click listener below.
            protected void fillHolder(BaseViewHolder holder, final Extention item) {
                holder.setText(R.id.name, item.getUser_nicename())
                        .setText(R.id.price, "¥" + item.getPrice())
                        .addOnClickListener(R.id.head);
                SomeUtils.imageStyle(getApplicationContext(), item.getAvatar(),
                        holder.getView(R.id.head));
            }
        };
        rv.setAdapter(adapter);
        // Inflated against the RecyclerView's parent for layout params but not attached to it; the
        // adapter places it as a footer after all rows.
        View footView = getLayoutInflater().inflate(R.layout.layout_load_more, (ViewGroup) rv.getParent(), false);
        pb = (ProgressBar) footView.findViewById(R.id.pb);
        tip = (TextView) footView.findViewById(R.id.tip);
        adapter.addFooterView(footView);
        // Tapping the footer shows the progress bar and loading text, then reloads; initData hides
        // the bar again once a response parses.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                tip.setText(getString(R.string.loading));
                initData();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail page for the user in the tapped row, passing that row's id.
                startActivity(getIntent(PersonalDetailActivity.class)
                        .putExtra("id", mData.get(position).getId()));
            }
        });
    }

    @Override
    public void initData() {
        // Only uid is sent, hence capacity 1.
        HashMap<String, String > map = new HashMap<>(1);
        map.put("uid", ((String) SharePreferenceUtils.get(this, "uid", "")));
        MyStringRequset.post("http://www.app-server.example/LoveBump/index.php?g=Forpublic&m=Index&a=popul", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    // The bar is hidden for any parsed response, whatever its status.
                    pb.setVisibility(View.GONE);
                    if ("1".equals(json.optString("status"))) {

                        String nickname = json.optJSONObject("data").optJSONObject("user").optString("user_nicename");
                        String avatar = json.optJSONObject("data").optJSONObject("user").optString("avatar");
                        String popul = json.optJSONObject("data").optJSONObject("user").optString("popul");
                        populCode = json.optJSONObject("data").optJSONObject("user").optString("popul_code");
                        name.setText(nickname);
                        SomeUtils.imageStyle(getApplicationContext(), avatar, head);
                        sign.setText("我的ID：" + popul);
                        // Falls back to icon_empty when the code image fails to load.
                        Glide.with(getApplicationContext())
                                .load("http://www.app-server.example/" + populCode)
                                .error(R.drawable.icon_empty).into(code);

                        JSONArray array = json.optJSONObject("data").optJSONArray("detail");
                        // The list is replaced rather than appended, so repeated refreshes do not
                        // duplicate rows.
                        mData.clear();
                        // An empty detail array leaves the list empty and shows the empty tip in
                        // the footer.
                        if( array .length() == 0) {
                            tip.setText(getString(R.string.more_empty_tip));
                            adapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is parsed separately into an Extention with Gson.
                                mData.add(new Gson().fromJson(array.optString(i), Extention.class));
                            }

                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // Any status other than 1 keeps the old rows and only shows the empty tip.
                        tip.setText(getString(R.string.more_empty_tip));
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
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        share.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareUtils != null) {
            shareUtils.shareOnNewIntent(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms and does nothing if the activity is finishing by then; the spinner stops
        // right after the request is sent, not when its response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initData();
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }, 1000);
    }

    /**
     * 弹出分享框
     */
    private void showPop() {
        final CustomPopupWindow sharePopup = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_share)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true).setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style).builder();
        RecyclerView rv = (RecyclerView) sharePopup.getItemView(R.id.rv);
        TextView cancel = (TextView) sharePopup.getItemView(R.id.cancel);
        // Five columns, one for each share target handled below.
        rv.setLayoutManager(new GridLayoutManager(this, 5));
        final ShareAdapter adapter = new ShareAdapter(this, "1");
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The popup closes before sharing; positions 0 to 4 map to the five ShareUtils
                // targets, each sharing the code link with the fixed title 推广 and empty other
                // fields.
                sharePopup.dismiss();
                switch (position) {
                    case 0:
                        shareUtils.shareToCircle("推广", "", "http://www.app-server.example/" + populCode, "");
                        break;
                    case 1:
                        shareUtils.shareToWeiXin("推广", "", "http://www.app-server.example/" + populCode, "");
                        break;
                    case 2:
                        shareUtils.shareToQQ("推广", "", "http://www.app-server.example/" + populCode, "");
                        break;
                    case 3:
                        shareUtils.shareToQzone("推广", "", "http://www.app-server.example/" + populCode, "");
                        break;
                    case 4:
                        shareUtils.shareToWeibo("推广", "", "http://www.app-server.example/" + populCode, "");
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        sharePopup.getPopupWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        sharePopup.getPopupWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopup.showAtLocation(Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go back to ShareUtils only after a share popup has been opened at least once.
        if (shareUtils != null) {
            shareUtils.shareOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases ShareUtils after the activity's own teardown, and only if a share was ever
        // started.
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_extension;
    }

}
