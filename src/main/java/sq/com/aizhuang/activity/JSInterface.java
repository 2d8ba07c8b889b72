/*
 * Connects a WebView page to native Android features: the page calls the @JavascriptInterface
 * methods to navigate or close screens, open a share sheet, pick photos for upload and start
 * payments. The payment entry points first store a mode in isType and, for order and points
 * payments, also store order and price, then post to the backend for signed order data. Alipay
 * data goes to pay(String), which runs the SDK on a worker thread and passes the result map to
 * mHandler, where isType decides which page to load. WeChat data becomes a PayReq sent through
 * api, and the WebView then steps back. Bridge calls arrive off the main thread, so share and
 * upload re-post themselves to the UI thread before they build popups.
 */
package sq.com.aizhuang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.jph.takephoto.compress.CompressConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.home.BallGymCommentActivity;
import sq.com.aizhuang.activity.home.CommentActivity;
import sq.com.aizhuang.activity.home.ReleaseActionActivity;
import sq.com.aizhuang.activity.home.ReleaseBallGymActivity;
import sq.com.aizhuang.activity.home.ReleaseGameActivity;
import sq.com.aizhuang.activity.home.ReturnActivity;
import sq.com.aizhuang.activity.mine.PersonalDetailActivity;
import sq.com.aizhuang.adapter.ShareAdapter;
import sq.com.aizhuang.bean.PayResult;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.ShareUtils;

/**
 * Each instance is bound to one host activity and its WebView. The fields below carry state from a
 * bridge call to the network or payment callback that finishes it, so overlapping payments share
 * whichever values were written last.
 */
public class JSInterface {

    /**
     * This is the host screen used to start activities, show toasts and popups, and read the
     * stored uid. upload also requires it to be a DemoActivity.
     */
    private AppCompatActivity activity;
    /**
     * This is the page whose navigation the payment callbacks change, either by loading a result
     * page or by going back.
     */
    private WebView webView;
    /**
     * The default, 0, is set by subscribe and makes a successful Alipay payment show a toast and
     * go back. mHandler reads this value when the result arrives, so it must be set before the
     * order request is sent.
     */
    private int isType = 0;//1订单详情 2积分

