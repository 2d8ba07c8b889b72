// Stand-in of the LoveBump backend for tests and the phone: the g=Index search endpoints (ball rooms with their distance from
// the caller, courses, posts), paged by the page parameter (5 rows a page; an empty page answers status 0), and the Home
// feeds (ads, banner and goods, Q&A, recommended users, headlines and posts of followed users, the mixed feed).
// Tables: rooms (approved, state 1), courses, lessons, posts, boards, shops, follows, activities, games, likes, comments.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class IndexApi {
    private static final int PAGE = 5;

    private IndexApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/indexSearch" -> rooms(r);
            case "Index/videoSearch" -> videos(r);
            case "Index/invitSearch" -> posts(r);
            case "Index/indexAd" -> board("pop");
            case "Index/downAd" -> board("down");
            case "Index/indexUp" -> indexUp();
            case "Index/problem" -> Answer.ok(problems());
            case "Index/res" -> Answer.ok(recommended());
            case "Index/headline" -> Answer.ok(headlines(r.get("uid")));
            case "Index/myAttention" -> Answer.ok(followed(r.get("uid")));
            case "Index/indexDown" -> more(r);
            default -> null;
        };
    }

    private static boolean has(Map<String, String> row, String keyword, String... fields) {
        for (String f : fields) if (row.getOrDefault(f, "").contains(keyword)) return true;
        return false;
    }

    private static Answer page(Backend.Req r, List<Map<String, String>> found) {
        int page;
        try {
            page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
        } catch (NumberFormatException e) {
            return Answer.no("参数错误");
        }
        List<Map<String, String>> rows = page < 1 ? List.of() : Store.page(found, page, PAGE);
        if (rows.isEmpty()) return Answer.no("没有更多了");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", String.valueOf(found.size()));
        d.put("list", rows);
        return Answer.ok(d);
    }

    /** Great-circle distance in km, one decimal. */
    static String km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return String.format(Locale.US, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static Answer rooms(Backend.Req r) {
        String keyword = r.get("keyword").trim();
        if (keyword.isEmpty()) return Answer.no("请输入关键字");
        double lat, lng;
        try {
            lat = Double.parseDouble(r.get("lat"));
            lng = Double.parseDouble(r.get("lng"));
        } catch (NumberFormatException e) {
            return Answer.no("经纬度格式不正确");
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> room : Store.rows("rooms", "state", "1")) {
            if (!has(room, keyword, "room_name", "room_address")) continue;
            Map<String, String> item = new LinkedHashMap<>();
            for (String f : new String[] {"id", "room_cover", "room_name", "room_address", "like", "room_money", "alliance"}) {
                item.put(f, room.getOrDefault(f, ""));
            }
            item.put("distance", km(lat, lng, Double.parseDouble(room.get("lat")), Double.parseDouble(room.get("lng"))));
            found.add(item);
        }
        return page(r, found);
    }

    private static Answer videos(Backend.Req r) {
        String keyword = r.get("keyword").trim();
        if (keyword.isEmpty()) return Answer.no("请输入关键字");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> c : Store.table("courses")) {
            if (!has(c, keyword, "class_name", "class_info")) continue;
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", c.get("id"));
            item.put("class_name", c.get("class_name"));
            item.put("class_cover", c.get("class_cover"));
            item.put("time", c.getOrDefault("time", ""));
            item.put("look_num", String.valueOf(Store.rows("look_history", "type", "lesson", "type_id", c.get("id")).size()));
            item.put("type", Store.rows("lessons", "course_id", c.get("id")).isEmpty() ? "1" : "2");
            found.add(item);
        }
        return page(r, found);
    }

    private static Answer posts(Backend.Req r) {
        String keyword = r.get("keyword").trim();
        if (keyword.isEmpty()) return Answer.no("请输入关键字");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> p : Store.table("posts")) {
            if (!has(p, keyword, "post_title", "post_info")) continue;
            Map<String, String> item = new LinkedHashMap<>(p);
            Map<String, String> u = Store.user("id", p.getOrDefault("uid", ""));
            item.put("user_nicename", u == null ? "" : u.get("user_nicename"));
            item.put("avatar", u == null ? "" : u.get("avatar"));
            found.add(item);
        }
        return page(r, found);
    }

    /** The first board of a place (pop = launch pop-up, top = home banner, mid = ad under the goods, down = lower ad). */
    private static Answer board(String place) {
        Map<String, String> b = Store.row("boards", "place", place);
        return b == null ? Answer.no("暂无广告") : Answer.ok(b);
    }

    private static Answer indexUp() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("board", Store.rows("boards", "place", "top"));
        d.put("shop", "data/upload/spokesman.jpg");
        d.put("list", Store.table("shops"));
        d.put("down_img", Store.row("boards", "place", "mid"));
        return Answer.ok(d);
    }

    private static List<Map<String, String>> problems() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : Store.rows("posts", "type", "2")) {
            Map<String, String> q = new LinkedHashMap<>();
            q.put("id", p.get("id"));
            q.put("reward", p.getOrDefault("reward", "0"));
            q.put("problem", p.get("post_title"));
            q.put("answer", String.valueOf(Store.rows("comments", "post_id", p.get("id")).size()));
            out.add(q);
        }
        return out;
    }

    /** The recommended users (Home) and coaches (Circle tab): the certified users (rank other than 0). */
    static List<Map<String, String>> recommended() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : Store.users) {
            if (u.getOrDefault("rank", "").isEmpty() || "0".equals(u.get("rank"))) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", u.get("id"));
            row.put("user_nicename", u.getOrDefault("user_nicename", ""));
            row.put("avatar", u.getOrDefault("avatar", ""));
            out.add(row);
        }
        return out;
    }

    /** A post as the home lists show it, with the like state of uid. */
    static Map<String, String> homePost(Map<String, String> p, String uid) {
        Map<String, String> row = new LinkedHashMap<>(p);
        Map<String, String> u = Store.user("id", p.get("uid"));
        row.put("user_nicename", u == null ? "" : u.getOrDefault("user_nicename", ""));
        row.put("avatar", u == null ? "" : u.getOrDefault("avatar", ""));
        String likes = String.valueOf(Store.rows("likes", "type", "posts", "type_id", p.get("id")).size());
        row.put("like", likes);
        row.put("like_num", likes);
        String comments = String.valueOf(Store.rows("comments", "post_id", p.get("id")).size());
        row.put("comment", comments);
        row.put("comment_num", comments);
        row.put("user_like", Store.row("likes", "uid", uid, "type", "posts", "type_id", p.get("id")) == null ? "0" : "1");
        return row;
    }

    private static List<Map<String, String>> followed(String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : Store.rows("follows", "uid", uid))
            for (Map<String, String> p : Store.rows("posts", "uid", f.get("oid"), "type", "1")) out.add(homePost(p, uid));
        return out;
    }

    /** Headlines of the users uid follows: their posts ("invit"), events ("activity") and courses ("lesson"). */
    private static List<Map<String, String>> headlines(String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : Store.rows("follows", "uid", uid)) {
            Map<String, String> u = Store.user("id", f.get("oid"));
            for (Map<String, String> p : Store.rows("posts", "uid", f.get("oid"), "type", "1")) {
                Map<String, String> h = homePost(p, uid);
                h.put("likeNum", h.get("like_num"));
                h.put("commentNum", h.get("comment_num"));
                out.add(headline(h, "invit", u));
            }
            for (Map<String, String> a : Store.rows("activities", "uid", f.get("oid"))) {
                Map<String, String> h = new LinkedHashMap<>(a);
                h.put("time", a.get("start"));
                Map<String, String> room = Store.row("rooms", "id", a.get("room_id"));
                h.put("room_address", room == null ? "" : room.get("room_address"));
                out.add(headline(h, "activity", u));
            }
            for (Map<String, String> c : Store.rows("courses", "uid", f.get("oid"))) {
                Map<String, String> h = new LinkedHashMap<>(c);
                h.put("duration", LessonApi.duration(c));
                likes(h, "lesson", uid);
                h.put("comment_num", String.valueOf(Store.rows("lesson_comments", "lesson_id", c.get("id")).size()));
                out.add(headline(h, "lesson", u));
            }
        }
        return out;
    }

    private static Map<String, String> headline(Map<String, String> h, String tables, Map<String, String> author) {
        h.put("tables", tables);
        h.put("post_id", h.get("id"));
        authorFields(h, author);
        return h;
    }

    /** The author fields the home lists read, from the user row (none: empty). */
    private static void authorFields(Map<String, String> row, Map<String, String> author) {
        for (String f : new String[] {"avatar", "user_nicename", "rank", "level", "rank_name"}) row.put(f, author == null ? "" : author.getOrDefault(f, ""));
        row.put("sign", author == null ? "" : author.getOrDefault("signature", ""));
    }

    /** A feed row of a kind (1 game, 2 activity, 3 post, 4 question, 5 course) with its author's fields. */
    private static Map<String, String> feedRow(String type, Map<String, String> item, String authorId) {
        Map<String, String> row = new LinkedHashMap<>(item);
        authorFields(row, Store.user("id", authorId));
        if (row.get("rank").isEmpty()) row.put("rank", "0");
        row.put("type", type);
        return row;
    }

    /** The like count and the like state of uid of an item in the likes table under that type. */
    private static void likes(Map<String, String> row, String likeType, String uid) {
        row.put("like_num", String.valueOf(Store.rows("likes", "type", likeType, "type_id", row.get("id")).size()));
        row.put("user_like", Store.row("likes", "uid", uid, "type", likeType, "type_id", row.get("id")) == null ? "0" : "1");
    }

    /** The mixed feed, 5 a page: one row of each kind in turn while they last (approved games, approved activities,
     *  posts, questions, courses). */
    private static Answer more(Backend.Req r) {
        String uid = r.get("uid");
        List<List<Map<String, String>>> kinds = new ArrayList<>();
        for (int i = 0; i < 5; i++) kinds.add(new ArrayList<>());
        for (Map<String, String> g : Store.rows("games", "state", "1")) kinds.get(0).add(feedRow("1", g, g.get("uid")));
        for (Map<String, String> a : Store.rows("activities", "state", "1")) {
            Map<String, String> row = feedRow("2", a, a.get("uid"));
            Map<String, String> room = Store.row("rooms", "id", a.get("room_id"));
            row.put("time", a.get("start"));
            row.put("address", room == null ? "" : room.get("room_address"));
            kinds.get(1).add(row);
        }
        for (Map<String, String> p : Store.rows("posts", "type", "1")) {
            Map<String, String> row = feedRow("3", homePost(p, uid), p.get("uid"));
            row.put("title", p.get("post_title"));
            row.put("info", p.get("post_info"));
            kinds.get(2).add(row);
        }
        for (Map<String, String> q : Store.rows("posts", "type", "2")) {
            Map<String, String> row = feedRow("4", q, q.get("uid"));
            row.put("problem", q.get("post_title"));
            row.put("content", q.get("post_info"));
            row.put("comment_num", String.valueOf(Store.rows("comments", "post_id", q.get("id")).size()));
            likes(row, "problem", uid);
            kinds.get(3).add(row);
        }
        for (Map<String, String> c : Store.table("courses")) {
            Map<String, String> row = feedRow("5", c, c.get("uid"));
            row.put("cover", c.get("class_cover"));
            row.put("duration", LessonApi.duration(c));
            row.put("comment", String.valueOf(Store.rows("lesson_comments", "lesson_id", c.get("id")).size()));
            likes(row, "lesson", uid);
            kinds.get(4).add(row);
        }
        List<Map<String, String>> all = new ArrayList<>();
        int total = kinds.stream().mapToInt(List::size).sum();
        for (int i = 0; all.size() < total; i++) {
            for (List<Map<String, String>> kind : kinds) if (i < kind.size()) all.add(kind.get(i));
        }
        int page;
        try {
            page = Integer.parseInt(r.get("page"));
        } catch (NumberFormatException e) {
            return Answer.no("参数错误");
        }
        List<Map<String, String>> rows = page < 1 ? List.of() : Store.page(all, page, PAGE);
        return rows.isEmpty() ? Answer.no("没有更多了") : Answer.ok(rows);
    }
}
