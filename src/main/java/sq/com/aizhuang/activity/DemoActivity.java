/*
 * Hosts a set of web pages in a WebView built at runtime: the integer extra "from" picks the start
 * URL, which is built from the stored uid and other extras, and each finished page's title sets
 * the toolbar, the right icon and the full-screen state. A script bridge named Android is attached
 * to the WebView, and its share helper is created lazily here and then receives this activity's
 * new-intent, result and destroy callbacks. The back key and toolbar navigation walk the page
 * history, with a confirm dialog on one page title. The right icon searches, opens an agreement
 * page or fetches share data, depending on the page title. Photos picked through the base class
 * are uploaded one by one, and their results are posted as one comma-joined list once all have
 * arrived. initUI has to run before initData, because initWeb uses the WebView and the url field
 * that initUI fills.
 */
package sq.com.aizhuang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sq.com.aizhuang.R;
import sq.com.aizhuang.activity.home.SearchActivity;
import sq.com.aizhuang.activity.mine.UserAgreementActivity;
import sq.com.aizhuang.adapter.ShareAdapter;
import sq.com.aizhuang.base.BaseTakePhotoActivity;
import sq.com.aizhuang.net.MyStringRequset;
import sq.com.aizhuang.net.VolleyCallbackHandler;
import sq.com.aizhuang.util.CustomPopupWindow;
import sq.com.aizhuang.util.SharePreferenceUtils;
import sq.com.aizhuang.util.ShareUtils;
import sq.com.aizhuang.view.CustomDialog;

public class DemoActivity extends BaseTakePhotoActivity {

    /**
     * Created in initUI and added to webLayout rather than inflated from the layout; onDestroy
     * destroys it and sets it to null.
     */
    private WebView webView;
    /**
     * Text for the toolbar title, taken from the page title in onPageFinished, with a few titles
     * replaced by a shorter display text.
     */
    private String sTitle="";
    private LinearLayout webLayout;
    private Toolbar toolbar;
    private TextView title;
    /**
     * Page selector from the "from" intent extra; initUI maps it to a start URL, and onResume
     * rebuilds the URL again for values 2 and 12.
     */
    private int from;
    public TakePhoto takePhoto;
    private String url;
    /**
     * Bridge exposed to page scripts as Android; its url and shareUtils fields are read here for
     * reloads and for forwarding share callbacks.
     */
    private JSInterface jsMethod;
    /**
     * User id from preferences, added to most page URLs; onResume compares it with the stored
     * value to notice a change.
     */
    public String uid;
    private ImageView rightIcon;
    /**
     * Cached window decor view, used for the system UI visibility flags and as the parent of the
     * full-screen video holder.
     */
    private View decorView;

