// Stand-in of the LoveBump backend for tests and the phone: the g=Myinfo endpoints (payment password, player profile).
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
}
