/*
 * Shows the list of users handed over in the intent's "praise" extra. Each row is styled by the
 * user's rank and follow state. The adapter and both click listeners share mData. Tapping a row
 * opens that user's profile. Tapping the follow icon of a user not yet followed posts a follow
 * request, then updates that entry and redraws only its row.
 */
package sq.com.aizhuang.activity.cirlce;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.PraiseHead;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

public class PraisedPersonActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView rv;
    /**
     * Comes from the intent in initData and backs the adapter; the click handlers read it and
     * attention() changes it, always by adapter position.
     */
    private ArrayList<PraiseHead> mData;
    private BaseQuickAdapter<PraiseHead,BaseViewHolder> adapter;
    /**
     * The logged-in user's id: it hides the follow button on the user's own row and is sent as the
     * follower in attention().
     */
    private String uid;
    private View empty;

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        rv=(RecyclerView)findViewById(R.id.rv);
        empty = findViewById(R.id.empty);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        uid=(String)SharePreferenceUtils.get(this,"uid","");
    }

    @Override
    public void initData() {
        mData=getIntent().getParcelableArrayListExtra("praise");
        // The empty view is shown when the list is null or has no entries.
        if(mData==null||mData.size()==0){
            empty.setVisibility(View.VISIBLE);
        }else{
            empty.setVisibility(View.GONE);
        }
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter= new BaseQuickAdapter<PraiseHead, BaseViewHolder>(R.layout.rv_my_follow_and_fan,mData) {
            @Override
            protected void convert(BaseViewHolder helper, PraiseHead item) {
                bindPraiseHead(helper,item);
            }

            protected void bindPraiseHead(BaseViewHolder helper, PraiseHead item) {
                TextView tvName=helper.getView(R.id.name);
                tvName.setText(item.getUser_nicename());
                // Rank "0" gets dark name text, the grade and a plain sign. Rank "2" gets orange
                // text, the v badge, the grade and a "爱撞认证：" prefix on the sign. Any other rank
                // gets red text, the v badge and the rank name label instead of the grade.
                if("0".equals(item.getRank())){
                    tvName.setTextColor(ContextCompat.getColor(PraisedPersonActivity.this, R.color.color_202020));
                    helper.setGone(R.id.v,false)
                            .setGone(R.id.grade,true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade,item.getLevel())
                            .setText(R.id.sign, item.getSign());
                }else if("2".equals(item.getRank())){
                    tvName.setTextColor(ContextCompat.getColor(PraisedPersonActivity.this, R.color.color_FF8400));
                    helper.setGone(R.id.v,true)
                            .setGone(R.id.grade,true)
                            .setGone(R.id.label, false)
                            .setText(R.id.grade,item.getLevel())
                            .setText(R.id.sign,"爱撞认证："+item.getSign());
                }else{
                    tvName.setTextColor(ContextCompat.getColor(PraisedPersonActivity.this, R.color.color_EB003B));
                    helper.setGone(R.id.v,true)
                            .setGone(R.id.grade,false)
                            .setGone(R.id.label, true)
                            .setText(R.id.label,item.getRank_name())
                            .setText(R.id.sign,"爱撞认证："+item.getSign());
                }
                //头像，关注状态

                if(!isFinishing()){
                    SomeUtils.imageStyle(PraisedPersonActivity.this,item.getAvatar(),helper.getView(R.id.head));
                }

                // The user's own row never shows a follow button.
                if(TextUtils.equals(uid,item.getId())){
                    helper.setGone(R.id.follow_state,false);
                }else{
                    helper.setGone(R.id.follow_state,true);
                    // Attention "2" and "1" show their icons without a click listener. Only other
                    // values register the child click that leads to attention().
                    if("2".equals(item.getAttention())){
                        helper.setImageResource(R.id.follow_state,R.drawable.icon_inter_follow);
                    }else if("1".equals(item.getAttention())){
                        helper.setImageResource(R.id.follow_state,R.drawable.icon_followed);
                    }else{
                        helper.setImageResource(R.id.follow_state,R.drawable.icon_follow).addOnClickListener(R.id.follow_state);
                    }
                }
                helper.setGone(R.id.divider1,false)
                        .setGone(R.id.divider2,true);
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //打开个人主页
                startActivity(getIntent(PersonalDetailActivity.class)
                        .putExtra("id",mData.get(position).getId()));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //关注尚未关注的用户
                String state = mData.get(position).getAttention();
                // Checks the state again, so a tap on a user who is already followed does nothing.
                if(!"1".equals(state)&&!"2".equals(state)){
                    attention(position);
                }
            }
        });
    }

    /**
     * Posts the follow request for the row at this position. On status "1" it marks the entry as
     * "1" and redraws that row, so the followed icon appears. Any other status shows the server's
     * "data" text as a toast.
     */
    private void attention(final int position) {
        HashMap<String,String> map=new HashMap<>(2);
        map.put("oid",mData.get(position).getId());
        map.put("uid",uid);
        MyStringRequset.post("http://app.example/LoveBump/index.php?g=Forpublic&m=Index&a=attention", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if("1".equals(object.optString("status"))){
                        mData.get(position).setAttention("1");
                        adapter.notifyItemChanged(position);
                        showShort("关注成功");
                    }else{
                        showShort(object.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },this);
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
    public void handleClick(View v) {

    }

    @Override
    public int setView() {
        return R.layout.activity_praised_person;
    }
}
