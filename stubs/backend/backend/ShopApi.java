// Stand-in of the LoveBump backend for tests and the phone: the g=Shop endpoints (my coupons, my member card).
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
}
