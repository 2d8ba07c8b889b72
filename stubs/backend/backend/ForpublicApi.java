// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone,
// promotion page, wallet ledger, points rules, sign-in dates, a user's home page and lists, follows, likes, collects;
// messages: notice counts and lists, replies/comments/likes others left on the user's posts).
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import java.util.Comparator;
import java.util.Set;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/collect" -> collect(r);
            case "Index/delete" -> uncollect(r);
            case "Index/popul" -> popul(r);
            case "Index/walletDetails" -> walletDetails(r);
            case "Index/integral" -> integral();
            case "Index/dateList" -> dateList(r);
            case "Index/homepage" -> homepage(r);
            case "Index/attention" -> attention(r);
            case "Index/delete_attention" -> deleteAttention(r);
            case "Index/num" -> num(r);
            case "Index/myfan" -> myfan(r);
            case "Index/myattention" -> myattention(r);
            case "Index/home_invit" -> homeInvit(r);
            case "Index/home_problem" -> homeProblem(r);
            case "Index/home_comment" -> homeComment(r);
            case "Index/type" -> circles();
            case "Index/like_comment" -> like(r);
            case "Index/infoNum" -> infoNum(r);
            case "Index/infoList" -> infoList(r);
            case "Index/infoState" -> infoState(r);
            case "Index/newInfoList" -> newInfoList(r, r.get("type"));
            case "Index/likeInfoList" -> newInfoList(r, "9");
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

    private static Answer collect(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("collects", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("id")) != null) return Answer.no("已经收藏过了");
        Store.insert("collects", mark(r.get("uid"), r.get("type"), r.get("id")));
        return Answer.ok("收藏成功");
    }

    private static Answer uncollect(Backend.Req r) {
        // the collections screen lists a collected game as "game" but removes it as "games"
        String type = r.get("type").equals("games") ? "game" : r.get("type");
        Map<String, String> row = Store.row("collects", "uid", r.get("uid"), "type", type, "type_id", r.get("id"));
        if (row == null) return Answer.no("还没有收藏");
        Store.table("collects").remove(row);
        return Answer.ok("取消收藏成功");
    }

    /** The user's promo id (the user id, which friends enter as invite code), its QR image and the users it brought. */
    private static Answer popul(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        Map<String, String> code = Store.row("popul_codes", "uid", u.get("id"));
        if (code == null) {
            code = new LinkedHashMap<>(Map.of("uid", u.get("id"), "path", Store.putUpload(qrPng(u.get("id")), "png")));
            Store.insert("popul_codes", code);
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("user_nicename", u.get("user_nicename"));
        user.put("avatar", u.get("avatar"));
        user.put("popul", u.get("id"));
        user.put("popul_code", code.get("path"));
        List<Map<String, String>> detail = new ArrayList<>();
        for (Map<String, String> f : Store.users) {
            if (!u.get("id").equals(f.get("inviter"))) continue;
            Map<String, String> c = Store.row("commissions", "inviter", u.get("id"), "uid", f.get("id"));
            detail.add(Map.of("id", f.get("id"), "user_nicename", f.get("user_nicename"), "avatar", f.get("avatar"),
                    "price", c == null ? "0.00" : c.get("price")));
        }
        return Answer.ok(Map.of("user", user, "detail", detail));
    }

    /** A QR code PNG of the text (the app's scanner puts what it reads into the register screen's invite field). */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException("QR image not made", e);
        }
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

    private static Answer integral() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> rule : Store.table("integral_rules")) {
            list.add(Map.of("type", rule.get("type"), "info", rule.get("info"), "num", rule.get("num")));
        }
        return Answer.ok(list);
    }

    /** This month's sign-in days (rows keep days_ago, counted back from today) and the run of days up to today or yesterday. */
    private static Answer dateList(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        LocalDate today = LocalDate.now();
        TreeSet<LocalDate> signed = new TreeSet<>();
        for (Map<String, String> s : Store.rows("signs", "uid", r.get("uid"))) signed.add(today.minusDays(Long.parseLong(s.get("days_ago"))));
        List<Map<String, String>> list = new ArrayList<>();
        for (LocalDate d : signed) if (d.getMonth() == today.getMonth() && d.getYear() == today.getYear()) list.add(Map.of("time", d.toString()));
        int days = 0;
        for (LocalDate d = signed.contains(today) ? today : today.minusDays(1); signed.contains(d); d = d.minusDays(1)) days++;
        return new Answer("1", list, Map.of("days", String.valueOf(days)));
    }
    private static final int PAGE_SIZE = 5;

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
        int number = page.isEmpty() ? 1 : Integer.parseInt(page);
        List<Map<String, String>> rows = number < 1 ? List.of() : Store.page(posts, number, PAGE_SIZE);
        return rows.isEmpty() ? null : rows;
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
        comments.sort(Comparator.comparing((Map<String, String> c) -> c.getOrDefault("time", "")).reversed());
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

    private static Answer circles() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : Store.table("circles")) out.add(new LinkedHashMap<>(c));
        return Answer.ok(out);
    }

    /** Likes a post, question, comment, course or course comment, a video or a video comment; a second like by the same user changes nothing (status "2"). */
    private static Answer like(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (!Set.of("posts", "problem", "comment", "lesson", "lesson_comment",
                "program", "teach", "game_video", "program_comment", "teach_comment", "game_comment").contains(r.get("type"))) return Answer.no("点赞类型错误");
        Map<String, String> liked = Store.row("likes", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("type_id"));
        if (liked != null) return new Answer("2", "已经点过赞");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("type", r.get("type"));
        row.put("type_id", r.get("type_id"));
        row.put("time", now());
        Store.insert("likes", row);
        return Answer.ok("点赞成功");
    }

    /** The count keys of notice types "1".."6" (infoNum). */
    private static final String[] NOTICE_KEYS = {"xitong", "lesson", "shequ", "game", "fujin", "shop"};

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A field of the user with that id, or the default when the user or the field is missing. */
    static String userField(String uid, String field, String def) {
        Map<String, String> u = Store.user("id", uid);
        String v = u == null ? null : u.get(field);
        return v == null || v.isEmpty() ? def : v;
    }

    /**
     * What others left on the user's posts, newest first: type "7" replies in a comment thread, "8" top-level comments
     * (rows of comments), "9" likes of the posts (rows of likes). A row is unread until its field "read" is "1".
     */
    static List<Map<String, String>> news(String uid, String type) {
        List<Map<String, String>> out = new ArrayList<>();
        boolean likes = "9".equals(type);
        for (Map<String, String> row : Store.table(likes ? "likes" : "comments")) {
            if (uid.equals(row.get("uid"))) continue;
            boolean wanted = likes ? "posts".equals(row.get("type")) || "problem".equals(row.get("type"))
                    : "0".equals(row.get("parent_id")) == "8".equals(type);
            Map<String, String> post = Store.row("posts", "id", row.get(likes ? "type_id" : "post_id"));
            if (wanted && post != null && uid.equals(post.get("uid"))) out.add(row);
        }
        out.sort(Comparator.comparing((Map<String, String> row) -> row.getOrDefault("time", "")).reversed());
        return out;
    }

    private static String unread(List<Map<String, String>> rows) {
        int n = 0;
        for (Map<String, String> row : rows) if (!"1".equals(row.get("read"))) n++;
        return String.valueOf(n);
    }

    private static Answer infoNum(Backend.Req r) {
        Map<String, Object> top = new LinkedHashMap<>();
        for (int i = 0; i < NOTICE_KEYS.length; i++) {
            top.put(NOTICE_KEYS[i], count("notices", "uid", r.get("uid"), "type", String.valueOf(i + 1), "state", "0"));
        }
        top.put("huifu", unread(news(r.get("uid"), "7")));
        top.put("pinglun", unread(news(r.get("uid"), "8")));
        top.put("dianzan", unread(news(r.get("uid"), "9")));
        return new Answer("1", "", top);
    }

    /** The user's notices of one type, newest first. */
    private static Answer infoList(Backend.Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : Store.rows("notices", "uid", r.get("uid"), "type", r.get("type"))) out.add(new LinkedHashMap<>(n));
        out.sort(Comparator.comparing((Map<String, String> n) -> n.get("time")).reversed());
        return Answer.ok(out);
    }

    private static Answer infoState(Backend.Req r) {
        Map<String, String> n = Store.row("notices", "id", r.get("id"));
        if (n == null) return Answer.no("消息不存在");
        n.put("state", "1");
        return Answer.ok("");
    }

    /** Replies ("7"), comments ("8") or likes ("9") on the user's posts: who, when, on which post (infotype "1" = question). */
    private static Answer newInfoList(Backend.Req r, String type) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : news(r.get("uid"), type)) {
            Map<String, String> post = Store.row("posts", "id", row.get("9".equals(type) ? "type_id" : "post_id"));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("avatar", userField(row.get("uid"), "avatar", ""));
            m.put("username", userField(row.get("uid"), "user_nicename", ""));
            m.put("time", row.getOrDefault("time", ""));
            m.put("title", post.get("post_title"));
            if (!"9".equals(type)) m.put("info", row.get("content"));
            m.put("infotype", "2".equals(post.get("type")) ? "1" : "0");
            m.put("infoid", post.get("id"));
            out.add(m);
        }
        return Answer.ok(out);
    }
}
