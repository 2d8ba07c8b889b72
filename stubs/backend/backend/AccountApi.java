// Stand-in of the LoveBump backend for tests and the phone: the g=Account endpoints (sign-in, third-party sign-in, SMS
// codes, register, bind, password reset and change, the distribution text, the photo upload). A sign-in that sends its device
// id (only_sign) keeps it in the user row; out_login clears it when that device signs out.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

final class AccountApi {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PHOTO = Pattern.compile("[;\\s]name=\"photo\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private AccountApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Login/login" -> login(r);
            case "Login/third_login" -> thirdLogin(r);
            case "Login/out_login" -> outLogin(r);
            case "Index/SMSCode" -> smsCode(r);
            case "Login/register" -> register(r);
            case "Login/bound" -> bound(r);
            case "Login/forgetPwd" -> forgetPwd(r);
            case "Login/setPass" -> setPass(r);
            case "Common/explain" -> Answer.ok(Store.explain);
            case "Common/uploadFile" -> uploadFile(r);
            default -> null;
        };
    }

    private static Map<String, String> summary(Map<String, String> u) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("id", u.get("id"));
        d.put("user_login", u.get("user_login"));
        d.put("binding", u.get("binding"));
        return d;
    }

    private static Answer login(Backend.Req r) {
        Map<String, String> u = Store.user("user_login", r.get("phone"));
        if (u == null || !u.get("pwd").equals(r.get("pwd"))) return Answer.no("账号或密码错误");
        if (!r.get("only_sign").isEmpty()) u.put("only_sign", r.get("only_sign"));
        return Answer.ok(summary(u));
    }

    /** Signs this device out: the kept device id is cleared only if it is this device's (another device's sign-in stays). */
    private static Answer outLogin(Backend.Req r) {
        Map<String, String> u = Store.user("user_login", r.get("phone"));
        if (u == null) return Answer.no("用户不存在");
        if (u.get("only_sign").equals(r.get("only_sign"))) u.put("only_sign", "");
        return Answer.ok("退出成功");
    }

    private static Answer thirdLogin(Backend.Req r) {
        String third = r.get("third"), type = r.get("type");
        if (third.isEmpty() || !(type.equals("qq") || type.equals("weibo"))) return Answer.no("参数错误");
        Map<String, String> u = Store.user(type, third);
        return u == null ? new Answer("2", "该账号未绑定手机号") : Answer.ok(summary(u));
    }

    private static Answer smsCode(Backend.Req r) {
        String phone = r.get("phone"), type = r.get("type");
        if (!phone.matches("1\\d{10}")) return Answer.no("手机号格式不正确");
        boolean known = Store.user("user_login", phone) != null;
        if (type.equals("1") && known) return Answer.no("该手机号已注册");
        if (type.equals("2") && !known) return Answer.no("该手机号未注册");
        return Answer.ok(Store.newCode(phone));
    }

    private static Answer register(Backend.Req r) {
        String phone = r.get("phone"), invite = r.get("invite");
        if (Store.user("user_login", phone) != null) return Answer.no("该手机号已注册");
        if (!Store.codeMatches(phone, r.get("code"))) return Answer.no("验证码错误");
        if (!invite.isEmpty() && Store.user("id", invite) == null) return Answer.no("邀请码不存在");
        Store.addUser(phone, r.get("pwd"), "", "", invite);
        Store.codes.remove(phone);
        return Answer.ok("注册成功");
    }

    private static Answer bound(Backend.Req r) {
        String phone = r.get("phone"), third = r.get("third"), type = r.get("type"), invite = r.get("invite");
        if (!Store.codeMatches(phone, r.get("code"))) return Answer.no("验证码错误");
        if (third.isEmpty() || !(type.equals("qq") || type.equals("weibo"))) return Answer.no("参数错误");
        if (Store.user(type, third) != null) return Answer.no("该第三方账号已绑定");
        Map<String, String> u = Store.user("user_login", phone);
        if (u != null && !u.get("pwd").equals(r.get("pwd"))) return Answer.no("密码错误");
        if (u == null) {
            if (!invite.isEmpty() && Store.user("id", invite) == null) return Answer.no("邀请码不存在");
            u = Store.addUser(phone, r.get("pwd"), r.get("user_nicename"), r.get("avatar"), invite);
        }
        u.put(type, third);
        Store.codes.remove(phone);
        return Answer.ok(u.get("id"));
    }

    private static Answer forgetPwd(Backend.Req r) {
        String phone = r.get("phone");
        Map<String, String> u = Store.user("user_login", phone);
        if (u == null) return Answer.no("该手机号未注册");
        if (!Store.codeMatches(phone, r.get("code"))) return Answer.no("验证码错误");
        u.put("pwd", r.get("pwd"));
        Store.codes.remove(phone);
        return Answer.ok("修改成功");
    }

    private static Answer setPass(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        if (!u.get("pwd").equals(r.get("pass"))) return Answer.no("原密码错误");
        if (r.get("newpass").isEmpty()) return Answer.no("新密码不能为空");
        u.put("pwd", r.get("newpass"));
        return Answer.ok("修改成功");
    }

    /** multipart/form-data: keeps the bytes of the part named "photo" and answers their new relative path. */
    private static Answer uploadFile(Backend.Req r) {
        Matcher b = BOUNDARY.matcher(r.contentType());
        if (!r.contentType().toLowerCase().startsWith("multipart/") || !b.find()) return Answer.no("上传失败");
        String body = new String(r.body(), ISO_8859_1); // one char per byte, so the bytes come back unchanged
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !PHOTO.matcher(part.substring(0, split)).find()) continue;
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) continue;
            Matcher f = FILENAME.matcher(part.substring(0, split));
            String name = f.find() ? f.group(1) : "", ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (!name.contains(".") || !ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
            return Answer.ok(Store.putUpload(data.getBytes(ISO_8859_1), ext));
        }
        return Answer.no("上传失败");
    }
}
