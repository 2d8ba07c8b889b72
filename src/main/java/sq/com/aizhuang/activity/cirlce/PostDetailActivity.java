/*
 * Shows one post, or one question when a subclass makes isPost() return false. A single
 * RecyclerView holds the detail fields in its header view and the comment rows below them. The
 * first load, a successful comment, a successful adoption and every parsed like response all call
 * getDetail. showDetail then rebuilds the header and refills mData in place. The uid field is
 * shared by all requests and is re-read by signedIn before commenting or liking. parentid carries
 * the comment being replied to, from a tap on comment_num to the next send.
 */
package sq.com.aizhuang.activity.cirlce;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.LoginActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.InterLocutionCommentAdapter;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.InterlocutorComment;
import sq.com.aizhuang.bean.PraiseHead;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;
import sq.com.aizhuang.util.TimeUtils;

/**
 * 帖子详情：内容、评论（可回复、点赞）、点赞及点赞的人。问答详情（InterLocutionDetailActivity）同此，另可采纳回答。
 */
public class PostDetailActivity extends BaseActivity {

    /**
     * Base endpoint; each request appends its own g, m and a query parameters, so action
     * posts_detail ends the address with &a=posts_detail.
     */
    private static final String URL = "http://www.app-server.example/LoveBump/index.php?";

    private Toolbar toolbar;
    private RecyclerView rv;
    private EditText et;
    private TextView send;
    private TextView title, reward, author, timeAndArea, content, praised, praise;
    private ImageView avatar;
    private LinearLayout imgs;
    private InterLocutionCommentAdapter adapter;
    /**
     * The adapter is given this same list once, so showDetail clears and refills it instead of
     * replacing it.
     */
    private ArrayList<InterlocutorComment> mData = new ArrayList<>();
    /**
     * Filled by showDetail; its size drives the liked-count label, and the whole list is handed to
     * PraisedPersonActivity.
     */
    private ArrayList<PraiseHead> praiseHeads = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Id of the post or question from the "id" extra; sent as id by the detail, comment and adopt
     * requests and as type_id when liking the item itself.
     */
    private String id;
    /**
     * Empty when signed out; set in initUI and refreshed by signedIn, then read by every request
     * below.
     */
    private String uid;
    //回复的评论，"0" 为直接评论
    private String parentid = "0";

    //问答详情为 false
    protected boolean isPost() {
        // This flag picks the adapter mode, the detail action, whether the reward label shows and
        // the like type ("posts" or "problem").
        return true;
    }

    @Override
    public int setView() {
        return R.layout.activity_post_detail;
    }

