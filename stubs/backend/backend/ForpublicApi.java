// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone, wallet ledger).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/walletDetails" -> walletDetails(r);
            default -> null;
        };
    }

    /** The user's wallet ledger {type, time, num}, newest first (the screen sends no page: the whole list). */
    private static Answer walletDetails(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> w : Store.rows("wallet", "uid", r.get("uid"))) {
            Map<String, String> d = new LinkedHashMap<>();
            for (String f : new String[] {"type", "time", "num"}) d.put(f, w.get(f));
            out.add(0, d);
        }
        return Answer.ok(out);
    }
}
