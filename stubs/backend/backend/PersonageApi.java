// Stand-in of the LoveBump backend for tests and the phone: the g=Personage endpoint (Big-V / coach certification request).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class PersonageApi {
    private PersonageApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/personage" -> personage(r);
            default -> null;
        };
    }

    private static Answer personage(Backend.Req r) {
        Answer state = MyinfoApi.certificationState(r);
        if (!"1".equals(state.status())) return state;
        if (!r.get("type").equals("1") && !r.get("type").equals("2")) return Answer.no("认证类型错误");
        for (String f : new String[] {"name", "sign", "card"}) if (r.get(f).trim().isEmpty()) return Answer.no("请将信息填写完整");
        if ((r.get("card_z") + r.get("card_f") + r.get("other")).isEmpty()) return Answer.no("请上传证件照");
        Map<String, String> row = new LinkedHashMap<>();
        for (String f : new String[] {"uid", "type", "name", "sign", "card", "tel", "card_z", "card_f", "other"}) row.put(f, r.get(f));
        row.put("state", "0");
        Store.insert("certifications", row);
        return Answer.ok("提交成功");
    }
}
