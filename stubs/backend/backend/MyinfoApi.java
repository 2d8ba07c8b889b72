// Stand-in of the LoveBump backend for tests and the phone: the g=Myinfo endpoints (payment password, certification state,
// live-streaming certification request).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class MyinfoApi {
    private MyinfoApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/setPayPass" -> setPayPass(r);
            case "Index/personage" -> certificationState(r);
            case "Index/liveAttestation" -> liveAttestation(r);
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

    /** Big-V / coach certification: "1" while the user may apply, else why not (pending or approved). */
    static Answer certificationState(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        for (Map<String, String> c : Store.rows("certifications", "uid", r.get("uid"))) {
            if ("live".equals(c.get("type"))) continue;
            if ("0".equals(c.get("state"))) return Answer.no("您的认证申请正在审核中，请耐心等待");
            if ("1".equals(c.get("state"))) return Answer.no("您已通过认证");
        }
        return Answer.ok("可以申请认证");
    }

    private static Answer liveAttestation(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("type", "live");
        for (String f : new String[] {"name", "mobile", "card_code", "card_z", "card_f"}) {
            if (r.get(f).trim().isEmpty()) return Answer.no("请将信息填写完整");
            row.put(f, r.get(f));
        }
        row.put("state", "0");
        Store.insert("certifications", row);
        return Answer.ok("认证申请已提交");
    }
}
