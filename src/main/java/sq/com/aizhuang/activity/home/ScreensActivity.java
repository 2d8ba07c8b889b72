/*
 * Shows a program page: a grid of its videos under a header that carries the program's name, cover
 * image and description. initUI builds the header and a two-column grid whose adapter reads the
 * shared mData list. initData posts the program id taken from the launching intent, then fills the
 * header views and replaces mData from the response. Tapping a video opens VideoDetailActivity
 * with the program name and that video's id. addListener reads toolbar, so it relies on initUI
 * having run first, or toolbar is null.
 */
package sq.com.aizhuang.activity.home;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.Screen;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;

public class ScreensActivity extends BaseActivity {


    private BaseQuickAdapter adapter;
    /**
     * The adapter is built over this same list, so filling it and then calling
     * notifyDataSetChanged is how the grid gets its items.
     */
    private ArrayList<Screen.VideoBean> mData = new ArrayList<>();
    private Toolbar toolbar;
    private TextView title;
    private ImageView head;
    private TextView content;
    private TextView text;
    /**
     * Set from the response before mData is filled in the same callback, so any clickable item
     * already has the program name here; until then it is empty.
     */
    private String name = "";

    @Override
    public void initUI() {
        // When the call returns 0 the status bar is made translucent; otherwise it gets an opaque
        // white color.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        // The header is inflated against the recycler's parent for its layout params but is not
        // attached, because the adapter adds it as its header view below.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_screens,
                (ViewGroup) rv.getParent(), false);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        title = (TextView) v.findViewById(R.id.title);
        head = (ImageView) v.findViewById(R.id.head);
        content = (TextView) v.findViewById(R.id.content);
        text = (TextView) v.findViewById(R.id.text);
        //init actionBar
        toolbar.setTitle("");
        // Two columns; the adapter places the header ahead of the items.
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new BaseQuickAdapter<Screen.VideoBean, BaseViewHolder>(R.layout.rv_screen_videos, mData) {
            @Override
            protected void convert(BaseViewHolder helper, Screen.VideoBean item) {
                bindVideo(helper, item);
            }

            protected void bindVideo(BaseViewHolder holder, Screen.VideoBean videoBean) {
                holder.setText(R.id.content, videoBean.getProgram_name())
                        .setText(R.id.time, videoBean.getTime())
                        .setText(R.id.num, videoBean.getLook_num());
                Glide.with(ScreensActivity.this)
                        .load(videoBean.getVideo_cover())
                        .into((ImageView) holder.getView(R.id.cover));
            }
        };
        rv.setAdapter(adapter);
        adapter.setHeaderView(v);
        // Keeps the header visible together with the empty view while mData has no items.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used directly as an index into mData, and name carries the program
                // title over to the detail screen.
                startActivity(new Intent(ScreensActivity.this, VideoDetailActivity.class)
                .putExtra("from", "screen")
                .putExtra("title", name)
                .putExtra("id", mData.get(position).getId()));
            }
        });
    }

    @Override
    public void initData() {
        final HashMap<String, String> map = new HashMap<>(1);
        // The id comes from the launching intent; if the intent has no "id" extra, the posted
        // value is null.
        map.put("id", getIntent().getStringExtra("id"));
        MyStringRequset.post("http://www.media-site.example/LoveBump/index.php?g=Live&m=Yunxin&a=hotInfo",
                map,
                new VolleyCallbackHandler() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("1".equals(jsonObject.optString("status"))) {
                                JSONObject program = jsonObject.optJSONObject("data")
                                        .optJSONObject("program");
                                JSONArray video = jsonObject.optJSONObject("data")
                                        .optJSONArray("video");
                                // name is kept in the field as well, so later item clicks can pass
                                // it on.
                                name = program.optString("name");
                                String cover = program.optString("cover");
                                String content = program.optString("content");
                                title.setText(name);
                                ScreensActivity.this.text.setText(name);
                                // Two leading spaces indent the description text.
                                ScreensActivity.this.content.setText("  " + content);
                                // cover is a path relative to the site root and is joined to the
                                // host here.
                                Glide.with(ScreensActivity.this).load("http://www.media-site.example/" + cover).into(head);

                                // Clearing first makes a repeated load replace the list instead of
                                // appending duplicates.
                                mData.clear();
                                for (int i = 0;i < video.length();i++){
                                    // Each array element is read back as a JSON string and mapped
                                    // onto a VideoBean by Gson.
                                    mData.add(new Gson().fromJson(video.optString(i),Screen.VideoBean.class));
                                }
                                // The change is announced only after the whole list is rebuilt.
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
                // The toolbar's navigation button closes the screen.
                finish();
            }
        });
    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public int setView() {
        // The layout returned here must contain the RecyclerView with id rv that initUI looks up.
        return R.layout.fragment_living;
    }
}
