/*
 * Points shop screen: a native header with the user's avatar, name, level and points sits above a
 * WebView that loads the shop page for the stored uid. initData posts the user request and then
 * calls loadWeb without waiting for its answer. After each page load, the page title decides
 * whether the native header, a second toolbar showing that title, or neither is visible, and
 * recolors the status bar using the light-mode result recorded in initUI. Links to the two listed
 * hosts stay in the WebView, which exposes a JS interface named "Android"; other links go to an
 * external app. The back key and both toolbar arrows step back through web history before closing.
 */
package sq.com.aizhuang.activity.integral;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.netease.demo.live.util.StatusBarFontUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.JSInterface;
import sq.com.aizhuang.base.BaseActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.SomeUtils;

/**
 * 功能描述：积分商城   Activity嵌套webView
 */
public class IntegralShopActivity extends BaseActivity {

    /**
     * Result of StatusBarLightMode, recorded once in initUI and reused after each page load; 0
     * selects the translucent status bar, anything else selects solid white.
     */
    int status;
    private Toolbar toolbar;

    private TextView record;
    private CircleImageView head;
    private TextView name;
    private TextView grade;
    private TextView integralNum;

    private Toolbar toolbar2;
    private View layout;
    private WebView webView;
    private TextView title;


    @Override
    public int setView() {
        return R.layout.activity_integral_shop;
    }

