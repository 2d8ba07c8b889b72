// Stand-in of the LoveBump backend for tests and the phone: the g=Myinfo endpoints (payment password).
package backend;

import java.util.Map;

final class MyinfoApi {
    private MyinfoApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/setPayPass" -> setPayPass(r);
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
}
