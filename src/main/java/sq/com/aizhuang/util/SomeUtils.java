/*
 * Stateless helpers for checking form input, testing network state, loading avatars with Glide and
 * pulling image URLs or plain text out of HTML content.
 */
package sq.com.aizhuang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sq.com.aizhuang.R;

public class SomeUtils {

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isPhone(String phone) {
        // Whole-string match: "12345678901" passes, while a ten-digit value, one with a "+86"
        // prefix or one containing spaces fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isNumbericString(String s) {
        // The empty string fails because \d+ needs at least one digit; signs and decimal points
        // are rejected.
        return s != null && s.matches("\\d+");
    }

    public static boolean isEmpty(String s) {
        // The literal text "null" counts as empty too, besides null and "".
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Uses the legacy active-network info; a null info means no network at all, so the result
        // is false.
        return info != null && info.isConnected();
    }

    /**
     * 加载头像：完整网址（第三方头像）原样加载并返回1，服务器相对路径拼上服务器地址并返回0
     */
    public static int imageStyle(Context context, String avatar, ImageView target) {
        // With no avatar, the default head image is shown and 0 is returned, the same as for a
        // server path.
        if (TextUtils.isEmpty(avatar)) {
            target.setImageResource(R.drawable.head_portrait);
            return 0;
        }
        // Any value starting with "http", https included, is loaded as given; anything else is
        // treated as relative to the app server and prefixed with its base address.
        boolean full = avatar.startsWith("http");
        Glide.with(context).load(full ? avatar : "http://www.app-server.example/" + avatar)
                .placeholder(R.drawable.head_portrait).error(R.drawable.head_portrait).into(target);
        return full ? 1 : 0;
    }

    /**
     * 富文本中的图片地址，按出现顺序
     */
    public static ArrayList<String> htmlIntoImgs(String html) {
        ArrayList<String> imgs = new ArrayList<>();
        if (html == null) {
            return imgs;
        }
        // Captures the quoted src of each img tag: <img class="a" src='x.png'> yields x.png. An
        // unquoted src is not matched.
        Matcher m = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']").matcher(html);
        while (m.find()) {
            imgs.add(m.group(1));
        }
        return imgs;
    }

    /**
     * 富文本转纯文本
     */
    public static String htmlIntoText(String html) {
        if (html == null) {
            return "";
        }
        // Img tags are removed first so that Html.fromHtml leaves no object-replacement characters
        // for them; surrounding whitespace is then trimmed.
        return Html.fromHtml(html.replaceAll("<img[^>]*>", "")).toString().trim();
    }
}
