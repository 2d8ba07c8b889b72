package sq.com.aizhuang.activity.mine;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import sq.com.aizhuang.activity.cirlce.InterLocutionDetailActivity;
import sq.com.aizhuang.activity.cirlce.PostDetailActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.CallbackComment;
import sq.com.aizhuang.bean.News;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

public class NewsDetailsActivity extends BaseActivity {

    private ArrayList<News> mData;
    private Toolbar toolbar;
    private TextView title;
    private RecyclerView rv;
    private BaseQuickAdapter adapter;
    private ArrayList<CallbackComment> callbackComments;
    private int from;
    private String uid;

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        from = getIntent().getIntExtra("from", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        rv = (RecyclerView) findViewById(R.id.rv);
        toolbar.setTitle("");
        mData = new ArrayList<>();
        callbackComments = new ArrayList<>();
        setList();
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
    }

    private void setList() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        if (6 == from || 7 == from) {
            adapter = new BaseQuickAdapter<CallbackComment, BaseViewHolder>(R.layout.rv_callback_comment, callbackComments) {
                @Override
                protected void convert(BaseViewHolder helper, CallbackComment item) {
                    bindCommentItem(helper, item);
                }

                protected void bindCommentItem(BaseViewHolder helper, CallbackComment item) {
                    SomeUtils.imageStyle(NewsDetailsActivity.this, item.getAvatar(), helper.getView(R.id.head));
                    SpannableString nameStyle = new SpannableString(item.getUsername() + "\n" + TimeUtils.twoTimeDistance(item.getTime()));
                    nameStyle.setSpan(new AbsoluteSizeSpan(14, true), 0, item.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(NewsDetailsActivity.this, R.color.color_202020)), 0, item.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameStyle.setSpan(new AbsoluteSizeSpan(12, true), item.getUsername().length(), nameStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(NewsDetailsActivity.this, R.color.color_666666)), item.getUsername().length(), nameStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String str = 6 == from ? "回复了你的帖子\n" + item.getTitle() : "评论了你的帖子\n" + item.getTitle();
                    SpannableString backStyle = new SpannableString(str);
                    backStyle.setSpan(new AbsoluteSizeSpan(14, true), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    backStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(NewsDetailsActivity.this, R.color.color_666666)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    backStyle.setSpan(new AbsoluteSizeSpan(16, true), 7, backStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    backStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(NewsDetailsActivity.this, R.color.color_202020)), 7, backStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.text, nameStyle)
                            .setText(R.id.content, item.getInfo())
                            .setText(R.id.back, backStyle)
                            .addOnClickListener(R.id.call);
                }
            };
        } else if (8 == from) {
            adapter = new BaseQuickAdapter<CallbackComment, BaseViewHolder>(R.layout.rv_praise, callbackComments) {
                @Override
                protected void convert(BaseViewHolder helper, CallbackComment item) {
                    bindPraiseItem(helper, item);
                }

                protected void bindPraiseItem(BaseViewHolder helper, CallbackComment item) {
                    SomeUtils.imageStyle(NewsDetailsActivity.this, item.getAvatar(), helper.getView(R.id.head));//头像
                    SpannableString spannableString = new SpannableString("赞了你的帖子“" + item.getTitle() + "”");//帖子标题
                    spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(NewsDetailsActivity.this, R.color.color_666666)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(NewsDetailsActivity.this, R.color.color_202020)), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.name, item.getUsername())//用户名
                            .setText(R.id.time, TimeUtils.twoTimeDistance(item.getTime()))
                            .setText(R.id.content, spannableString);//帖子标题
                }
            };
        } else {
            adapter = new BaseQuickAdapter<News, BaseViewHolder>(R.layout.rv_news, mData) {
                @Override
                protected void convert(BaseViewHolder helper, News item) {
                    bindArticleItem(helper, item);
                }

                protected void bindArticleItem(BaseViewHolder helper, News item) {
                    helper.setText(R.id.title, item.getTitle())
                            .setText(R.id.time, item.getTime())
                            .setText(R.id.info, item.getInfo());
                    if ("0".equals(item.getState())) {
                        helper.setGone(R.id.unread, true);
                    } else {
                        helper.setGone(R.id.unread, false);
                    }
                }

            };
        }
        rv.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty, rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (from == 6 || from == 7 || from == 8) {//点击之后跳到相应详情
                    Intent intent;
                    if ("1".equals(callbackComments.get(position).getInfotype())) {
                        intent = new Intent(NewsDetailsActivity.this, InterLocutionDetailActivity.class);
                        intent.putExtra("id", callbackComments.get(position).getInfoid());
                    } else {
                        intent = new Intent(NewsDetailsActivity.this, PostDetailActivity.class);
                        intent.putExtra("id", callbackComments.get(position).getInfoid());
                    }
                    startActivity(intent);
                } else {//标记为已读
                    markReaded(position);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (from == 6 || from == 7 || from == 8) {//点击之后跳到相应详情
                    Intent intent;
                    if ("1".equals(callbackComments.get(position).getInfotype())) {
                        intent = new Intent(NewsDetailsActivity.this, InterLocutionDetailActivity.class);
                        intent.putExtra("id", callbackComments.get(position).getInfoid());
                    } else {
                        intent = new Intent(NewsDetailsActivity.this, PostDetailActivity.class);
                        intent.putExtra("id", callbackComments.get(position).getInfoid());
                    }
                    startActivity(intent);
                } else {//标记为已读
                    markReaded(position);
                }
            }
        });
    }

    @Override
    public void initData() {
        HashMap<String, String> param = new HashMap<>(2);
        switch (from) {
            case 0:
                title.setText(getString(R.string.system));
                param.put("type", "1");
                getInfoList(param);
                break;
            case 1:
                title.setText(getString(R.string.community));
                param.put("type", "3");
                getInfoList(param);
                break;
            case 2:
                title.setText(getString(R.string.match));
                param.put("type", "4");
                getInfoList(param);
                break;
            case 3:
                title.setText(getString(R.string.nearby));
                param.put("type", "5");
                getInfoList(param);
                break;
            case 4:
                title.setText(getString(R.string.shop));
                param.put("type", "6");
                getInfoList(param);
                break;
            case 5:
                title.setText(getString(R.string.course));
                param.put("type", "2");
                getInfoList(param);
                break;
            case 6:
                title.setText(getString(R.string.call_back));
                param.put("type", "7");
                param.put("uid", uid);
                getNewInfoList(param);
                markPostReaded("7");
                break;
            case 7:
                title.setText(getString(R.string.comment));
                param.put("type", "8");
                param.put("uid", uid);
                getNewInfoList(param);
                markPostReaded("8");
                break;
            case 8:
                title.setText(getString(R.string.praise));
                param.put("uid", uid);
                getLikeInfoList(param);
                markPostReaded("9");
                break;
        }
    }

    private void getNewInfoList(HashMap<String, String> param) {
        MyStringRequset.post("http://api.example/app/index.php?g=Forpublic&m=Index&a=newInfoList", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        callbackComments.clear();
                        for (int i = 0; i < data.length(); i++) {
                            callbackComments.add(new Gson().fromJson(data.optString(i), CallbackComment.class));
                        }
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

    private void getLikeInfoList(HashMap<String, String> param) {
        MyStringRequset.post("http://api.example/app/index.php?g=Forpublic&m=Index&a=likeInfoList", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        callbackComments.clear();
                        for (int i = 0; i < data.length(); i++) {
                            callbackComments.add(new Gson().fromJson(data.optString(i), CallbackComment.class));
                        }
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

    private void getInfoList(HashMap<String, String> param) {
        param.put("uid", uid);
        MyStringRequset.post("http://api.example/app/index.php?g=Forpublic&m=Index&a=infoList", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("1".equals(jsonObject.optString("status"))) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        callbackComments.clear();
                        for (int i = 0; i < data.length(); i++) {
                            News news = new Gson().fromJson((data.optString(i)), News.class);
                            mData.add(news);
                        }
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
    }

    @Override
    public void handleClick(View view) {

    }

    @Override
    public int setView() {
        return R.layout.activity_news_details;
    }

    private void markReaded(int position) {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", mData.get(position).getId());
        MyStringRequset.post("http://api.example/app/index.php?g=Forpublic&m=Index&a=infoState", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("1".equals(jsonObject.optString("status"))) {
                        ImageView unread = (ImageView) adapter.getViewByPosition(rv, position, R.id.unread);
                        if (unread != null) {
                            unread.setVisibility(View.GONE);
                        }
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

    private void markPostReaded(String type) {
        HashMap<String, String> param = new HashMap<>(2);
        param.put("uid", uid);
        param.put("type", type);
        MyStringRequset.post("http://api.example/app/index.php?g=Problem&m=Index&a=editState", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }
}
