// Stand-in of the LoveBump backend for tests and the phone: the g=Myinfo endpoints (payment password, my posts).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MyinfoApi {
    private MyinfoApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/setPayPass" -> setPayPass(r);
            case "Index/myposts" -> myPosts(r);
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

    /** The user's posts and questions, newest first, with the author once (MyPost: post[], user{}). */
    private static Answer myPosts(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        List<Map<String, String>> mine = new ArrayList<>(Store.rows("posts", "uid", r.get("uid")));
        mine.sort((a, b) -> b.getOrDefault("time", "").compareTo(a.getOrDefault("time", "")));
        List<Map<String, String>> post = new ArrayList<>();
        for (Map<String, String> p : mine) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", p.get("id"));
            row.put("type", p.get("type"));
            row.put("like_num", String.valueOf(CircleApi.likes(p.get("type"), p.get("id"))));
            row.put("user_like", Store.row("likes", "uid", r.get("uid"), "type", CircleApi.likeType(p.get("type")), "type_id", p.get("id")) == null ? "0" : "1");
            row.put("post_title", p.get("post_title"));
            row.put("time", p.get("time"));
            row.put("city", p.get("city"));
            row.put("comment_num", String.valueOf(Store.rows("comments", "post_id", p.get("id")).size()));
            row.put("post_info", p.get("post_info"));
            post.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("post", post);
        data.put("user", CircleApi.author(r.get("uid")));
        return Answer.ok(data);
    }
}
