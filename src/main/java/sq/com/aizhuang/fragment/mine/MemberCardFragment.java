/*
 * Shows the signed-in user's membership card, or an empty placeholder when there is none. initUI
 * looks up the card, introduction and empty views. initData posts the stored uid, and its response
 * handler toggles which of these views are visible and fills in the card number, validity range
 * and HTML explanation text. initData needs initUI to have run first, because the handler writes
 * to those views.
 */
package sq.com.aizhuang.fragment.mine;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseFragment;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

/**
 * 会员卡
 */
public class MemberCardFragment extends BaseFragment {
    /**
     * card and introduction are shown together and hidden together, and their visibility is always
     * opposite to that of empty.
     */
    private RelativeLayout card;
    private LinearLayout introduction;
    private View empty;
    private TextView code,termValidity,content;

    @Override
    public void initUI() {
        card = findView(R.id.card);
        introduction = findView(R.id.introdution);
        empty = findView(R.id.empty);
        code = findView(R.id.code);
        termValidity = findView(R.id.term_validity);
        content = findView(R.id.content);
    }

    @Override
    public void initData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("uid", (String) SharePreferenceUtils.get(mActivity,"uid",""));
        // Sends the locally stored uid, or an empty string when none is stored.
        MyStringRequset.post("http://www.shop.example/LoveBump/index.php?g=Shop&m=Shop&a=myVip", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // status "1" means the user holds a membership card
                    if("1".equals(object.optString("status"))){
                        card.setVisibility(View.VISIBLE);
                        introduction.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                        JSONObject data = object.optJSONObject("data");
                        // The start date, end date and card number all come from the nested vip
                        // object inside data.
                        String start = data.optJSONObject("vip").optString("start");
                        String last = data.optJSONObject("vip").optString("last");
                        String cardNumber = data.optJSONObject("vip").optString("card");
                        String explain = data.optString("explain");
                        // A card value of "123" is shown as "NO.123".
                        code.setText("NO."+ cardNumber);
                        // A start of "s" and a last of "e" appear as "s  --  e", with two spaces
                        // on each side of the dashes.
                        termValidity.setText(start + "  --  "+ last);
                        Spanned spanned = null;
                        // Android N added the fromHtml overload that takes a flag; older releases
                        // only offer the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(explain, Html.FROM_HTML_MODE_LEGACY);
                        }else{
                            spanned = Html.fromHtml(explain);
                        }
                        content.setText(spanned);
                    }else{
                        card.setVisibility(View.GONE);
                        introduction.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request errors are ignored and leave the views unchanged.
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
        return R.layout.fragment_member_card;
    }
}
