// Stand-in of the LoveBump backend for tests and the phone: the g=Integral endpoints (the user summary of the points shop).
// Tables: integral (the points ledger), profiles (level).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class IntegralApi {
    private IntegralApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Shop/shopUser" -> shopUser(r);
            default -> null;
        };
    }

    /** The user's points: the sum of the ledger rows. */
    static String points(String uid) {
        int sum = 0;
        for (Map<String, String> row : Store.rows("integral", "uid", uid)) sum += Integer.parseInt(row.get("num").replace("+", ""));
        return String.valueOf(sum);
    }

    private static Answer shopUser(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("请先登录");
        Map<String, String> p = Store.row("profiles", "uid", u.get("id"));
        Map<String, String> d = new LinkedHashMap<>();
        d.put("level", p == null ? "Lv1" : p.get("level"));
        d.put("integral", points(u.get("id")));
        d.put("avatar", u.get("avatar"));
        d.put("user_nicename", u.get("user_nicename"));
        return Answer.ok(d);
    }
}
