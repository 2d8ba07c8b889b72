/*
 * Shows the signed-in user's coupons as a vertical list. initUI builds the RecyclerView with an
 * adapter backed by mData and an empty-state layout. initData then posts the stored uid, refills
 * mData from the response's data array and tells the adapter to redraw. initData depends on initUI
 * having run first, since the response handler uses both mData and adapter.
 */
package sq.com.aizhuang.fragment.mine;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.bean.Coupon;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 优惠券
 */
public class CouponsFragment extends BaseFragment {

    /**
     * Kept as a field so the network callback can call notifyDataSetChanged after mData changes.
     */
    private BaseQuickAdapter<Coupon, BaseViewHolder> adapter;
    private RecyclerView rv;
    /**
     * The same list instance the adapter renders; it is changed in place and never replaced, so
     * the adapter keeps seeing updates.
     */
    private ArrayList<Coupon> mData;

    @Override
    public void initUI() {
        rv = findView(R.id.rv);
        mData = new ArrayList<>();

        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter = new BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.rv_coupon,mData) {
            @Override
            protected void convert(BaseViewHolder helper, Coupon item) {
                bindCoupon(helper, item);
            }

            protected void bindCoupon(BaseViewHolder holder, Coupon item) {
                // The threshold and the money fill the label, e.g. max "100" and money "20" give
                // "满100减20".
                holder.setText(R.id.tv_num,item.getMoney())
                        .setText(R.id.max,"满"+ item.getMax() +"减"+ item.getMoney())
                        .setText(R.id.expiration_time,"有效期至"+ item.getExpiration_time());
                // state "1" marks a usable coupon; anything else is shown greyed out
                if("1".equals(item.getState())){
                    holder.setBackgroundRes(R.id.layout,R.drawable.icon_wavy_red)
                            .setTextColor(R.id.tv_,ContextCompat.getColor(mActivity,R.color.color_EB003B))
                            .setTextColor(R.id.tv_num,ContextCompat.getColor(mActivity,R.color.color_EB003B))
                            .setTextColor(R.id.max,ContextCompat.getColor(mActivity,R.color.color_888888))
                            .setTextColor(R.id.expiration_time,ContextCompat.getColor(mActivity,R.color.color_888888));
                }else{
                    holder.setBackgroundRes(R.id.layout, R.drawable.icon_wavy_normal)
                            .setTextColor(R.id.tv_, ContextCompat.getColor(mActivity, R.color.color_D4D7D9))
                            .setTextColor(R.id.tv_num, ContextCompat.getColor(mActivity, R.color.color_D4D7D9))
                            .setTextColor(R.id.max, ContextCompat.getColor(mActivity, R.color.color_C3C4C4))
                            .setTextColor(R.id.expiration_time, ContextCompat.getColor(mActivity, R.color.color_C3C4C4));
                }
            }
        });
        // The empty layout appears while mData has no items, which includes before the first
        // response arrives and after a failed request.
        adapter.setEmptyView(R.layout.layout_empty, (ViewGroup) rv.getParent());
    }

    @Override
    public void initData() {
        HashMap<String,String> map = new HashMap<>();
        // If no uid was stored, the empty string is sent as uid.
        map.put("uid",(String) SharePreferenceUtils.get(mActivity,"uid",""));
        MyStringRequset.post("http://www.shop.example/LoveBump/index.php?g=Shop&m=Shop&a=myCoupon", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if("1".equals(object.optString("status"))){
                        JSONArray array = object.optJSONArray("data");
                        // The list is cleared only when status is "1", so any other status keeps
                        // the previously shown coupons.
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is read back as JSON text and mapped onto Coupon
                            // by Gson using field names.
                            mData.add(new Gson().fromJson(array.optString(i),Coupon.class));
                        }
                    }
                    // This runs for any reply that parses as JSON, whatever its status.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the screen keeps whatever it showed before.
            @Override
            public void onError(VolleyError error) {

            }
        }, mActivity);
    }

    @Override
    public void addListener() {

    }

    @Override
    public int setView() {
        return R.layout.fragment_coupons;
    }
}
