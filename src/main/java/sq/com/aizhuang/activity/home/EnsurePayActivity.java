/*
 * Lets the user confirm a payment of the price passed in the launching intent, choosing WeChat Pay
 * or Alipay through two mutually exclusive rows. Pressing confirm posts the same user id, price,
 * type and type id to the server endpoint for the chosen channel. The reply becomes either an
 * Alipay order string, run on a worker thread, or the fields of a WeChat PayReq. The Alipay
 * outcome returns through mHandler on the UI thread, which shows a toast and closes the screen
 * only on success. initUI must run before addListener and before any click, because it finds the
 * views and reads the extras.
 */
package sq.com.aizhuang.activity.home;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class EnsurePayActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Message code that tags the Alipay result, so mHandler can tell it apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;
    private TextView pay;
    private RelativeLayout item1, item2;
    private Button sure;
    private RadioButton rb1, rb2;
    /**
     * Both are read from intent extras in initUI and sent unchanged in each order request; price
     * is also shown on screen.
     */
    private String price, typeId;

    @Override
    public int setView() {
        return R.layout.activity_ensure_pay;
    }

    /**
     * Runs the Alipay flow for an order string signed by the server. payV2 blocks until the user
     * finishes or leaves the payment screen, so it runs on a new thread instead of the UI thread.
     */
    public void pay(String orderInfo) {
        final String orderInfo2 = orderInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(EnsurePayActivity.this);
                // The true argument asks the SDK to show its loading indicator; the returned map
                // carries the status and result text that PayResult reads.
                Map<String, String> result = alipay.payV2(orderInfo2, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the map back to the main thread, where mHandler was created along with the
                // activity, so the toast and finish() run there.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only 9000 closes the screen; 8000 keeps it open with a pending notice, and
                    // any other status, including a missing one, counts as failure.
                    PayResult payResult = new PayResult((HashMap<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.e("result", "status:``" + resultStatus);
                    Log.e("result", "info:``" + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShort("支付成功");
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showShort("支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            showShort("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void handleClick(View view) {
        // The two rows act as one radio group: tapping either row checks its own button and clears
        // the other, so after any row tap the confirm check below sees exactly one choice.
        switch (view.getId()) {
            case R.id.item_pay1:
                rb1.setChecked(true);
                rb2.setChecked(false);
                break;
            case R.id.item_pay2:
                rb1.setChecked(false);
                rb2.setChecked(true);
                break;
            case R.id.sure:
                // Until a row is tapped neither branch runs and confirm does nothing; radio1 leads
                // to the WeChat request and radio2 to the Alipay one.
                if (rb1.isChecked() && !rb2.isChecked()){
                    //微信
                    getOrderInfo2();
                }else if (rb2.isChecked() && !rb1.isChecked()){
                    //支付宝
                    getOrderInfo();
                }
            default:
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initUI() {
        // A result of 0 gives a translucent status bar with alpha 50; any other result paints it
        // solid white.
        if (StatusBarFontUtils.StatusBarLightMode(this) == 0) {
            StatusBarUtil.setTranslucent(this, 50);
        } else {
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_FFFFFF));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pay = (TextView) findViewById(R.id.pay);
        item1 = (RelativeLayout) findViewById(R.id.item_pay1);
        item2 = (RelativeLayout) findViewById(R.id.item_pay2);
        sure = (Button) findViewById(R.id.sure);
        rb1 = (RadioButton) findViewById(R.id.radio1);
        rb2 = (RadioButton) findViewById(R.id.radio2);

        price = getIntent().getStringExtra("price");
        typeId = getIntent().getStringExtra("typeId");
        // This app id is repeated as appId in each PayReq built in getOrderInfo2.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        pay.setText("¥" + price);
    }

    @Override
    public void addListener() {
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        sure.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取交易订单号
     */
    private void getOrderInfo() {
        // Asks the server for a signed Alipay order; when the reply's status is "1", its data
        // string goes straight to pay(). Any other status, a JSON parse error or a network error
        // ends the request with no message to the user.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        params.put("price", price);
        params.put("type", "4");
        params.put("type_id", typeId);
        MyStringRequset.post("http://server.example/LoveBump/index.php?g=Pay&m=Apay&a=wallet", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    if ("1".equals(obj.optString("status"))){
                        String data = obj.optString("data");
                        pay(data);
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
     * Requests WeChat prepay parameters with the same fields as getOrderInfo, then copies
     * noncestr, package, partnerid, prepayid, timestamp and sign from the data object into a
     * PayReq sent through api. Other statuses, parse errors and network errors are ignored
     * silently.
     */
    private void getOrderInfo2() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        params.put("price", price);
        params.put("type", "4");
        params.put("type_id", typeId);
        MyStringRequset.post("http://server.example/LoveBump/index.php?g=Pay&m=Wxpay&a=wallet", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    if ("1".equals(obj.optString("status"))){
                        JSONObject data = obj.optJSONObject("data");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = data.optString("noncestr");
                        req.packageValue = data.optString("package");
                        req.partnerId = data.optString("partnerid");
                        req.prepayId = data.optString("prepayid");
                        req.timeStamp = data.optString("timestamp");
                        req.sign = data.optString("sign");
                        // extData is echoed back in the WeChat payment response, so whatever
                        // handles that response can recognise a payment started here.
                        req.extData = "course";
                        api.sendReq(req);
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
