// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone,
// the circles, likes).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/type" -> circles();
            case "Index/like_comment" -> like(r);
            default -> null;
        };
    }

    private static Answer circles() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : Store.table("circles")) out.add(new LinkedHashMap<>(c));
        return Answer.ok(out);
    }

    /** Likes a post, question or comment; a second like by the same user takes the like back (status "0"). */
    private static Answer like(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (!Set.of("posts", "problem", "comment").contains(r.get("type"))) return Answer.no("点赞类型错误");
        Map<String, String> liked = Store.row("likes", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("type_id"));
        if (liked != null) {
            Store.table("likes").remove(liked);
            return Answer.no("已取消点赞");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("type", r.get("type"));
        row.put("type_id", r.get("type_id"));
        Store.insert("likes", row);
        return Answer.ok("点赞成功");
    }
}
