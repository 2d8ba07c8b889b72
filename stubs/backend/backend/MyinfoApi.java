// Stand-in of the LoveBump backend for tests and the phone: the g=Myinfo endpoints (payment password, withdrawal info, payout accounts,
// player profile).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class MyinfoApi {
    private static final String[] PLAYER = {"height", "weight", "sustain", "ball_type", "preference", "style", "ball_video"};

    private MyinfoApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/setPayPass" -> setPayPass(r);
            case "Index/playerInfo" -> playerInfo(r);
            case "Index/edit_info" -> editInfo(r);
            case "Index/withdraw" -> withdraw(r);
            case "Index/bindAlipay" -> bindAlipay(r);
            case "Index/bindWx" -> bindWx(r);
            default -> null;
        };
    }

    private static Answer setPayPass(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        if (!r.get("paypass").matches("\\d{6}")) return Answer.no("支付密码须为6位数字");
        u.put("paypass", r.get("paypass"));
        return Answer.ok("设置成功");
    }

    private static Answer playerInfo(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        Map<String, String> p = Store.row("players", "uid", r.get("uid")), d = new LinkedHashMap<>();
        for (String f : PLAYER) d.put(f, p == null ? "" : p.getOrDefault(f, ""));
        return Answer.ok(d);
    }

    /** Saves whichever player fields were sent, in the user's row of the "players" table. */
    private static Answer editInfo(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        Map<String, String> p = Store.row("players", "uid", r.get("uid"));
        if (p == null) p = Store.insert("players", new LinkedHashMap<>(Map.of("uid", r.get("uid"))));
        boolean changed = false;
        for (String f : PLAYER) {
            if (r.params().containsKey(f)) {
                p.put(f, r.get(f).trim());
                changed = true;
            }
        }
        return changed ? Answer.ok("修改成功") : Answer.no("没有要修改的资料");
    }

    private static String account(Map<String, String> u, String field) {
        return u.get(field).isEmpty() ? "0" : u.get(field);
    }

    /** Balance, withdrawable sum and payout accounts ("0" = not bound); wx also at the top level, where the screen reads it. */
    private static Answer withdraw(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("allMoney", u.get("money"));
        d.put("gain", u.get("gain"));
        d.put("alipay", account(u, "alipay"));
        d.put("alipay_name", u.get("alipay_name"));
        return new Answer("1", d, Map.of("wx", account(u, "wx")));
    }

    private static Answer bindAlipay(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        String alipay = r.get("alipay").trim(), name = r.get("alipay_name").trim();
        if (alipay.isEmpty() || alipay.equals("0") || name.isEmpty()) return Answer.no("请填写支付宝账号和姓名");
        u.put("alipay", alipay);
        u.put("alipay_name", name);
        return Answer.ok("绑定成功");
    }

    private static Answer bindWx(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        String wx = r.get("wx").trim();
        if (wx.isEmpty() || wx.equals("0")) return Answer.no("请填写微信号");
        u.put("wx", wx);
        return Answer.ok("绑定成功");
    }
}