    public JSInterface(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The WeChat API object is created once here and reused by every PayReq the order
        // callbacks send.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Dispatches on the page code: 0 closes the screen, 1 and 4 open a screen with data as the id,
     * 8 returns a chosen room to the caller, 11 and 12 parse data as JSON, and 13 starts
     * navigation. Codes with no case, such as 2, do nothing.
     */
    @JavascriptInterface
    public void pageJump(int page, String data) {
        switch (page) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.startActivity(new Intent(activity, PersonalDetailActivity.class).putExtra("id", data));
                break;
            case 3:
                // Opens the map screen and closes this one, so pressing Back on the map skips this
                // page.
                activity.startActivity(new Intent(activity, BallGymMapActivity.class));
                activity.finish();
                break;
            case 4:
                activity.startActivity(new Intent(activity, MapModifyActivity.class).putExtra("id", data));
                break;
            case 5:
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // The page's data is kept in url while the login screen is launched.
                url = data;
                break;
            case 6:
                // Only the exact string "1" selects the add label for the release screen. Any
                // other value, including null, selects the claim label.
                if ("1".equals(data)) {
                    activity.startActivity(new Intent(activity, ReleaseBallGymActivity.class).putExtra("from", "添加球房"));
                } else {
                    activity.startActivity(new Intent(activity, ReleaseBallGymActivity.class).putExtra("from", "认领球房"));
                }
                break;
            case 7:
                activity.startActivity(new Intent(activity, ReleaseActionActivity.class));
                break;
            case 8:
                try {
                    JSONObject jo = new JSONObject(data);
                    Intent intent = new Intent();
                    // optString yields an empty string for a missing poolid or room_name rather
                    // than failing, so only data that is not valid JSON reaches the catch.
                    intent.putExtra("room_id", jo.optString("poolid")).putExtra("room_name", jo.optString("room_name"));
                    // The room is passed back through the activity result, and finish() delivers
                    // it to the screen that started this one.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                activity.startActivity(new Intent(activity, ReleaseGameActivity.class));
                break;
            case 10:
                activity.startActivity(new Intent(activity, ReturnActivity.class).putExtra("order_id", data));
                break;
            case 11:
                try {
                    JSONObject json = new JSONObject(data);
                    // Keys are renamed on the way: orderN stays orderN, and orderId becomes the
                    // order_id extra.
                    activity.startActivity(new Intent(activity, CommentActivity.class).putExtra("orderN", json.optString("orderN")).putExtra("order_id", json.optString("orderId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    JSONObject jo = new JSONObject(data);
                    // Uses the same room fields as case 8, but opens the comment screen instead of
                    // returning a result.
                    activity.startActivity(new Intent(activity, BallGymCommentActivity.class).putExtra("room_id", jo.optString("poolid")).putExtra("room_name", jo.optString("room_name")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                // The navigation intent is built only when the map app's package is found.
                // Otherwise the user gets a toast asking them to install it.
                if (isInstallByread("com.autonavi.minimap")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // data is expected as longitude,latitude,name. For example, "120.1,30.2,Hall"
                    // gives lon=120.1, lat=30.2 and poiname=Hall. Fewer than three comma-separated
                    // parts throw ArrayIndexOutOfBoundsException here.
                    String[] split = data.split(",");
                    intent.setData(Uri.parse("androidamap://navi?sourceApplication=爱撞&poiname=" + split[2] + "&lat=" + split[1] + "&lon=" + split[0] + "&dev=0"));
                    activity.startActivity(intent);
                } else {
                    // Bridge calls run on a background thread, so the toast is posted to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getApplicationContext(), "请安装高德地图", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Treats an app as installed when its data directory under /data/data exists on disk.
     */
    private boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * Created on the first share and reused after that. The item clicks in showPop depend on it
     * already being set.
     */
    ShareUtils shareUtils;

    /**
     * title, desc, link and imgUrl pass unchanged to whichever share target is picked. shareType
     * and id select the adapter's content and are also what collect posts.
     */
    @JavascriptInterface
    public void share(final String title, final String desc, final String link, final String imgUrl, final String shareType, final String id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {//页面在 JS 线程调用，弹窗须在 UI 线程显示
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The re-posted call now runs on the main looper and falls through to build
                    // the popup.
                    share(title, desc, link, imgUrl, shareType, id);
                }
            });
            return;
        }
        if (shareUtils == null) {
            shareUtils = new ShareUtils(activity);
        }
        showPop(title, desc, link, imgUrl, shareType, id);
    }

    /**
     * Entry point for order payments. isType 1 makes mHandler load the pay-state page for this
     * order and price. The fields are written before the request because both no-argument order
     * methods read them instead of taking arguments. A from value of "1" selects WeChat, and
     * anything else selects Alipay.
     */
    @JavascriptInterface
    public void pay(String from, String data, String price) {
        this.isType = 1;
        this.order = data;
        this.price = price;
        if ("1".equals(from)) {
            getOrderInfo2();
        } else {
            getOrderInfo();
        }
    }

    /**
     * Stores id on the host, which must be a DemoActivity exposing takePhoto, and then offers
     * camera or album in a bottom popup.
     */
    @JavascriptInterface
    public void upload(final String id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {//页面在 JS 线程调用，弹窗须在 UI 线程显示
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upload(id);
                }
            });
            return;
        }
        ((DemoActivity)activity) .setId(id);
        // Compression caps each picked image at 50 * 1024 = 51200 bytes and 800 pixels. This
        // config is handed to takePhoto before either pick starts.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        ((DemoActivity)activity).takePhoto.onEnableCompress(compressConfig, true);
        String path;
        // The external cache is used when external storage is mounted or not removable. Otherwise
        // the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = activity.getExternalCacheDir();
            path = externalCacheDir != null ? externalCacheDir.getPath() : "";
        } else {
            path = activity.getCacheDir().getPath();
        }
        // Each call names its capture file after the current time in milliseconds under temp. The
        // parent directory is created first so the camera has a place to write.
        File dir = new File(path + "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!dir.getParentFile().exists()) //若该目录不存在,创建目录
            dir.getParentFile().mkdirs();
        Uri uri = Uri.fromFile(dir);
        // Reuses the pop_set_gender layout and relabels its title and two items as picture
        // choices.
        final View view = LayoutInflater.from(activity).inflate(R.layout.pop_set_gender, null);
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.dark_40));
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //获取焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        //设置非PO覆盖区可点击取消
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //刷新状态
        popupWindow.update();
        //显示
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dismissing by item, cancel or outside touch always reapplies the fullscreen flag on the
        // decor view.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                });
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView item1 = (TextView) view.findViewById(R.id.item1);
        TextView item2 = (TextView) view.findViewById(R.id.item2);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        title.setText("选择图片");
        item1.setText("相机");
        item2.setText("相册");
        final Uri finalUri = uri;
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ((DemoActivity)activity) .takePhoto.onPickFromCapture(finalUri);
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ((DemoActivity)activity) .takePhoto.onPickMultiple(5);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * pay and payIntegral write price and order. The no-argument order requests and mHandler read
     * them later, when they build request parameters and result page addresses.
     */
    private String price;
    private String order;
    /**
     * Message code that marks an Alipay result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2 on the worker thread.
                    PayResult payResult = new PayResult((HashMap<String, String>) msg.obj);
                    payResult.getResult();
                    // 获取交易状态码，具体状态码含义参见开发文档
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔交易是否真实成功需要依赖服务端的异步通知。
                        if (1 == isType) {
                            // Order payments (isType 1) load the pay-state page with state 1, the
                            // order, the price and the stored uid. Points payments go to the
                            // record page with only the uid, and subscriptions show a toast and
                            // step back in history.
                            webView.loadUrl("http://www.backend.example/loveZhuang/payState.html?state=1&order=" + order + "&price=" + price + "&uid=" + SharePreferenceUtils.get(activity, "uid", ""));
                        } else if (2 == isType) {
                            String url = "http://www.backend.example/loveZhuang/recordOc.html?uid=" + SharePreferenceUtils.get(activity, "uid", "");
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                        } else {
                            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                            if (webView != null) {
                                webView.goBack();
                            }
                        }
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (1 == isType) {
                                // A failed order payment reuses the pay-state page with state 2,
                                // and other modes only show a toast. A pending status of 8000 does
                                // nothing at all.
                                webView.loadUrl("http://www.backend.example/loveZhuang/payState.html?state=2&order=" + order + "&price=" + price + "&uid=" + SharePreferenceUtils.get(activity, "uid", ""));
                            } else {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the share sheet from a grid whose adapter is made for shareType, plus a cancel
     * button. A tap on the dimmed background also closes it.
     */
    private void showPop(final String title, final String desc, final String link, final String imgUrl, final String shareType, final String id) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.dark_40));
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //获取焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        //设置非PO覆盖区可点击取消
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //刷新状态
        popupWindow.update();
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // With five columns, positions 0 to 4 fill the first row, so position 5 would sit on a
        // second row.
        rv.setLayoutManager(new GridLayoutManager(activity, 5));
        final ShareAdapter adapter = new ShareAdapter(activity, shareType);
        rv.setAdapter(adapter);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The sheet closes before the chosen action runs. Positions 0 to 4 go to
                // shareUtils, 5 posts a collect request, and any other position does nothing.
                popupWindow.dismiss();
                switch (position) {
                    case 0:
                        //分享到朋友圈
                        shareUtils.shareToCircle(title, desc, link, imgUrl);
                        break;
                    case 1:
                        //微信好友
                        shareUtils.shareToWeiXin(title, desc, link, imgUrl);
                        break;
                    case 2:
                        //qq好友
                        shareUtils.shareToQQ(title, desc, link, imgUrl);
                        break;
                    case 3:
                        //qq空间
                        shareUtils.shareToQzone(title, desc, link, imgUrl);
                        break;
                    case 4:
                        //微博
                        shareUtils.shareToWeibo(title, desc, link, imgUrl);
                        break;
                    case 5:
                        //收藏
                        collect(shareType, id);
                        break;
                    default:
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //显示
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The dismiss listener is attached after the popup is shown. Dismissal restores the
        // fullscreen flag as it does in upload.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                });
            }
        });
    }

    /**
     * Posts id, the stored uid and shareType as type. A status of "1" shows a success toast and
     * any other status shows a failure toast. Replies that cannot be parsed are only logged, and
     * network errors are ignored.
     */
    private void collect(String shareType, String id) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("id", id);
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("type", shareType);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Forpublic&m=Index&a=collect", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * Only used to send the PayReq objects built in the WeChat order callbacks.
     */
    private IWXAPI api;

    /**
     * Entry point for subscription payments, with isType 0. A from value of "1" uses WeChat, "2"
     * uses Alipay, and any other value pays from the in-app wallet, which reports its result as a
     * toast without any SDK. price, type and category are posted directly and are not stored in
     * fields.
     */
    @JavascriptInterface
    public void subscribe(String price, String type, String category, String from) {
        this.isType = 0;
        if ("1".equals(from)) {
            getOrderInfo2(price, type, category);
        } else if ("2".equals(from)) {
            getOrderInfo(price, type, category);
        } else {
            getOrderInfo3(price, type, category);
        }
    }

    /**
     * Entry point for points orders, with isType 2. order and price are stored for mHandler's
     * result handling. Here "1" calls the two-argument getOrderInfo, which is the WeChat postage
     * request, and any other value calls Alipay. This is the reverse of how pay maps from.
     */
    @JavascriptInterface
    public void payIntegral(String from, String orderNum, String totalPrice) {
        this.isType = 2;
        this.order = orderNum;
        this.price = totalPrice;
        if ("1".equals(from)) {
            getOrderInfo(totalPrice, orderNum);
        } else {
            getOrderInfo2(totalPrice, orderNum);
        }
    }

    /**
     * Set only by pageJump code 5.
     */
    String url = null;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is then
     * posted to mHandler with SDK_PAY_FLAG, and the true argument asks the SDK to show its loading
     * indicator.
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Alipay order payment. It posts uid, price and order taken from the fields, and on status "1"
     * passes the data string, the signed order info, to pay(String). Other statuses, bad JSON and
     * network errors show no message.
     */
    private void getOrderInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("order", order);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Apay&a=shopPay", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        String data = json.optString("data");
                        pay(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * WeChat order payment. On status "1" it copies the prepay fields from data into a PayReq.
     * extData carries price and order as a JSON object so they travel with the request. After
     * sending, the WebView goes back without waiting for the payment outcome.
     */
    private void getOrderInfo2() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("order", order);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Wxpay&a=createOrder", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = jsonObject.optString("noncestr");
                        req.packageValue = jsonObject.optString("package");
                        req.partnerId = jsonObject.optString("partnerid");
                        req.prepayId = jsonObject.optString("prepayid");
                        req.timeStamp = jsonObject.optString("timestamp");
                        req.sign = jsonObject.optString("sign");
                        JSONObject json2 = new JSONObject();
                        json2.put("price", price);
                        json2.put("order", order);
                        req.extData = json2.toString();
                        api.sendReq(req);
                        webView.goBack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * Alipay subscription request. It sends category as type_id and then continues through
     * pay(String) like the order flow, with isType 0 deciding how the result is handled.
     */
    private void getOrderInfo(String price, String type, String category) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("type", type);
        params.put("type_id", category);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Apay&a=wallet", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        String data = json.optString("data");
                        pay(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * WeChat subscription request. It builds the PayReq the same way as the order flow, but
     * extData is the fixed tag subscribe instead of the order details.
     */
    private void getOrderInfo2(String price, String type, String category) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("type", type);
        params.put("type_id", category);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Wxpay&a=wallet", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = jsonObject.optString("noncestr");
                        req.packageValue = jsonObject.optString("package");
                        req.partnerId = jsonObject.optString("partnerid");
                        req.prepayId = jsonObject.optString("prepayid");
                        req.timeStamp = jsonObject.optString("timestamp");
                        req.sign = jsonObject.optString("sign");
                        req.extData = "subscribe";
                        api.sendReq(req);
                        webView.goBack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * Wallet payment settled by the backend alone. Status "1" shows a success toast and anything
     * else shows a failure toast, with no change to the page.
     */
    private void getOrderInfo3(String price, String type, String category) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("type", type);
        params.put("type_id", category);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Wallet&a=wallet", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * Although it shares its name with the Alipay methods, this overload requests WeChat postage
     * data. extData is tagged integral, and the page steps back once the request is sent.
     */
    private void getOrderInfo(String price, String orderNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("order", orderNum);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Wxpay&a=PayPostage", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = jsonObject.optString("noncestr");
                        req.packageValue = jsonObject.optString("package");
                        req.partnerId = jsonObject.optString("partnerid");
                        req.prepayId = jsonObject.optString("prepayid");
                        req.timeStamp = jsonObject.optString("timestamp");
                        req.sign = jsonObject.optString("sign");
                        req.extData = "integral";
                        api.sendReq(req);
                        webView.goBack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }

    /**
     * Alipay postage request for points orders. Status "1" hands data to pay(String), and mHandler
     * later loads the record page because isType is 2.
     */
    private void getOrderInfo2(String price, String orderNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", (String) SharePreferenceUtils.get(activity, "uid", ""));
        params.put("price", price);
        params.put("order", orderNum);
        MyStringRequset.post("http://www.backend.example/LoveBump/index.php?g=Pay&m=Apay&a=PayPostage", params, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        String data = json.optString("data");
                        pay(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, activity);
    }
}
