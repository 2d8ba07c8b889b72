// Stand-in of the LoveBump backend for tests and the phone: the g=Problem endpoints beside the circle ones (CircleApi passes
// the others here): post and question details with their comments and likers, commenting, adopting an answer, and marking
// the replies/comments/likes messages read.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.ForpublicApi.userField;

final class ProblemApi {
    private ProblemApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/editState" -> editState(r);
            case "Index/posts_detail" -> detail(r, "1", "posts");
            case "Index/problem_detail" -> detail(r, "2", "problem");
            case "Index/comment" -> comment(r);
            case "Index/adopt" -> adopt(r);
            default -> null;
        };
    }

    /** Marks the user's replies ("7"), comments ("8") or likes ("9") read. */
    private static Answer editState(Backend.Req r) {
        for (Map<String, String> row : ForpublicApi.news(r.get("uid"), r.get("type"))) row.put("read", "1");
        return Answer.ok("");
    }

    /** A post (type "1") or question (type "2") as the viewer uid sees it, with its likers and comments. */
    private static Answer detail(Backend.Req r, String type, String likeType) {
        Map<String, String> p = Store.row("posts", "id", r.get("id"), "type", type);
        if (p == null) return Answer.no("内容不存在");
        String uid = r.get("uid");
        Map<String, Object> d = new LinkedHashMap<>(p);
        d.put("user_nicename", userField(p.get("uid"), "user_nicename", ""));
        d.put("avatar", userField(p.get("uid"), "avatar", ""));
        d.put("level", userField(p.get("uid"), "level", ""));
        d.put("rank", userField(p.get("uid"), "rank", "0"));
        d.put("accept", p.getOrDefault("accept", "0"));
        List<Map<String, String>> likes = Store.rows("likes", "type", likeType, "type_id", p.get("id"));
        d.put("like", String.valueOf(likes.size()));
        d.put("user_like", Store.row("likes", "uid", uid, "type", likeType, "type_id", p.get("id")) == null ? "0" : "1");
        List<Map<String, String>> praise = new ArrayList<>();
        for (Map<String, String> l : likes) praise.add(praiseHead(l.get("uid"), uid));
        d.put("praise", praise);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, String> c : Store.rows("comments", "post_id", p.get("id"))) comments.add(commentOf(c, p, uid));
        d.put("comments", comments);
        return Answer.ok(d);
    }

    /** A liker as PraisedPersonActivity shows them; attention "1" when the viewer follows them, "2" when both follow. */
    private static Map<String, String> praiseHead(String id, String viewer) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("user_nicename", userField(id, "user_nicename", ""));
        m.put("avatar", userField(id, "avatar", ""));
        m.put("rank", userField(id, "rank", "0"));
        m.put("level", userField(id, "level", ""));
        m.put("sign", userField(id, "signature", ""));
        m.put("rank_name", userField(id, "rank_name", ""));
        boolean follows = Store.row("follows", "uid", viewer, "oid", id) != null;
        boolean followed = Store.row("follows", "uid", id, "oid", viewer) != null;
        m.put("attention", follows ? (followed ? "2" : "1") : "0");
        return m;
    }

    /** One comment/answer as InterLocutionCommentAdapter reads it; back is the comment it answers ({id ""} when none). */
    private static Map<String, Object> commentOf(Map<String, String> c, Map<String, String> p, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.get("id"));
        m.put("uid", c.get("uid"));
        m.put("avatar", userField(c.get("uid"), "avatar", ""));
        m.put("user_nicename", userField(c.get("uid"), "user_nicename", ""));
        m.put("level", userField(c.get("uid"), "level", ""));
        m.put("rank", userField(c.get("uid"), "rank", "0"));
        m.put("content", c.get("content"));
        m.put("time", c.getOrDefault("time", ""));
        m.put("city", c.getOrDefault("city", p.getOrDefault("city", "")));
        m.put("likecount", String.valueOf(Store.rows("likes", "type", "comment", "type_id", c.get("id")).size()));
        m.put("like", Store.row("likes", "uid", viewer, "type", "comment", "type_id", c.get("id")) == null ? "0" : "1");
        m.put("me", viewer.equals(c.get("uid")) ? "1" : "0");
        m.put("building_owner", viewer.equals(p.get("uid")) ? "1" : "0");
        m.put("accept", p.getOrDefault("accept", "0"));
        m.put("state", c.get("id").equals(p.get("accept")) ? "1" : "0");
        Map<String, String> parent = Store.row("comments", "id", c.getOrDefault("parent_id", "0"));
        Map<String, String> back = new LinkedHashMap<>();
        back.put("id", parent == null ? "" : parent.get("id"));
        back.put("user_nicename", parent == null ? "" : userField(parent.get("uid"), "user_nicename", ""));
        back.put("level", parent == null ? "" : userField(parent.get("uid"), "level", ""));
        back.put("content", parent == null ? "" : parent.get("content"));
        back.put("me", parent != null && viewer.equals(parent.get("uid")) ? "1" : "0");
        m.put("back", back);
        return m;
    }

    /** Comments on a post or answers a question (parentid "0"), or replies to the comment parentid. */
    private static Answer comment(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (r.get("content").trim().isEmpty()) return Answer.no("请输入内容");
        Map<String, String> p = Store.row("posts", "id", r.get("id"));
        if (p == null) return Answer.no("内容不存在");
        String parent = r.get("parentid").isEmpty() ? "0" : r.get("parentid");
        if (!"0".equals(parent) && Store.row("comments", "id", parent, "post_id", p.get("id")) == null) return Answer.no("评论不存在");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("post_id", p.get("id"));
        row.put("uid", r.get("uid"));
        row.put("content", r.get("content").trim());
        row.put("parent_id", parent);
        row.put("time", ForpublicApi.now());
        row.put("city", r.get("city"));
        row.put("read", "0");
        Store.insert("comments", row);
        return Answer.ok("评论成功");
    }

    /** The asker uid adopts the answer cid of question id (once). */
    private static Answer adopt(Backend.Req r) {
        Map<String, String> p = Store.row("posts", "id", r.get("id"), "type", "2");
        if (p == null) return Answer.no("问题不存在");
        if (!r.get("uid").equals(p.get("uid"))) return Answer.no("只有提问者可以采纳");
        if (!"0".equals(p.getOrDefault("accept", "0"))) return Answer.no("已经采纳过了");
        Map<String, String> c = Store.row("comments", "id", r.get("cid"), "post_id", p.get("id"));
        if (c == null || c.get("uid").equals(p.get("uid"))) return Answer.no("不能采纳这条回答");
        p.put("accept", c.get("id"));
        return Answer.ok("采纳成功");
    }
}
