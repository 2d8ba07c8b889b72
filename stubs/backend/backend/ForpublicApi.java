// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone,
// likes and collects of any item by type and id).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/like_comment" -> like(r);
            case "Index/collect" -> collect(r);
            case "Index/delete" -> uncollect(r);
            default -> null;
        };
    }

    private static Map<String, String> mark(String uid, String type, String typeId) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("type", type);
        row.put("type_id", typeId);
        return row;
    }

    /** Likes an item (type_id of a type); status "2" when the user liked it already. */
    private static Answer like(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("likes", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("type_id")) != null) {
            return new Answer("2", "已经点过赞");
        }
        Store.insert("likes", mark(r.get("uid"), r.get("type"), r.get("type_id")));
        return Answer.ok("点赞成功");
    }

    private static Answer collect(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("collects", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("id")) != null) return Answer.no("已经收藏过了");
        Store.insert("collects", mark(r.get("uid"), r.get("type"), r.get("id")));
        return Answer.ok("收藏成功");
    }

    private static Answer uncollect(Backend.Req r) {
        Map<String, String> row = Store.row("collects", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("id"));
        if (row == null) return Answer.no("还没有收藏");
        Store.table("collects").remove(row);
        return Answer.ok("取消收藏成功");
    }
}
