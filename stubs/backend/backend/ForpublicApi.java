// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone, points rules,
// sign-in dates).
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/integral" -> integral();
            case "Index/dateList" -> dateList(r);
            default -> null;
        };
    }

    private static Answer integral() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> rule : Store.table("integral_rules")) {
            list.add(Map.of("type", rule.get("type"), "info", rule.get("info"), "num", rule.get("num")));
        }
        return Answer.ok(list);
    }

    /** This month's sign-in days (rows keep days_ago, counted back from today) and the run of days up to today or yesterday. */
    private static Answer dateList(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        LocalDate today = LocalDate.now();
        TreeSet<LocalDate> signed = new TreeSet<>();
        for (Map<String, String> s : Store.rows("signs", "uid", r.get("uid"))) signed.add(today.minusDays(Long.parseLong(s.get("days_ago"))));
        List<Map<String, String>> list = new ArrayList<>();
        for (LocalDate d : signed) if (d.getMonth() == today.getMonth() && d.getYear() == today.getYear()) list.add(Map.of("time", d.toString()));
        int days = 0;
        for (LocalDate d = signed.contains(today) ? today : today.minusDays(1); signed.contains(d); d = d.minusDays(1)) days++;
        return new Answer("1", list, Map.of("days", String.valueOf(days)));
    }
}