    @Override
    public void onBackPressed() {
        // Only steps back in page history; with no history nothing happens here, and leaving is
        // done by onKeyDown and the toolbar listener, which call finish.
        if (webView.canGoBack()) {
            webView.goBack();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Example: this.uid is "" and the stored value is now "42", so the mismatch reloads the
        // page with "&uid=42" appended.
        String savedUid = (String) SharePreferenceUtils.get(this, "uid", "");
        if (!TextUtils.equals(this.uid, savedUid)) {
            this.uid = savedUid;
            if (webView != null) {
                // If the bridge has recorded a url, that page is reloaded with the new uid;
                // otherwise the start URL is used.
                if (jsMethod != null) {
                    if (jsMethod.url != null) {
                        webView.loadUrl(jsMethod.url + "&uid=" + uid);
                    } else {
                        webView.loadUrl(url + "&uid=" + uid);
                    }
                } else {
                    // Without a bridge object the start URL is reloaded unchanged.
                    webView.loadUrl(url);
                }
            }
        }
        // Same titles that onPageFinished puts into full screen, so coming back to one of these
        // pages restores the flag; keep both lists in step.
        if ("赛事详情".equals(webView.getTitle()) || "活动详情".equals(webView.getTitle()) || "套课详情".equals(webView.getTitle()) || "球房详情".equals(webView.getTitle()) || "教练主页-介绍".equals(webView.getTitle()) || "商品详情".equals(webView.getTitle()) || "地图".equals(webView.getTitle())) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // For from values 2 and 12 the URL is rebuilt from the current uid and intent extras and
        // reloaded on every resume, not only when the uid changed.
        if (2 == from) {
            url = "http://www.web-host.example/loveZhuang/coachIndex.html?coach=" + getIntent().getStringExtra("coach_id") + "&uid=" + uid + "#slider2";
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else if (12 == from) {
            url = "http://www.web-host.example/loveZhuang/courceDetail.html?lesson_id=" + getIntent().getStringExtra("lesson_id") + "&uid=" + uid + "&type_class=" + getIntent().getStringExtra("type") + "&from=1";
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order depends on the version: on Lollipop and later the WebView is detached
        // from webLayout before destroy, on older versions it is destroyed first and detached
        // afterwards.
        if (webView != null) {
            webView.clearCache(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
            // Nulling the field makes the null checks in onPause and onResume skip the destroyed
            // view.
            webView = null;
        }
        // The share helper lives on the bridge and is released here only if it was ever created.
        if (jsMethod != null && jsMethod.shareUtils != null) {
            jsMethod.shareUtils.onDestroy();
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_demo;
    }

    @Override
    public void initUI() {
        // Hardware acceleration is requested on the window before the WebView is created below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.color_80000000));
        // Read before the switch, since most start URLs embed it.
        uid = (String) SharePreferenceUtils.get(this, "uid", "");
        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        // The WebView is created with this activity as context and filled match-parent into
        // web_layout, the same parent onDestroy removes it from.
        webView = new WebView(this);
        LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webLayout.addView(webView, webParam);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        decorView = getWindow().getDecorView();

        toolbar.setTitle("");
        // A missing extra gives 0, the store index page; any value not listed, such as 23, reaches
        // default and gets the same page.
        from = getIntent().getIntExtra("from", 0);
        // Kept in a public field; picked images come back through takeSuccess.
        takePhoto = getTakePhoto();
        switch (from) {
            case 0:
                url = "http://www.web-host.example/loveZhuang/storeIndex.html?uid=" + uid;
                break;
            case 1:
                url = "http://www.web-host.example/loveZhuang/flashSale.html?uid=" + uid;
                break;
            case 2:
                // getStringExtra returns null for a missing extra, and string concatenation then
                // writes the text "null" into the URL.
                url = "http://www.web-host.example/loveZhuang/coachIndex.html?coach=" + getIntent().getStringExtra("coach_id") + "&uid=" + uid + "#slider2";
                break;
            case 3:
                url = "http://www.web-host.example/loveZhuang/newCom.html?types=" + getIntent().getStringExtra("type") + "&uid=" + uid;
                break;
            case 4:
                // Location pages read lat and lng from preferences and fall back to fixed default
                // coordinates when none are stored.
                url = "http://www.web-host.example/loveZhuang/activityList.html?uid=" + uid + "&lat=" + SharePreferenceUtils.get(this, "lat", "30.335641") + "&lng=" + SharePreferenceUtils.get(this, "lng", "120.111225");
                break;
            case 5:
                url = "http://www.web-host.example/loveZhuang/poolRoomList.html?uid=" + uid + "&lat=" + SharePreferenceUtils.get(this, "lat", "30.335641") + "&lng=" + SharePreferenceUtils.get(this, "lng", "120.111225");
                break;
            case 6:
                url = "http://www.web-host.example/loveZhuang/gamesList.html?uid=" + uid + "&lat=" + SharePreferenceUtils.get(this, "lat", "30.335641") + "&lng=" + SharePreferenceUtils.get(this, "lng", "120.111225");
                break;
            case 7:
                url = "http://www.web-host.example/loveZhuang/gamesDetail.html?uid=" + uid + "&gameId=" + getIntent().getStringExtra("id") + "&from=1";
                break;
            case 8:
                url = "http://www.web-host.example/loveZhuang/league.html?uid=" + uid + "&lat=" + SharePreferenceUtils.get(this, "lat", "30.335641") + "&lng=" + SharePreferenceUtils.get(this, "lng", "120.111225");
                break;
            case 9:
                url = "http://www.web-host.example/loveZhuang/scorestore.html?uid=" + uid;
                break;
            case 10:
                url = "http://www.web-host.example/loveZhuang/myGames.html?uid=" + uid;
                break;
            case 11:
                url = "http://www.web-host.example/loveZhuang/fenxiaoCom.html?uid=" + uid;
                break;
            case 12:
                url = "http://www.web-host.example/loveZhuang/courceDetail.html?lesson_id=" + getIntent().getStringExtra("lesson_id") + "&uid=" + uid + "&type_class=" + getIntent().getStringExtra("type") + "&from=1";
                break;
            case 13:
                url = "http://www.web-host.example/loveZhuang/activityDetail.html?acId=" + getIntent().getStringExtra("action_id") + "&uid=" + uid + "&from=1";
                break;
            case 14:
                url = "http://www.web-host.example/loveZhuang/goodCom.html";
                break;
            case 15:
                url = "http://www.web-host.example/loveZhuang/comDetail.html?comId=" + getIntent().getStringExtra("shop_id") + "&from=1&uid=" + uid;
                break;
            case 16:
                url = "http://www.web-host.example/loveZhuang/choosePoolRoom.html?city=" + getIntent().getStringExtra("city") + "&uid=" + uid;
                break;
            case 17:
                url = "http://www.web-host.example/loveZhuang/recordOc.html?uid=" + uid;
                break;
            case 18:
                url = "http://www.web-host.example/loveZhuang/payState.html?state=" + getIntent().getStringExtra("payState") + "&order=" + getIntent().getStringExtra("order") + "&price=" + getIntent().getStringExtra("price") + "&uid=" + uid;
                break;
            case 19:
                // The slide extra is appended directly after the uid with no separator, so it has
                // to carry its own leading "&name=" part.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("slide"))) {
                    url = "http://www.web-host.example/loveZhuang/myOrder.html?uid=" + uid + getIntent().getStringExtra("slide");
                } else {
                    url = "http://www.web-host.example/loveZhuang/myOrder.html?uid=" + uid;
                }
                break;
            case 20:
                url = "http://www.web-host.example/loveZhuang/comList.html?fenleiid=" + getIntent().getStringExtra("fenleiid") + "&uid=" + uid;
                break;
            case 21:
                url = "http://www.web-host.example/loveZhuang/games.html";
                break;
            case 22:
                url = "http://www.web-host.example/loveZhuang/poolRoomDetail.html?uid=" + uid + "&lat=" + SharePreferenceUtils.get(this, "lat", "30.335641") + "&lng=" + SharePreferenceUtils.get(this, "lng", "120.111225") + "&poolid=" + getIntent().getStringExtra("id") + "&from=1";
                break;

            case 24:
                url = "http://www.web-host.example/loveZhuang/getAddresss.html?uid=" + uid + "&from=1";
                break;

            case 25:
                url = "http://www.web-host.example/loveZhuang/returnInfo.html?orderN=" + getIntent().getStringExtra("order");
                break;
            case 26:
                url = "http://www.web-host.example/loveZhuang/shop.html?keyWord=" + getIntent().getStringExtra("search") + "&uid=" + uid;
                break;
            default:
                url = "http://www.web-host.example/loveZhuang/storeIndex.html?uid=" + uid;
        }
    }

    @Override
    public void initData() {
        // Everything web-related is set up and the first page loaded here, after initUI has built
        // the view and the URL.
        initWeb();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        // Example: a link starting with "http" whose host differs from the host of url starts an
        // ACTION_VIEW intent when some app resolves it, and returns true either way so this
        // WebView never loads it; same-host and non-http links fall through to the default
        // handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                //外站链接不在带 Android 接口的页面里打开，交给浏览器
                if (link.startsWith("http") && !TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, link);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The waiting dialog is skipped while the activity is finishing; onPageFinished
                // hides it under the same check.
                if (!isFinishing()) {
                    showWaitingDialog("");
                }
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing()) {
                    hideWaitingDialog();
                }
                // The title is copied first so the switch can swap in a shorter display text for
                // the confirm-order and order-detail variants.
                sTitle = view.getTitle();
                // Each title group sets three things together: the full-screen flag, the toolbar
                // visibility and the right icon; handleClick switches on the same title, so the
                // icon chosen here decides what a tap on it does.
                switch (view.getTitle()) {
                    case "商城首页":
                    case "商家商城":
                    case "显示抢购":
                    case "商品列表":
                    case "球房列表":
                    case "赛事列表":
                    case "活动列表":
                        // List pages show the search icon; its tap reaches the default branch of
                        // handleClick and opens SearchActivity with Web set to true.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(true, toolbar, rightIcon);
                        rightIcon.setImageResource(R.drawable.ic_search_red);
                        break;
                    case "赛事详情":
                    case "活动详情":
                    case "套课详情":
                    case "球房详情":
                    case "教练主页-介绍":
                    case "商品详情":
                    case "地图":
                        // Detail pages go full screen with toolbar and icon gone; onResume
                        // re-applies the flag for the same titles.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        setVisibale(false, toolbar, rightIcon);
                        break;
                    case "分销商品":
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(true, toolbar, rightIcon);
                        // This title gets icon_about, and its tap opens UserAgreementActivity with
                        // from set to "Distribution".
                        rightIcon.setImageResource(R.drawable.icon_about);
                        break;
                    case "我的店铺":
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(true, toolbar, rightIcon);
                        // This title gets the menu icon, and its tap fetches share data from the
                        // server and opens the share popup.
                        rightIcon.setImageResource(R.drawable.ic_menu_red);
                        break;
                    case "确认订单-没有地址":
                    case "确认订单":
                        sTitle = "确认订单";
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(true, toolbar);
                        setVisibale(false, rightIcon);
                        break;
                    case "订单详情-待发货":
                        sTitle = "订单详情";
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(true, toolbar);
                        setVisibale(false, rightIcon);
                        break;
                    case "VIP":
                    case "客户服务":
                    case "商户纠错":
                    case "球房信息":
                    case "我的赛事":
                    case "购物车":
                    case "退货详情":
                        // These titles hide both the toolbar and the icon but keep the status bar
                        // visible.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(false, toolbar, rightIcon);
                        break;
                    default:
                        // Any other title shows the toolbar and hides the icon.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setVisibale(true, toolbar);
                        setVisibale(false, rightIcon);
                        break;
                }
                // The URL check runs after the title switch and overrides it: any page whose URL
                // contains dianpingPoolRoom has the toolbar and icon hidden whatever its title.
                if (view.getUrl().contains("dianpingPoolRoom")) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    setVisibale(false, toolbar, rightIcon);
                }
                // Set last so the possibly shortened sTitle is what the toolbar shows.
                title.setText(sTitle);
            }
        });
        WebSettings settings = webView.getSettings();
        //自适应屏幕
        settings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        //支持javascript
        settings.setJavaScriptEnabled(true);
        // The bridge gets this activity and the WebView and is registered under the name Android
        // before the loadUrl at the end of this method, so scripts on the start page can already
        // call it.
        jsMethod = new JSInterface(this, webView);
        webView.addJavascriptInterface(jsMethod, "Android");
        // Content and file access stay on for the WebView itself, while scripts running in file
        // URLs may not read other files or other origins.
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTPS pages are not allowed to load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // Returns an empty match-parent FrameLayout as the view shown while a video is
                // loading.
                FrameLayout frameLayout = new FrameLayout(DemoActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Full-screen video requests from the page are routed to showCustomView and
                // hideCustomView below.
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        // Loads the start URL that initUI chose.
        webView.loadUrl(url);
    }

