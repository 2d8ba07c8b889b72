// Stand-in of the LoveBump backend for tests and the phone: the g=Shop endpoints (my coupons, my member card, my summary).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi {
    private ShopApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Shop/myCoupon" -> myCoupon(r);
            case "Shop/myVip" -> myVip(r);
            case "Shop/my" -> my(r);
            default -> null;
        };
    }

    private static Answer myCoupon(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> c : Store.rows("coupons", "uid", r.get("uid"))) {
            Map<String, String> d = new LinkedHashMap<>();
            for (String f : new String[] {"money", "max", "expiration_time", "state"}) d.put(f, c.get(f));
            list.add(d);
        }
        return Answer.ok(list);
    }

    private static Answer myVip(Backend.Req r) {
        Map<String, String> v = Store.row("vips", "uid", r.get("uid"));
        if (v == null) return Answer.no("您还不是会员");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("vip", Map.of("start", v.get("start"), "last", v.get("last"), "card", v.get("card")));
        d.put("explain", v.get("explain"));
        return Answer.ok(d);
    }

    /** The Mine tab summary: profile, balance, points and the counts of posts, follows and fans. */
    private static Answer my(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("user_nicename", u.get("user_nicename"));
        d.put("avatar", u.get("avatar"));
        d.put("rank", u.get("rank"));
        d.put("level", u.get("level"));
        d.put("sign", u.get("signature"));
        d.put("money", u.get("money"));
        int points = 0;
        for (Map<String, String> i : Store.rows("integral", "uid", r.get("uid"))) points += Integer.parseInt(i.getOrDefault("num", "0"));
        d.put("integral", String.valueOf(points));
        d.put("invit", String.valueOf(Store.rows("posts", "uid", r.get("uid"), "type", "1").size()));
        d.put("attention", String.valueOf(Store.rows("follows", "uid", r.get("uid")).size()));
        d.put("fan", String.valueOf(Store.rows("follows", "oid", r.get("uid")).size()));
        return Answer.ok(d);
    }
}
