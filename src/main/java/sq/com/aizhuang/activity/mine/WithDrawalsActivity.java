/*
 * Shows the wallet balance and lets the user withdraw to one of two payee accounts. initData posts
 * the uid and, on status "1", fills the balance text and stores alipay, alipayName and wx from the
 * response. These three fields are shared by the click handler, the withdrawal requests and
 * onActivityResult. On confirm, a stored value of "0" sends the user to BindAlipyActivity for a
 * result with request code 0 or 1 instead of withdrawing. Otherwise a dialog asks for
 * confirmation: its sure button calls payBack or payBack2, and its cancel button opens the same
 * binding screen. onActivityResult writes the returned account back into the fields, so the next
 * confirm uses it.
 */
package sq.com.aizhuang.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.view.CustomDialog;
import sq.com.aizhuang.view.PswText;

//提现
public class WithDrawalsActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout itemPay1, itemPay2;
    private RadioButton rb1, rb2;
    private EditText et;
    private TextView balance;
    private Button sure;
    /**
     * These stay null until a successful initData response stores them, and the value "0" makes
     * the confirm button open the binding screen.
     */
    private String alipay; //收款人账户
    private String alipayName;  //收款人姓名
    private String wx;  //收款人微信号

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.item_pay1:
                // The payee rows open the binding screen with startActivity rather than for a
                // result, so an account changed there does not come back through onActivityResult.
                startActivity(getIntent(BindAlipyActivity.class).putExtra("from", "alipay").putExtra("alipay", alipay).putExtra("alipayName", alipayName));
                break;
            case R.id.item_pay2:
                startActivity(getIntent(BindAlipyActivity.class).putExtra("from", "wx").putExtra("wx", wx));
                break;
            // The radio buttons have click listeners and are checked by hand, so checking one
            // unchecks the other.
            case R.id.radio1:
                rb1.setChecked(true);
                rb2.setChecked(false);
                break;
            case R.id.radio2:
                rb1.setChecked(false);
                rb2.setChecked(true);
                break;
            case R.id.sure:
                // rb1 is tested first, so it wins if both are checked, and with neither checked
                // the button does nothing.
                if (rb1.isChecked()) {
                    // Request code 0 marks the first account, and onActivityResult uses it to
                    // decide which fields to overwrite.
                    if ("0".equals(alipay)) {
                        startActivityForResult(getIntent(BindAlipyActivity.class).putExtra("from", "alipay").putExtra("alipay", alipay).putExtra("alipayName", alipayName), 0);
                        return;
                    }
                    // The dialog is final so the anonymous listener can call relieve on it before
                    // acting.
                    final CustomDialog dialog = CustomDialog.getInstance(this);
                    dialog.setsTitle(getString(R.string.tip3));
                    dialog.setsContent("确认要提现到" + alipay + "这个账户吗？");
                    dialog.setListener(new CustomDialog.CustomDialogListener() {
                        @Override
                        public void onSure() {
                            dialog.relieve();
                            payBack();
                        }

                        @Override
                        public void onCancel() {
                            dialog.relieve();
                            // Cancel opens the binding screen for a result, so an edited account
                            // replaces alipay and alipayName before the next confirm.
                            startActivityForResult(getIntent(BindAlipyActivity.class).putExtra("from", "alipay").putExtra("alipay", alipay).putExtra("alipayName", alipayName), 0);
                        }
                    }, getString(R.string.sure), "去修改");
                    dialog.display();
                } else if (rb2.isChecked()) {
                    if ("0".equals(wx)) {
                        // Request code 1 is for the second account, and onActivityResult treats
                        // any non-zero code as that account.
                        startActivityForResult(getIntent(BindAlipyActivity.class).putExtra("from", "wx").putExtra("wx", wx), 1);
                        return;
                    }
                    final CustomDialog dialog = CustomDialog.getInstance(this);
                    dialog.setsTitle(getString(R.string.tip3));
                    dialog.setsContent("确认要提现到" + wx + "这个账户吗？");
                    dialog.setListener(new CustomDialog.CustomDialogListener() {
                        @Override
                        public void onSure() {
                            dialog.relieve();
                            payBack2();
                        }

                        @Override
                        public void onCancel() {
                            dialog.relieve();
                            startActivityForResult(getIntent(BindAlipyActivity.class).putExtra("from", "wx").putExtra("wx", wx), 1);
                        }
                    }, getString(R.string.sure), "去修改");
                    dialog.display();
                }
                break;
        }
    }

    @Override
    public void initUI() {
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        et = (EditText) findViewById(R.id.et);
        balance = (TextView) findViewById(R.id.balance);
        itemPay1 = (LinearLayout) findViewById(R.id.item_pay1);
        itemPay2 = (LinearLayout) findViewById(R.id.item_pay2);
        rb1 = (RadioButton) findViewById(R.id.radio1);
        rb2 = (RadioButton) findViewById(R.id.radio2);
        sure = (Button) findViewById(R.id.sure);
        setSupportActionBar(toolbar);
    }

    @Override
    public void initData() {
        // The initial capacity of 1 matches the single uid parameter.
        HashMap<String, String> param = new HashMap<>(1);
        param.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://api.example/app/index.php?g=Myinfo&m=Index&a=withdraw", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("status"))) {
                        String money = jsonObject.optJSONObject("data").optString("allMoney");
                        String can = jsonObject.getJSONObject("data").optString("gain");
                        String balance_t;
                        String canWithDraw_t;
                        // An empty allMoney or gain falls back to "0.00" before formatting, so
                        // allMoney "12.50" with an empty gain displays 12.50 and 0.00.
                        if (TextUtils.isEmpty(money)) {
                            balance_t = "0.00";
                        } else {
                            balance_t = money;
                        }
                        if (TextUtils.isEmpty(can)) {
                            canWithDraw_t = "0.00";
                        } else {
                            canWithDraw_t = can;
                        }
                        balance.setText(String.format(getResources().getString(R.string.wallet_balance_and_can_withdrawals), balance_t, canWithDraw_t));
                        // optString returns an empty string for an absent key, so a missing
                        // account is stored as "" rather than "0" and does not trigger the binding
                        // redirect.
                        alipay = jsonObject.getJSONObject("data").optString("alipay");
                        alipayName = jsonObject.getJSONObject("data").optString("alipay_name");
                        wx = jsonObject.getJSONObject("data").optString("wx");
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
        itemPay1.setOnClickListener(this);
        itemPay2.setOnClickListener(this);
        sure.setOnClickListener(this);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
    }

    /**
     * Sends the stored uid, the trimmed amount and alipay as payee_account; alipayName is not
     * sent. Status "1" shows a success toast and any other status shows a failure toast.
     */
    private void payBack() {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        params.put("amount", et.getText().toString().trim());
        params.put("payee_account", alipay);    //收款人账户
        MyStringRequset.post("http://api.example/app/index.php?g=Pay&m=Back&a=tradeAppPay", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("status"))) {
                        showShort("提现成功");
                    } else {
                        showShort("提现失败");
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
     * Same flow as payBack, but it posts to the second channel's endpoint with wx as
     * payee_account.
     */
    private void payBack2() {  //微信
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        params.put("amount", et.getText().toString().trim());
        params.put("payee_account", wx);    //收款人微信号
        MyStringRequset.post("http://api.example/app/index.php?g=Pay&m=Back&a=wxPay", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("status"))) {
                        showShort("提现成功");
                    } else {
                        showShort("提现失败");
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
     * Builds a full-screen popup from pop_psw with 0.5 background alpha that touching outside does
     * not dismiss, then shows it centred with zero offset.
     */
    private void showPopAd() {
        CustomPopupWindow popWindow = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_psw)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setFouse(false)
                .setOutSideCancel(false)
                .setBackgroundAlpha(0.5f)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        PswText pt = (PswText) popWindow.getItemView(R.id.pt);
        pt.setInputCallBack(new PswText.InputCallBack() {
            @Override
            public void onInputFinish(String result) {
            }
        });
        popWindow.showAtLocation(Gravity.CENTER, 0, 0);
    }

    @Override
    public int setView() {
        return R.layout.activity_with_drawals;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no Intent, leaves the stored accounts unchanged.
        if (data != null && Activity.RESULT_OK == resultCode) {
            // Only code 0 updates the first account's fields, and every other code overwrites wx.
            if (requestCode == 0) {
                //支付宝
                alipay = data.getStringExtra("alipay");
                alipayName = data.getStringExtra("alipayName");
            } else {
                //微信
                wx = data.getStringExtra("wx");
            }

        }
    }
}