    @Override
    public void initUI() {
        // When StatusBarLightMode returns 0 the bar is made translucent; any other value gets a
        // solid color_FFFFFF bar.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rv = (RecyclerView) findViewById(R.id.rv);
        et = (EditText) findViewById(R.id.et);
        send = (TextView) findViewById(R.id.send);
        toolbar.setTitle("");
        id = getIntent().getStringExtra("id");
        uid = (String) SharePreferenceUtils.get(this, "uid", "");

        // Inflating against the list's parent with attachToRoot false gives the header proper
        // layout params without adding it anywhere; addHeaderView below is the only place it is
        // attached.
        View head = LayoutInflater.from(this).inflate(R.layout.layout_post_detail_head, (ViewGroup) rv.getParent(), false);
        title = (TextView) head.findViewById(R.id.title);
        reward = (TextView) head.findViewById(R.id.reward);
        avatar = (ImageView) head.findViewById(R.id.avatar);
        author = (TextView) head.findViewById(R.id.author);
        timeAndArea = (TextView) head.findViewById(R.id.time_and_area);
        content = (TextView) head.findViewById(R.id.content);
        imgs = (LinearLayout) head.findViewById(R.id.imgs);
        praised = (TextView) head.findViewById(R.id.praised);
        praise = (TextView) head.findViewById(R.id.praise);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The isPost() flag is passed in with mData, so later refills only need
        // notifyDataSetChanged.
        adapter = new InterLocutionCommentAdapter(mData, isPost());
        adapter.addHeaderView(head);
        rv.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Runs after initUI (BaseActivity's order), so id, uid and all header views already exist
        // here.
        getDetail();
    }

    private void getDetail() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", id);
        params.put("uid", uid);
        // Posts load posts_detail and questions load problem_detail; both take the same id and
        // uid.
        String action = isPost() ? "posts_detail" : "problem_detail";
        MyStringRequset.post(URL + "g=Problem&m=Index&a=" + action, params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status "1" counts as success; any other status shows the server's data
                    // field as a toast.
                    if ("1".equals(jo.optString("status"))) {
                        showDetail(jo.optJSONObject("data"));
                    } else {
                        showShort(jo.optString("data"));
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
     * Called again after each comment, adoption and like, so every section clears what the
     * previous call built before filling it.
     */
    private void showDetail(JSONObject data) {
        title.setText(data.optString("post_title"));
        // The reward label is shown only for questions; a reward of "20" reads "悬赏 20".
        if (!isPost()) {
            reward.setVisibility(View.VISIBLE);
            reward.setText("悬赏 " + data.optString("reward"));
        }
        SomeUtils.imageStyle(this, data.optString("avatar"), avatar);
        author.setText(data.optString("user_nicename"));
        // Relative time and city are joined by a middle dot, giving text such as the time distance
        // followed by "·" and the city.
        timeAndArea.setText(TimeUtils.twoTimeDistance(data.optString("time")) + "·" + data.optString("city"));
        // The same post_info HTML feeds both the text here and the image list below.
        content.setText(SomeUtils.htmlIntoText(data.optString("post_info")));
        // Without this, each reload would append another copy of every image.
        imgs.removeAllViews();
        // One full-width ImageView is added per image address; adjustViewBounds lets its height
        // follow the loaded bitmap's aspect ratio.
        for (String img : SomeUtils.htmlIntoImgs(data.optString("post_info"))) {
            ImageView iv = new ImageView(this);
            iv.setAdjustViewBounds(true);
            imgs.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(img).into(iv);
        }
        praise.setText(data.optString("like"));
        // user_like "1" selects the filled praised icon; any other value, including a missing key,
        // selects the outline icon.
        Drawable drawable = ContextCompat.getDrawable(this, "1".equals(data.optString("user_like")) ? R.drawable.icon_praised_s : R.drawable.icon_praise_s);
        // setCompoundDrawables draws using the drawable's current bounds, so without this the icon
        // would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        praise.setCompoundDrawables(drawable, null, null, null);
        praiseHeads.clear();
        JSONArray ja = data.optJSONArray("praise");
        // The null check covers a missing "praise" key, which leaves the list empty and the label
        // reads "0人赞过"; three entries give "3人赞过".
        for (int i = 0; ja != null && i < ja.length(); i++) {
            praiseHeads.add(gson.fromJson(ja.optString(i), PraiseHead.class));
        }
        praised.setText(praiseHeads.size() + "人赞过");
        // Old comments are dropped first so the refetched list replaces them rather than being
        // appended.
        mData.clear();
        ja = data.optJSONArray("comments");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            mData.add(gson.fromJson(ja.optString(i), InterlocutorComment.class));
        }
        // One full refresh covers both the header fields and the refilled rows.
        adapter.notifyDataSetChanged();
    }

    //未登录时去登录
    private boolean signedIn() {
        // Re-reading here lets a login completed in LoginActivity take effect on the next tap
        // without reopening this screen.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        if (TextUtils.isEmpty(uid)) {
            // On false, callers stop their action; the user has to tap again after logging in.
            startActivity(LoginActivity.class);
            return false;
        }
        return true;
    }

    @Override
    public void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These three clicks arrive through BaseActivity.onClick and are handled in handleClick.
        send.setOnClickListener(this);
        praise.setOnClickListener(this);
        praised.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.comment_num:
                        // Marks the tapped comment as the reply target; the next send goes out
                        // with this id as parentid until a successful comment resets it.
                        parentid = mData.get(position).getId();
                        et.setHint("回复给" + mData.get(position).getUser_nicename());
                        et.requestFocus();
                        break;
                    case R.id.head:
                        // Opens the commenter's profile by their uid, not the comment id.
                        startActivity(getIntent(PersonalDetailActivity.class).putExtra("id", mData.get(position).getUid()));
                        break;
                    case R.id.praise_num:
                        if (signedIn()) {
                            // Likes the tapped comment by its own id with type "comment"; a second
                            // tap goes through the same call.
                            praise(mData.get(position).getId(), "comment");
                        }
                        break;
                    case R.id.iv_adapt:
                        // Goes straight to the request using the current uid, with no signedIn
                        // check.
                        adopt(position);
                        break;
                }
            }
        });
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                if (!signedIn()) {
                    return;
                }
                // Whitespace-only input counts as empty and sends nothing.
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    showShort("请输入内容！");
                    return;
                }
                comment();
                break;
            case R.id.praise:
                if (signedIn()) {
                    // Likes the item itself, using id and the type matching isPost().
                    praise(id, isPost() ? "posts" : "problem");
                }
                break;
            case R.id.praised:
                // The likers list goes through the intent as parcelables, so PraiseHead must
                // implement Parcelable for this call to compile.
                startActivity(getIntent(PraisedPersonActivity.class).putParcelableArrayListExtra("praise", praiseHeads));
                break;
        }
    }

    private void comment() {
        HashMap<String, String> params = new HashMap<>(5);
        params.put("id", id);
        params.put("uid", uid);
        params.put("content", et.getText().toString().trim());
        // "0" posts a top-level comment; an id set from comment_num posts a reply to that comment.
        params.put("parentid", parentid);
        // Falls back to "杭州" when no city has been stored.
        params.put("city", (String) SharePreferenceUtils.get(this, "city", "杭州"));
        MyStringRequset.post(URL + "g=Problem&m=Index&a=comment", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if ("1".equals(jo.optString("status"))) {
                        showShort("评论成功");
                        // Clearing the text and hint and resetting parentid to "0" makes the next
                        // send a top-level comment; on failure all three stay as they were so the
                        // user can resend.
                        et.setText("");
                        et.setHint("写点什么");
                        parentid = "0";
                        getDetail();
                    } else {
                        showShort(jo.optString("data"));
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

    //点赞帖子/问题（type posts、problem）或评论（type comment），再点一次取消；之后重新加载
    private void praise(String typeId, String type) {
        // type_id and type together identify what is liked: this item's id with "posts" or
        // "problem", or a comment id with "comment".
        HashMap<String, String> params = new HashMap<>(3);
        params.put("type_id", typeId);
        params.put("uid", uid);
        params.put("type", type);
        MyStringRequset.post(URL + "g=Forpublic&m=Index&a=like_comment", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // A failure message is shown, but the detail is reloaded either way, so the
                    // count and icon match what the server holds.
                    if (!"1".equals(jo.optString("status"))) {
                        showShort(jo.optString("data"));
                    }
                    getDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, this);
    }

    //采纳回答（仅提问者可见采纳按钮）
    private void adopt(int position) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("id", id);
        // cid is the chosen comment's id, looked up by the tapped position in mData.
        params.put("cid", mData.get(position).getId());
        params.put("uid", uid);
        MyStringRequset.post(URL + "g=Problem&m=Index&a=adopt", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if ("1".equals(jo.optString("status"))) {
                        showShort("采纳成功");
                        // The reload shows the adoption result in the refreshed comment rows.
                        getDetail();
                    } else {
                        showShort(jo.optString("data"));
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
}