    /**
     * The view currently shown full screen; it is non-null only between showCustomView and
     * hideCustomView.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Kept so hideCustomView can tell the WebView that the full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * One shared match-parent LayoutParams object, used for both the video view and its holder.
     */
    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 视频播放全屏
     **/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The rotation request happens before the duplicate check below, so it is made even when
        // the request is then turned down.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Only one full-screen view at a time: a second request is ended at once through its
            // own callback.
            callback.onCustomViewHidden();
            return;
        }
        // The video goes into a black, touch-absorbing holder that is added straight to the decor
        // view, so it lies over the whole window.
        FrameLayout decor = (FrameLayout) this.getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, fullScreenParams);
        decor.addView(fullscreenContainer, fullScreenParams);
        customView = view;
        // The status bar is hidden with the window full-screen flag while the video is full
        // screen.
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * 隐藏视频全屏
     */
    private void hideCustomView() {
        // The portrait request is made even when no full-screen view is showing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        // decorView is the same window decor view that showCustomView added the holder to, so the
        // holder can be removed from it.
        FrameLayout decor = (FrameLayout) decorView;
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // customViewCallback was set together with customView in showCustomView, so it is non-null
        // once the check above passes.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags only changes the bits in the mask: false sets FLAG_FULLSCREEN, and true passes
        // 0, which clears it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 全屏容器界面
     */
    static class FullscreenHolder extends FrameLayout {

        /**
         * The black background fills the space around the video.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }


        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returns true for every touch so none fall through to the WebView underneath.
            return true;
        }
    }


    @Override
    public void addListener() {
        // Same rules as the back key in onKeyDown: with history, the store home title closes the
        // activity, one page title asks for confirmation before going back and other pages go
        // back; with no history the activity finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    if ("商城首页".equals(webView.getTitle())) {
                        finish();
                    } else if ("支付方式".equals(webView.getTitle())) {
                        // Confirming dismisses the dialog and goes back one page; cancelling only
                        // dismisses it and stays on the page.
                        final CustomDialog dialog = CustomDialog.getInstance(DemoActivity.this);
                        dialog.setsTitle(getString(R.string.tip3));
                        dialog.setsContent("确定取消支付吗？");
                        dialog.setListener(new CustomDialog.CustomDialogListener() {
                            @Override
                            public void onSure() {
                                dialog.relieve();
                                webView.goBack();
                            }

                            @Override
                            public void onCancel() {
                                dialog.relieve();
                            }
                        });
                        dialog.display();
                    } else {
                        webView.goBack();//返回上一页面
                    }
                } else {
                    finish();
                }
            }
        });
        // The activity itself is the listener; handleClick checks for the right_icon id.
        rightIcon.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the share helper, if one was created by a share.
        if (jsMethod != null && jsMethod.shareUtils != null) {
            jsMethod.shareUtils.shareOnNewIntent(intent);
        }
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.right_icon) {
            // The branch follows the current page title, which matches the icon onPageFinished set
            // for it.
            switch (webView.getTitle()) {
                case "我的店铺":
                    // Only the uid is posted; the server replies with the share content for the
                    // shop.
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("uid", uid);
                    MyStringRequset.post("http://www.web-host.example/LoveBump/index.php?g=Goods&m=Goods&a=getUrl", map, new VolleyCallbackHandler() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Only status "1" opens the share popup, using title, content, url
                                // and imgUrl from data; any other status, a network error or bad
                                // JSON shows nothing.
                                if ("1".equals(object.optString("status"))) {
                                    object = object.optJSONObject("data");
                                    showShare(object.optString("title"), object.optString("content"), object.optString("url"), object.optString("imgUrl"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    }, this);
                    break;
                case "分销商品":
                    // Opens the agreement page with the distribution marker.
                    startActivity(getIntent(UserAgreementActivity.class).putExtra("from", "Distribution"));
                    break;
                default:
                    // Every other icon title opens the search screen flagged as coming from the
                    // web pages.
                    startActivity(getIntent(SearchActivity.class).putExtra("Web", true));
                    break;
            }
        }
    }

    /**
     * Changes the visibility of each passed view only when it differs; hiding uses GONE, so hidden
     * views take no layout space.
     */
    private void setVisibale(boolean state, View... view) {
        for (View v : view) {
            if (state) {
                if (v.getVisibility() != View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                if (View.GONE != v.getVisibility()) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and returns true so the key is used up; other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // The store home title closes the activity even when there is history behind it.
                if ("商城首页".equals(webView.getTitle())) {
                    finish();
                } else if ("支付方式".equals(webView.getTitle())) {
                    final CustomDialog dialog = CustomDialog.getInstance(DemoActivity.this);
                    dialog.setsTitle(getString(R.string.tip3));
                    dialog.setsContent("确定取消支付吗？");
                    dialog.setListener(new CustomDialog.CustomDialogListener() {
                        @Override
                        public void onSure() {
                            dialog.relieve();
                            webView.goBack();
                        }

                        @Override
                        public void onCancel() {
                            dialog.relieve();
                        }
                    });
                    dialog.display();
                } else {
                    webView.goBack();//返回上一页面
                }
                return true;

            } else {
                finish();
                return true;
            }
        }

        return false;
    }


    /**
     * Comma-terminated list of upload results, built by takeSuccess and cleared by setId.
     */
    public String path = "";
    /**
     * Room id sent with the image list in sendImages.
     */
    public String id;

    /**
     * Sets the room for the next uploads and clears the results of any earlier batch.
     */
    public void setId(String id) {
        this.id = id;
        path = "";
    }

    /**
     * 图片选取完成回调
     */
    @Override
    public void takeSuccess(TResult result) {
        // Batch size taken once; the upload callbacks compare the number of collected results
        // against it.
        final int imageCount = result.getImages().size();
        for (TImage image : result.getImages()) {
            // Each compressed image is uploaded as a separate request, so results can come back in
            // any order.
            MyStringRequset.upLoad(new File(image.getCompressPath()), new VolleyCallbackHandler() {
                @Override
                public void onSuccess(String result) {
                    // Example: with 3 images, two results give "a,b,", which splits into 2; the
                    // third gives "a,b,c,", which splits into 3 and triggers sendImages. split
                    // drops trailing empty strings, so the final comma is not counted.
                    path += result + ",";
                    if (path.split(",").length == imageCount) {
                        sendImages();
                    }
                }

                // A failed upload adds nothing to path, so the count never reaches imageCount and
                // nothing is sent for that batch.
                @Override
                public void onError(VolleyError error) {

                }
            }, this);
        }

    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failure handling is left to the base class.
        super.takeFail(result, msg);


    }

    @Override
    public void takeCancel() {
        // Cancel handling is left to the base class.
        super.takeCancel();

    }

    /**
     * Only called after at least one result was appended, so path ends with a comma that the
     * substring removes: "a,b,c," becomes "a,b,c".
     */
    private void sendImages() {
        HashMap<String, String> map = new HashMap<>(2);
        map.put("room_id", id);
        map.put("img", path.substring(0, path.length() - 1));
        MyStringRequset.post("http://www.web-host.example/LoveBump/index.php?g=Room&m=Room&a=send_img", map, new VolleyCallbackHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A toast appears only for status "1"; other replies and errors are silent.
                    if ("1".equals(jsonObject.optString("status"))) {
                        showShort("上传成功！");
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the share helper after the base class has seen them.
        if (jsMethod != null && jsMethod.shareUtils != null) {
            jsMethod.shareUtils.shareOnActivityResult(requestCode, resultCode, data);
        }

    }

    private void showShare(final String title, final String content, final String url, final String imgUrl) {
        // Without the bridge there is nowhere to keep the share helper, so no popup is shown.
        if (jsMethod == null) {
            return;
        }
        // The helper is created lazily and stored on the bridge, so onNewIntent, onActivityResult
        // and onDestroy forward to this same instance.
        if (jsMethod.shareUtils == null) {
            jsMethod.shareUtils = new ShareUtils(this);
        }
        final CustomPopupWindow popupWindow
                = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_share)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .setAnimationStyle(R.style.mypopwindow_anim_style)
                .builder();
        RecyclerView rv = (RecyclerView) popupWindow.getItemView(R.id.rv);
        TextView cancel = (TextView) popupWindow.getItemView(R.id.cancel);
        // Share targets are laid out in a grid five columns wide.
        rv.setLayoutManager(new GridLayoutManager(this, 5));
        ShareAdapter adapter = new ShareAdapter(this, "1");
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                popupWindow.dismiss();
                // The popup is dismissed first; positions 0 to 4 map to the five share methods,
                // and any other position does nothing.
                switch (position) {
                    case 0:
                        jsMethod.shareUtils.shareToCircle(title, content, url, imgUrl);
                        break;
                    case 1:
                        jsMethod.shareUtils.shareToWeiXin(title, content, url, imgUrl);
                        break;
                    case 2:
                        jsMethod.shareUtils.shareToQQ(title, content, url, imgUrl);
                        break;
                    case 3:
                        jsMethod.shareUtils.shareToQzone(title, content, url, imgUrl);
                        break;
                    case 4:
                        jsMethod.shareUtils.shareToWeibo(title, content, url, imgUrl);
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
        // setSoftInputMode replaces the mode each time, so ADJUST_RESIZE from the next call is the
        // one in effect when the popup shows.
        popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        //弹出popupWindow，设置软键盘跟随
        popupWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown anchored to the bottom of the screen with no offset.
        popupWindow.showAtLocation(Gravity.BOTTOM, 0, 0);
    }
}
