/*
 * Wraps the WeChat, QQ and Weibo SDKs to share a web link from one Activity. The constructor
 * creates and registers all three clients, and each share method builds that platform's message
 * from the title, summary, target URL and image URL. QQ and Qzone results come back through the
 * host's onActivityResult, and Weibo results through its onNewIntent. The host must therefore
 * forward those to shareOnActivityResult and shareOnNewIntent, which report the outcome as a
 * toast; WeChat results are not handled here. onDestroy detaches the WeChat API.
 */
package sq.com.aizhuang.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享到朋友圈、微信、QQ、QQ空间、微博
 */
public class ShareUtils {

    /**
     * App ids handed to the WeChat and QQ SDKs; each must match the id registered with that
     * platform, or the SDK rejects the share.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private Activity activity;
    private IWXAPI api;
    private Tencent tencent;
    private WbShareHandler shareHandler;

    /**
     * Shared by shareToQQ, shareToQzone and shareOnActivityResult, so every QQ-side outcome ends
     * as a short toast; onError shows the SDK's own message text.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            show(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            show("分享取消");
        }
    };

    /**
     * Receives the Weibo result only when shareOnNewIntent hands the returning intent to the share
     * handler.
     */
    private WbShareCallback wbCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            show("分享成功");
        }

        @Override
        public void onWbShareCancel() {
            show("分享取消");
        }

        @Override
        public void onWbShareFail() {
            show("分享失败");
        }
    };

    public ShareUtils(Activity activity) {
        this.activity = activity;
        // The app id is registered right after the API is created, so later sendReq calls are
        // accepted by the WeChat client.
        api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    /**
     * Posts to the Moments timeline scene; shareToWeiXin below differs only by using the chat
     * session scene.
     */
    public void shareToCircle(String title, String summary, String targetUrl, String imageUrl) {
        shareToWX(title, summary, targetUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareToWeiXin(String title, String summary, String targetUrl, String imageUrl) {
        shareToWX(title, summary, targetUrl, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Builds a webpage message whose link is the target URL, with the title and summary as its
     * title and description.
     */
    private void shareToWX(String title, String summary, String targetUrl, int scene) {
        WXWebpageObject webpage = new WXWebpageObject(targetUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string tags the request with the current millisecond time, so a WeChat
        // response can be matched to the request that caused it.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public void shareToQQ(String title, String summary, String targetUrl, String imageUrl) {
        // Default QQ share type: a link card with title, summary, target URL and one image URL.
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        tencent.shareToQQ(activity, params, qqListener);
    }

    public void shareToQzone(String title, String summary, String targetUrl, String imageUrl) {
        Bundle params = new Bundle();
        // The Qzone image-text type takes a list of image URLs rather than a single one.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        ArrayList<String> images = new ArrayList<>();
        // An empty or null imageUrl leaves the list empty instead of adding a blank entry.
        if (!TextUtils.isEmpty(imageUrl)) {
            images.add(imageUrl);
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent.shareToQzone(activity, params, qqListener);
    }

    public void shareToWeibo(String title, String summary, String targetUrl, String imageUrl) {
        // Without the Weibo client installed, no share is attempted and a toast says so.
        if (!WbSdk.isWbInstall(activity)) {
            show("未安装微博客户端");
            return;
        }
        TextObject text = new TextObject();
        // Weibo gets plain text only, joined with single spaces: title A, summary B and URL U give
        // the text "A B U".
        text.text = title + " " + summary + " " + targetUrl;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        shareHandler.shareMessage(message, false);
    }

    public void shareOnNewIntent(Intent intent) {
        shareHandler.doResultIntent(intent, wbCallback);
    }

    public void shareOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Static SDK entry point that routes the result to qqListener. The host must call this
        // from its onActivityResult, or no QQ or Qzone callback fires.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    public void onDestroy() {
        // Releases the WeChat API's hold on the Activity; call it from the host's onDestroy.
        api.detach();
    }

    private void show(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