    /**
     * The record button opens the exchange record page for the stored uid (empty when none is
     * saved) in the same WebView.
     */
    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                String url = "http://app.example/web/recordOc.html?uid=" + SharePreferenceUtils.get(this,"uid","");
                if(webView !=null){
                    webView.loadUrl(url);
                }
                break;
        }
    }


    /**
     * Container that holds the code-created WebView; kept so onDestroy can detach it.
     */
    private LinearLayout webLayout;

    @Override
    public void initUI() {
        // 记录浅色状态栏的支持情况
        status = StatusBarFontUtils.StatusBarLightMode(this);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_FF5959), 0);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        head = (CircleImageView) findViewById(R.id.head);
        record = (TextView) findViewById(R.id.record);
        name = (TextView) findViewById(R.id.name);
        grade = (TextView) findViewById(R.id.grade);

        toolbar2 = (Toolbar) findViewById(R.id.toolbar2);
        title = (TextView) findViewById(R.id.title);
        integralNum = (TextView) findViewById(R.id.integral);

        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        // The WebView is built in code and added to the container filling its width and height.
        webView = new WebView(this);
        webLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout = findViewById(R.id.layout);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

    }


    @Override
    public void initData() {
        //更新用户信息
        HashMap<String,String> params = new HashMap<>();
        // The uid is read from preferences as a String, defaulting to an empty string.
        params.put("uid", (String) SharePreferenceUtils.get(this, "uid", ""));
        MyStringRequset.post("http://app.example/api/index.php?g=Integral&m=Shop&a=shopUser", params, new VolleyCallbackHandler() {


            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    // Only a "1" status fills the header; level, points, avatar and nickname are
                    // read from the "data" object.
                    if ("1".equals(status)) {
                        String grade = object.optJSONObject("data").optString("level");//等级
                        String Integral = object.optJSONObject("data").optString("integral");//积分
                        String avatar = object.optJSONObject("data").optString("avatar");//头像
                        String username = object.optJSONObject("data").optString("user_nicename");//昵称
                        //设置头像
                        //glide显示圆形头像
                        SomeUtils.imageStyle(getApplicationContext(), avatar, head);
                        name.setText(username);
                        // Qualified with the activity because the local grade string hides the
                        // field of the same name.
                        IntegralShopActivity.this.grade.setText(grade);
                        // The points value is placed into the integral_num string resource as its
                        // format argument.
                        integralNum.setText(String.format(getString(R.string.integral_num),Integral));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error) {

            }

        }, this);

        // Posting the request does not wait for its response, so the page starts loading alongside
        // it.
        loadWeb();
    }

    private void loadWeb() {
        String url = "http://app.example/web/scorestore.html?uid=" + SharePreferenceUtils.get(this, "uid", "");
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        // 设置支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        webView.setWebViewClient(new WebViewClient() {
            //在当前WebView中加载点击的本站链接，其他站点的链接交给系统浏览器，不让它们调用Android接口
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts other than the two listed go to an app that can view the URL, if one
                // exists, and return true: a link to other.example opens externally, and a URL
                // with no host also counts as foreign.
                String host = Uri.parse(url).getHost();
                if (!"app.example".equals(host) && !"www.backend.example".equals(host)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                    return true;
                }
                // A listed host is loaded into this same WebView.
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload (API 21+) delegates to the string overload so both
                // apply the same host rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载完毕后根据网页标题切换顶部布局和状态栏
                if ("积分商城".equals(webView.getTitle())) {
                    layout.setVisibility(View.VISIBLE);
                    toolbar2.setVisibility(View.GONE);
                    StatusBarUtil.setColor(IntegralShopActivity.this, ContextCompat.getColor(IntegralShopActivity.this, R.color.color_FF5959), 0);
                } else if ("支付方式".equals(webView.getTitle()) || "收货地址".equals(webView.getTitle()) || "新增收货地址".equals(webView.getTitle())
                        || "兑换记录".equals(webView.getTitle())) {
                    // These four pages hide the header and show the second toolbar, titled with
                    // the page title, with a back arrow.
                    layout.setVisibility(View.GONE);
                    toolbar2.setVisibility(View.VISIBLE);
                    //显示返回箭头，标题为网页标题
                    title.setText(webView.getTitle());

                    // A status of 0 gives a translucent status bar with alpha 50; otherwise it
                    // becomes solid white.
                    if (status == 0) {
                        StatusBarUtil.setTranslucent(IntegralShopActivity.this, 50);
                    } else {
                        StatusBarUtil.setColorNoTranslucent(IntegralShopActivity.this, ContextCompat.getColor(IntegralShopActivity.this, R.color.color_FFFFFF));
                    }
                } else {
                    // Every other title hides both the header and the second toolbar.
                    layout.setVisibility(View.GONE);
                    toolbar2.setVisibility(View.GONE);
                    if (status == 0) {
                        StatusBarUtil.setTranslucent(IntegralShopActivity.this, 50);
                    } else {
                        StatusBarUtil.setColorNoTranslucent(IntegralShopActivity.this, ContextCompat.getColor(IntegralShopActivity.this, R.color.color_FFFFFF));
                    }

                }

            }

            //页面开始加载时启用js
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // JavaScript is switched on again at the start of every page load.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
            }
        });


        // The chrome client adds nothing beyond the default progress handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSettings1 = webView.getSettings();
        webSettings1.setUseWideViewPort(true);
        webSettings1.setLoadWithOverviewMode(true);

        // 设置支持js
        webSettings1.setJavaScriptEnabled(true);
        // Scripts in any page loaded here can call the methods that JSInterface exposes, under the
        // global name Android.
        webView.addJavascriptInterface(new JSInterface(this,webView), "Android");
        webSettings1.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //5.0以上不允许混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, HTTP content is never loaded inside an HTTPS page.
            webSettings1.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public void addListener() {
        // Clicks on the record text are routed to handleClick.
        record.setOnClickListener(this);
        //网页可后退时后退，否则关闭页面
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        //网页可后退时后退，否则关闭页面
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the WebView; the null checks cover the field
        // being cleared in onDestroy.
        if (webView != null)
            webView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }


    @Override
    protected void onDestroy() {
        //先清除缓存
        if (webView != null) {
            // Clears the cache, including files on disk, before tearing the WebView down.
            webView.clearCache(true);
            // On API 21 and later the WebView is detached from its parent before it is destroyed;
            // on older versions it is destroyed first and then detached.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                if (webLayout != null) {
                    webLayout.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } else {
                webView.removeAllViews();
                webView.destroy();
                if (webLayout != null) {
                    webLayout.removeView(webView);
                }
            }
            // Nulling the field makes the null checks in the other lifecycle methods skip the
            // destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键优先在网页内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            // 后退
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no web history left, the back key finishes the activity; the superclass call
            // still runs afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
