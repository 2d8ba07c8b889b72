// Stand-in of the LoveBump backend for tests and the phone: the g=Problem circle endpoints (one circle's counts, pinned item
// and lists; publishing a post or a question; the Circle tab and the Local tab), from the tables circles, posts, comments,
// likes, boards, rooms and activities.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CircleApi {
    static final int PAGE_SIZE = 5;

    private CircleApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Posts/post_top" -> top(r, "1", "post_title");
            case "Index/answer_top" -> top(r, "2", "problem");
            case "Posts/posts_list" -> list(r, "1", "posts");
            case "Index/answer_all" -> list(r, "2", "problem");
            case "Posts/issue_post" -> publish(r, "1", r.get("post_title"), r.get("post_info"), "0");
            case "Circle/circle_index" -> circleIndex();
            case "Circle/sift" -> sift(r);
            case "Circle/local" -> local(r);
            case "Circle/local_recommend" -> localRecommend(r);
            case "Circle/hot_post" -> hotPost(r);
            case "Index/add_problem" -> publish(r, "2", r.get("problem"), r.get("content"), r.get("reward").isEmpty() ? "0" : r.get("reward"));
            default -> ProblemApi.handle(ma, r);
        };
    }

    /** The circle's count of items of that type, today's count, and its pinned item (or null). */
    private static Answer top(Backend.Req r, String type, String titleKey) {
        List<Map<String, String>> items = Store.rows("posts", "circle_id", r.get("type_id"), "type", type);
        String today = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
        int todayNum = 0;
        Map<String, Object> stick = null;
        for (Map<String, String> p : items) {
            if (p.getOrDefault("time", "").startsWith(today)) todayNum++;
            if (stick == null && "1".equals(p.get("stick"))) {
                stick = new LinkedHashMap<>();
                stick.put("id", p.get("id"));
                stick.put(titleKey, p.get("post_title"));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("all_num", String.valueOf(items.size()));
        data.put("today_num", String.valueOf(todayNum));
        data.put("stick", stick);
        return Answer.ok(data);
    }

    /** One page of the circle's items, newest first; state "1" = most liked first. */
    private static Answer list(Backend.Req r, String type, String key) {
        List<Map<String, String>> items = new ArrayList<>(Store.rows("posts", "circle_id", r.get("type_id"), "type", type));
        Comparator<Map<String, String>> byTime = Comparator.comparing(p -> p.getOrDefault("time", ""));
        Comparator<Map<String, String>> byLikes = Comparator.comparing(p -> likes(type, p.get("id")));
        items.sort(("1".equals(r.get("state")) ? byLikes.thenComparing(byTime) : byTime).reversed());
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : Store.page(items, page, PAGE_SIZE)) out.add(item(p, r.get("uid")));
        return Answer.ok(Map.of(key, out));
    }

    /** A list row: the post or question with its author and computed counts, as HomeList / InterlocutionList read it. */
    static Map<String, String> item(Map<String, String> p, String uid) {
        Map<String, String> row = author(p.get("uid"));
        String likeType = likeType(p.get("type"));
        row.put("id", p.get("id"));
        row.put("uid", p.get("uid"));
        row.put("time", p.get("time"));
        row.put("city", p.get("city"));
        row.put("like", String.valueOf(likes(p.get("type"), p.get("id"))));
        row.put("user_like", Store.row("likes", "uid", uid, "type", likeType, "type_id", p.get("id")) == null ? "0" : "1");
        row.put("comment", String.valueOf(Store.rows("comments", "post_id", p.get("id")).size()));
        if ("2".equals(p.get("type"))) {
            row.put("problem", p.get("post_title"));
            row.put("content", p.get("post_info"));
            row.put("reward", p.get("reward"));
        } else {
            row.put("post_title", p.get("post_title"));
            row.put("post_info", p.get("post_info"));
        }
        return row;
    }

    /** The author fields a list row shows. */
    static Map<String, String> author(String uid) {
        Map<String, String> u = Store.user("id", uid);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("user_nicename", u == null ? "" : u.get("user_nicename"));
        row.put("avatar", u == null ? "" : u.get("avatar"));
        row.put("rank", u == null ? "0" : u.getOrDefault("rank", "0"));
        row.put("level", u == null ? "1" : u.getOrDefault("level", "1"));
        row.put("sign", u == null ? "" : u.getOrDefault("sign", ""));
        row.put("rank_name", u == null ? "" : u.getOrDefault("rank_name", ""));
        return row;
    }

    /** The likes table's type for a post row's type ("1" post, "2" question). */
    static String likeType(String postType) {
        return "2".equals(postType) ? "problem" : "posts";
    }

    static int likes(String postType, String id) {
        return Store.rows("likes", "type", likeType(postType), "type_id", id).size();
    }

    private static Answer publish(Backend.Req r, String type, String title, String info, String reward) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("circles", "id", r.get("type"), "type", type) == null) return Answer.no("请选择圈子");
        if (title.isEmpty() || info.isEmpty()) return Answer.no("标题和内容不能为空");
        if (!reward.matches("\\d+")) return Answer.no("悬赏须为整数");
        Map<String, String> p = new LinkedHashMap<>();
        p.put("type", type);
        p.put("uid", r.get("uid"));
        p.put("circle_id", r.get("type"));
        p.put("post_title", title);
        p.put("post_info", info);
        p.put("city", r.get("city"));
        p.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        p.put("reward", reward);
        p.put("accept", "0");
        p.put("stick", "0");
        Store.insert("posts", p);
        return Answer.ok("发布成功");
    }

    /** The Circle tab top: its banners, recommended coaches and the circles. */
    private static Answer circleIndex() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("board", Store.rows("boards", "place", "circle"));
        d.put("coach", IndexApi.recommended());
        d.put("game", "");
        d.put("type", Store.table("circles"));
        return Answer.ok(d);
    }

    /** Posts with the like state of uid: types 1 and 2 (its later pages) = picked (most liked first), 3 and 4 = latest first; 5 a page. */
    private static Answer sift(Backend.Req r) {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> p : Store.rows("posts", "type", "1")) all.add(IndexApi.homePost(p, r.get("uid")));
        all.sort("1".equals(r.get("type")) || "2".equals(r.get("type"))
                ? Comparator.comparing((Map<String, String> p) -> Integer.parseInt(p.get("like"))).reversed()
                : Comparator.comparing((Map<String, String> p) -> p.getOrDefault("time", "")).reversed());
        int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
        List<Map<String, String>> rows = Store.page(all, page, PAGE_SIZE);
        return rows.isEmpty() ? Answer.no("没有更多了") : Answer.ok(rows);
    }

    /** The Local tab top for a city: its banners and the counts of ball rooms, games and activities there. */
    private static Answer local(Backend.Req r) {
        String city = r.get("city");
        int rooms = 0, activities = 0, games = 0;
        for (Map<String, String> game : Store.rows("games", "state", "1")) if (game.getOrDefault("game_address", "").contains(city)) games++;
        for (Map<String, String> room : Store.rows("rooms", "state", "1")) {
            if (!room.getOrDefault("room_address", "").contains(city)) continue;
            rooms++;
            activities += Store.rows("activities", "room_id", room.get("id"), "state", "1").size();
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("board", Store.rows("boards", "place", "local"));
        d.put("room_num", String.valueOf(rooms));
        d.put("game_num", String.valueOf(games));
        d.put("activity_num", String.valueOf(activities));
        return Answer.ok(d);
    }

    /** Official recommendations near a point: the approved activities (type 2) with their distance in km. */
    private static Answer localRecommend(Backend.Req r) {
        double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : Store.rows("activities", "state", "1")) {
            Map<String, String> room = Store.row("rooms", "id", a.get("room_id"));
            if (room == null) continue;
            Map<String, String> u = Store.user("id", a.get("uid"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("type", "2");
            row.put("id", a.get("id"));
            row.put("uid", a.get("uid"));
            row.put("cover", a.get("cover"));
            row.put("title", a.get("activity_name"));
            row.put("time", a.get("start"));
            row.put("city", room.get("room_address"));
            row.put("distance", IndexApi.km(lat, lng, Double.parseDouble(room.get("lat")), Double.parseDouble(room.get("lng"))));
            row.put("avatar", u.getOrDefault("avatar", ""));
            row.put("user_nicename", u.getOrDefault("user_nicename", ""));
            row.put("rank", u.getOrDefault("rank", "0"));
            row.put("sign", u.getOrDefault("signature", ""));
            row.put("rank_name", u.getOrDefault("rank_name", ""));
            out.add(row);
        }
        return Answer.ok(out);
    }

    /** Hot posts of a city (most liked first) with the like state of uid. */
    private static Answer hotPost(Backend.Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : Store.rows("posts", "type", "1", "city", r.get("city"))) out.add(IndexApi.homePost(p, r.get("uid")));
        out.sort(Comparator.comparing((Map<String, String> p) -> Integer.parseInt(p.get("like"))).reversed());
        return Answer.ok(out);
    }
}
