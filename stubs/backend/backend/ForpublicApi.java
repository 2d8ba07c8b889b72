// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone,
// a user's home page and lists, follows, likes).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ForpublicApi {
    private static final int PAGE_SIZE = 5;

    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/homepage" -> homepage(r);
            case "Index/attention" -> attention(r);
            case "Index/delete_attention" -> deleteAttention(r);
            case "Index/num" -> num(r);
            case "Index/myfan" -> myfan(r);
            case "Index/myattention" -> myattention(r);
            case "Index/home_invit" -> homeInvit(r);
            case "Index/home_problem" -> homeProblem(r);
            case "Index/home_comment" -> homeComment(r);
            case "Index/like_comment" -> likeComment(r);
            default -> null;
        };
    }

    private static String count(String table, String... fieldValues) {
        return String.valueOf(Store.rows(table, fieldValues).size());
    }

    private static boolean follows(String uid, String oid) {
        return Store.row("follows", "uid", uid, "oid", oid) != null;
    }

    private static Answer homepage(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        String uid = u.get("id");
        Map<String, String> user = new LinkedHashMap<>();
        for (String f : new String[]{"avatar", "user_nicename", "level", "signature"}) user.put(f, u.get(f));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("attention", follows(r.get("me"), uid) ? "1" : "0");
        data.put("invit_num", count("posts", "uid", uid, "type", "1"));
        data.put("problem_num", count("posts", "uid", uid, "type", "2"));
        data.put("comment_num", count("comments", "uid", uid));
        data.put("attention_num", count("follows", "uid", uid));
        data.put("fan_num", count("follows", "oid", uid));
        return Answer.ok(data);
    }

    private static Answer attention(Backend.Req r) {
        String uid = r.get("uid"), oid = r.get("oid");
        if (Store.user("id", uid) == null || Store.user("id", oid) == null) return Answer.no("用户不存在");
        if (uid.equals(oid)) return Answer.no("不能关注自己");
        if (follows(uid, oid)) return Answer.no("已经关注过了");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("oid", oid);
        Store.insert("follows", row);
        return Answer.ok("关注成功");
    }

    private static Answer deleteAttention(Backend.Req r) {
        Map<String, String> row = Store.row("follows", "uid", r.get("uid"), "oid", r.get("oid"));
        if (row == null) return Answer.no("还没有关注");
        Store.table("follows").remove(row);
        return Answer.ok("取消成功");
    }

    private static Answer num(Backend.Req r) {
        String uid = r.get("uid");
        return Answer.ok(Map.of("atten_num", count("follows", "uid", uid), "fan_num", count("follows", "oid", uid)));
    }

    /** A list row of a user: profile fields plus att, the follow state the list means. */
    private static Map<String, String> person(Map<String, String> u, String att) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("id", u.get("id"));
        p.put("user_nicename", u.get("user_nicename"));
        p.put("rank", u.get("rank").isEmpty() ? "0" : u.get("rank"));
        p.put("level", u.get("level"));
        p.put("sign", u.get("signature"));
        p.put("rank_name", u.get("rank_name"));
        p.put("avatar", u.get("avatar"));
        p.put("att", att);
        return p;
    }

    /** The owner's fans; att "1" when the owner follows the fan back. */
    private static Answer myfan(Backend.Req r) {
        String uid = r.get("uid");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> f : Store.rows("follows", "oid", uid)) {
            Map<String, String> u = Store.user("id", f.get("uid"));
            if (u != null) list.add(person(u, follows(uid, u.get("id")) ? "1" : "0"));
        }
        return Answer.ok(list);
    }

    /** The users the owner follows; att "1" when they follow back, else "0". */
    private static Answer myattention(Backend.Req r) {
        String uid = r.get("uid");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> f : Store.rows("follows", "uid", uid)) {
            Map<String, String> u = Store.user("id", f.get("oid"));
            if (u != null) list.add(person(u, follows(u.get("id"), uid) ? "1" : "0"));
        }
        return Answer.ok(Map.of("atten", list));
    }

    /** One page (PAGE_SIZE rows, newest first) of a user's posts of that type; null when the page is empty. */
    private static List<Map<String, String>> page(String uid, String type, String page) {
        List<Map<String, String>> posts = new ArrayList<>(Store.rows("posts", "uid", uid, "type", type));
        posts.sort(Comparator.comparing((Map<String, String> p) -> p.get("time")).reversed());
        int from = (page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
        if (from < 0 || from >= posts.size()) return null;
        return posts.subList(from, Math.min(posts.size(), from + PAGE_SIZE));
    }

    private static Answer homeInvit(Backend.Req r) {
        List<Map<String, String>> posts = page(r.get("uid"), "1", r.get("page"));
        if (posts == null) return new Answer("2", "没有更多了");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : posts) {
            String id = p.get("id");
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("post_info", p.get("post_info"));
            item.put("user_like", Store.row("likes", "uid", r.get("user_id"), "type", "posts", "type_id", id) == null ? "0" : "1");
            item.put("post_title", p.get("post_title"));
            item.put("time", p.get("time"));
            item.put("city", p.get("city"));
            item.put("like", count("likes", "type", "posts", "type_id", id));
            item.put("comment", count("comments", "post_id", id));
            list.add(item);
        }
        return Answer.ok(list);
    }

    private static Answer homeProblem(Backend.Req r) {
        List<Map<String, String>> posts = page(r.get("uid"), "2", r.get("page"));
        if (posts == null) return new Answer("2", "没有更多了");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : posts) {
            list.add(Map.of("id", p.get("id"), "problem", p.get("post_title"), "content", p.get("post_info"),
                    "accept", "0".equals(p.get("accept")) ? "0" : "1"));
        }
        return Answer.ok(list);
    }

    /** A user's replies, newest first: the post answered (id, title, type) and the reply (content, time). */
    private static Answer homeComment(Backend.Req r) {
        List<Map<String, String>> comments = new ArrayList<>(Store.rows("comments", "uid", r.get("uid")));
        comments.sort(Comparator.comparing((Map<String, String> c) -> c.get("time")).reversed());
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> c : comments) {
            Map<String, String> p = Store.row("posts", "id", c.get("post_id"));
            if (p != null) {
                list.add(Map.of("id", p.get("id"), "title", p.get("post_title"), "content", c.get("content"),
                        "time", c.get("time"), "type", "2".equals(p.get("type")) ? "1" : "0"));
            }
        }
        return Answer.ok(list);
    }

    private static Answer likeComment(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        String type = r.get("type"), id = r.get("type_id");
        if (Store.row("likes", "uid", r.get("uid"), "type", type, "type_id", id) != null) return Answer.no("您已经赞过了");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("type", type);
        row.put("type_id", id);
        Store.insert("likes", row);
        return Answer.ok("点赞成功");
    }
}
