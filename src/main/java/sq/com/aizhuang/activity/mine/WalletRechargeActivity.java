/*
 * Lets the user top up a wallet. Four preset tiles fill the amount field with 50, 100, 150 or 200,
 * and two rows choose a payment channel. The confirm button posts uid, the trimmed amount and type
 * "1" to the endpoint for the chosen channel. For the first channel, the returned data string goes
 * to the Alipay PayTask on a background thread, and its result map comes back through mHandler on
 * the main thread as a toast. For the second channel, the returned data object fills a WeChat
 * PayReq, which is sent through the api created in initUI and cleared in onDestroy.
 */
package sq.com.aizhuang.activity.mine;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.bean.PayResult;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;

//钱包充值
public class WalletRechargeActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView item1, item2, item3, item4;
    private RelativeLayout itemPay1, itemPay2;
    private RadioButton rb1, rb2;
    /**
     * Its trimmed text is sent as the price exactly as typed, and tapping a preset tile overwrites
     * whatever was entered.
     */
    private EditText et;  //充值金额
    private Button sure;
    /**
     * Only the second channel uses it, to send the PayReq built in getOrderInfo2.
     */
    private IWXAPI api;

    @Override
    public int setView() {
        return R.layout.activity_wallet_recharge;
    }

    /**
     * The pay thread tags its result with this what value, and handleMessage ignores every other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built during activity construction on the main thread, so handleMessage runs on the UI
     * thread and can show toasts for results posted from the pay thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast relies on pay() putting the Map returned by payV2 into msg.obj, and
                    // PayResult reads the status and result text from that map.
                    PayResult payResult = new PayResult((HashMap<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("result", "status:``" + resultStatus);
                    Log.e("result", "info:``" + resultInfo);
                    // Status "8000" shows a pending-confirmation toast, and any other value,
                    // including an empty status, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShort("支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        showShort("支付结果确认中");
                    } else {
                        showShort("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Each call starts a new thread because payV2 blocks until the payment flow returns, and
     * posting through mHandler brings the result back to the main thread.
     */
    public void pay(final String payInfo) {
        // 在子线程中调起支付宝支付，结果通过mHandler返回
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletRechargeActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.e("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void handleClick(View v) {
        // Each tile highlights itself by going first in the setChoose call and overwrites the
        // amount field, so tapping item3 sets the amount to 150.
        switch (v.getId()) {
            case R.id.item1:
                setChoose(item1, item2, item3, item4);
                et.setText(String.valueOf(50));
                break;
            case R.id.item2:
                setChoose(item2, item1, item3, item4);
                et.setText(String.valueOf(100));
                break;
            case R.id.item3:
                setChoose(item3, item2, item1, item4);
                et.setText(String.valueOf(150));
                break;
            case R.id.item4:
                setChoose(item4, item2, item3, item1);
                et.setText(String.valueOf(200));
                break;
            case R.id.item_pay1:
                rb1.setChecked(true);
                rb2.setChecked(false);
                break;
            case R.id.item_pay2:
                rb1.setChecked(false);
                rb2.setChecked(true);
                break;
            case R.id.sure:
                // Confirm acts only when exactly one radio button is checked, with rb1 choosing
                // the first channel and rb2 the second; if neither or both are checked, nothing
                // happens.
                if (rb1.isChecked() && !rb2.isChecked()) {
                    //支付宝支付
                    getOrderInfo();
                } else if (rb2.isChecked() && !rb1.isChecked()) {
                    //微信支付
                    getOrderInfo2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * v1 gets the checked look (white text, checked background) and the other three get the
     * unchecked look, so callers pass the tapped tile first and the other three in any order.
     */
    private void setChoose(TextView v1, TextView v2, TextView v3, TextView v4) {
        v1.setTextColor(ContextCompat.getColor(this, R.color.color_FFFFFF));
        v1.setBackgroundResource(R.drawable.btn_checkbox_checked);
        v2.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
        v2.setBackgroundResource(R.drawable.btn_checkbox_unchecked);
        v3.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
        v3.setBackgroundResource(R.drawable.btn_checkbox_unchecked);
        v4.setTextColor(ContextCompat.getColor(this, R.color.color_202020));
        v4.setBackgroundResource(R.drawable.btn_checkbox_unchecked);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initUI() {
        // A zero result gives a translucent status bar with alpha 50; any other result gives a
        // solid white bar.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        et = (EditText) findViewById(R.id.et);
        item1 = (TextView) findViewById(R.id.item1);
        item2 = (TextView) findViewById(R.id.item2);
        item3 = (TextView) findViewById(R.id.item3);
        item4 = (TextView) findViewById(R.id.item4);
        itemPay1 = (RelativeLayout) findViewById(R.id.item_pay1);
        itemPay2 = (RelativeLayout) findViewById(R.id.item_pay2);
        rb1 = (RadioButton) findViewById(R.id.radio1);
        rb2 = (RadioButton) findViewById(R.id.radio2);
        sure = (Button) findViewById(R.id.sure);
        setSupportActionBar(toolbar);
        // Uses the same app id string that getOrderInfo2 later writes into PayReq.appId.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void addListener() {
        // The navigation icon closes the screen, and every other clickable view is routed to
        // handleClick.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        itemPay1.setOnClickListener(this);
        itemPay2.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * Sends the stored uid (an empty string if none is saved), the trimmed amount and type "1". On
     * status "1", the data field is used as the order string for pay(); any other status leaves
     * the screen unchanged.
     */
    private void getOrderInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        param.put("price", et.getText().toString().trim());
        param.put("type", "1");

        MyStringRequset.post("http://api.example/app/index.php?g=Pay&m=Apay&a=wallet", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("status"))) {
                        String orderInfo = object.optString("data");
                        pay(orderInfo);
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
     * Sends the same parameters as getOrderInfo to the second channel's endpoint. Here data must
     * be a JSON object whose noncestr, package, partnerid, prepayid, timestamp and sign fields map
     * one-to-one onto PayReq, and a status other than "1" shows the failure toast.
     */
    private void getOrderInfo2() {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        param.put("price", et.getText().toString().trim());
        param.put("type", "1");

        MyStringRequset.post("http://api.example/app/index.php?g=Pay&m=Wxpay&a=wallet", param, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.optString("status"))) {
                        JSONObject object1 = object.optJSONObject("data");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = object1.optString("noncestr");
                        req.packageValue = object1.optString("package");
                        req.partnerId = object1.optString("partnerid");
                        req.prepayId = object1.optString("prepayid");
                        req.timeStamp = object1.optString("timestamp");
                        req.sign = object1.optString("sign");
                        req.extData = "recharge";
                        // Sends the filled request to the WeChat app through the api created in
                        // initUI.
                        api.sendReq(req);
                    } else {
                        showShort("支付失败");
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
    protected void onDestroy() {
        super.onDestroy();
        // Drops the api reference so the destroyed activity no longer holds it.
        if (api != null) api = null;
    }
}
