// Stand-in of the LoveBump backend for tests and the phone: the g=Lesson endpoints (a course with its lessons and the
// user's buy/like/collect state, its comments and replies, the viewing history). Tables: courses, lessons,
// lesson_comments, subscriptions (bought courses and coach subscriptions), likes, collects, look_history; the user's
// bought courses and coach subscriptions.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LessonApi {
    private LessonApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/lesson_info" -> lessonInfo(r);
            case "Index/comment_info" -> commentInfo(r);
            case "Index/lesson_comment" -> lessonComment(r);
            case "Index/look_history" -> lookHistory(r);
            case "Index/history_list" -> historyList(r);
            case "Index/school" -> school(r);
            case "Index/course" -> courses(r, true);
            case "Index/charge" -> courses(r, false);
            case "Index/delete_history" -> deleteHistory(r);
            case "Index/MyBuyLeson" -> myBuyLesson(r);
            case "Index/MyBuyCoach" -> myBuyCoach(r);
            default -> null;
        };
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String count(String table, String... fieldValues) {
        return String.valueOf(Store.rows(table, fieldValues).size());
    }

    /** A course's length in seconds: the sum of its lessons' times (mm:ss), or its own duration when it has no lessons. */
    static String duration(Map<String, String> course) {
        List<Map<String, String>> lessons = Store.rows("lessons", "course_id", course.get("id"));
        if (lessons.isEmpty()) return course.getOrDefault("duration", "0");
        int seconds = 0;
        for (Map<String, String> l : lessons) {
            String[] ms = l.get("time").split(":");
            seconds += Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
        }
        return String.valueOf(seconds);
    }

    /** Whether the user has bought the course (an order paid for it). */
    private static boolean bought(String uid, String courseId) {
        return Store.row("subscriptions", "uid", uid, "type", "lesson", "type_id", courseId) != null;
    }

    private static Answer lessonInfo(Backend.Req r) {
        Map<String, String> c = Store.row("courses", "id", r.get("id"));
        if (c == null) return Answer.no("课程不存在");
        String uid = r.get("uid"), id = c.get("id");
        Map<String, String> teacher = Store.user("id", c.get("uid"));
        Map<String, String> user = Store.user("id", uid);
        Map<String, String> info = new LinkedHashMap<>();
        for (String f : new String[] {"price", "vip_price", "class_info", "rank_name", "sign", "video", "class_cover", "class_name"}) {
            info.put(f, c.get(f));
        }
        info.put("user_nicename", teacher.get("user_nicename"));
        info.put("avatar", teacher.get("avatar"));
        info.put("buy_num", count("subscriptions", "type", "lesson", "type_id", id));
        info.put("buy", flag(bought(uid, id)));
        info.put("me", flag(uid.equals(c.get("uid"))));
        info.put("collect", flag(Store.row("collects", "uid", uid, "type", "lesson", "type_id", id) != null));
        info.put("like", flag(Store.row("likes", "uid", uid, "type", "lesson", "type_id", id) != null));
        info.put("vip", flag(Store.row("vips", "uid", uid) != null));
        List<Map<String, String>> lessons = new ArrayList<>();
        for (Map<String, String> l : Store.rows("lessons", "course_id", id)) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String f : new String[] {"name", "class_video", "class_cover", "videoid", "time"}) row.put(f, l.get(f));
            lessons.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("comment_num", count("lesson_comments", "lesson_id", id));
        data.put("like_num", count("likes", "type", "lesson", "type_id", id));
        data.put("collect_num", count("collects", "type", "lesson", "type_id", id));
        data.put("tel", user == null ? "" : user.get("user_login"));
        data.put("info", info);
        data.put("lesson", lessons);
        return Answer.ok(data);
    }

    /** The course's comments, newest first, each with its replies in "back". */
    private static Answer commentInfo(Backend.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> c : Store.rows("lesson_comments", "lesson_id", r.get("lesson_id"), "parentid", "")) {
            Map<String, Object> row = new LinkedHashMap<>(author(c));
            row.put("id", c.get("id"));
            row.put("uid", c.get("uid"));
            row.put("time", c.get("time"));
            row.put("city", c.get("city"));
            row.put("like_num", count("likes", "type", "lesson_comment", "type_id", c.get("id")));
            row.put("like", flag(Store.row("likes", "uid", r.get("uid"), "type", "lesson_comment", "type_id", c.get("id")) != null));
            List<Map<String, String>> back = new ArrayList<>();
            for (Map<String, String> reply : Store.rows("lesson_comments", "parentid", c.get("id"))) back.add(author(reply));
            row.put("back", back);
            out.add(0, row);
        }
        return Answer.ok(out);
    }

    /** The writer's name, avatar, level and rank, and the text of a comment. */
    private static Map<String, String> author(Map<String, String> comment) {
        Map<String, String> u = Store.user("id", comment.get("uid"));
        Map<String, String> a = new LinkedHashMap<>();
        a.put("user_nicename", u.get("user_nicename"));
        a.put("avatar", u.get("avatar"));
        a.put("level", u.getOrDefault("level", "1"));
        a.put("rank", u.getOrDefault("rank", "0"));
        a.put("content", comment.get("content"));
        return a;
    }

    private static Answer lessonComment(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("courses", "id", r.get("lesson_id")) == null) return Answer.no("课程不存在");
        if (r.get("content").trim().isEmpty()) return Answer.no("请输入内容");
        String parent = r.get("parentid");
        if (!parent.isEmpty() && Store.row("lesson_comments", "id", parent, "lesson_id", r.get("lesson_id")) == null) {
            return Answer.no("评论不存在");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("lesson_id", r.get("lesson_id"));
        row.put("uid", r.get("uid"));
        row.put("parentid", parent);
        row.put("content", r.get("content").trim());
        row.put("city", r.get("city"));
        row.put("time", now());
        Store.insert("lesson_comments", row);
        return Answer.ok("评论成功");
    }

    /** Keeps what the user watched last: one row per watched item, its time renewed. */
    private static Answer lookHistory(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        Map<String, String> row = Store.row("look_history", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("lesson_id"));
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("uid", r.get("uid"));
            row.put("type", r.get("type"));
            row.put("type_id", r.get("lesson_id"));
            Store.insert("look_history", row);
        }
        row.put("time", now());
        return Answer.ok("");
    }

    private static Answer myBuyLesson(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> sub : Store.rows("subscriptions", "uid", r.get("uid"), "type", "lesson")) {
            Map<String, String> c = Store.row("courses", "id", sub.get("type_id"));
            if (c == null) continue;
            int lessons = Store.rows("lessons", "course_id", c.get("id")).size();
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", c.get("id"));
            item.put("class_name", c.get("class_name"));
            item.put("time", sub.getOrDefault("time", ""));
            item.put("class_cover", c.get("class_cover"));
            item.put("type", lessons > 0 ? "2" : "1");
            item.put("class_num", String.valueOf(lessons));
            item.put("class_info", c.get("class_info"));
            list.add(item);
        }
        return Answer.ok(list);
    }

    /** The coaches the user subscribed to; state "1" while the subscription runs (last_time not past). */
    private static Answer myBuyCoach(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        List<Map<String, String>> list = new ArrayList<>();
        String today = java.time.LocalDate.now().toString();
        for (Map<String, String> sub : Store.rows("subscriptions", "uid", r.get("uid"), "type", "coach")) {
            Map<String, String> coach = Store.user("id", sub.get("type_id"));
            if (coach == null) continue;
            Map<String, String> course = Store.row("courses", "uid", coach.get("id"));
            Map<String, String> cert = Store.row("certifications", "uid", coach.get("id"));
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", coach.get("id"));
            item.put("user_nicename", coach.get("user_nicename"));
            item.put("sign", course != null ? course.get("sign") : cert != null ? cert.get("sign") : "");
            item.put("rank_name", course != null ? course.get("rank_name") : "");
            item.put("last_time", sub.getOrDefault("last_time", ""));
            item.put("state", sub.getOrDefault("last_time", "").compareTo(today) >= 0 ? "1" : "0");
            item.put("avatar", coach.get("avatar"));
            list.add(item);
        }
        return Answer.ok(list);
    }

    /** The user's viewing history, latest first, 5 a page: courses by their name, videos by their title. */
    private static Answer historyList(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> h : Store.rows("look_history", "uid", r.get("uid"))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", h.get("type_id"));
            item.put("type", h.get("type"));
            item.put("time", h.get("time"));
            Map<String, String> c = "lesson".equals(h.get("type")) ? Store.row("courses", "id", h.get("type_id"))
                    : Store.row("videos", "id", h.get("type_id"));
            item.put("class_name", c == null ? "" : c.getOrDefault("class_name", c.get("title")));
            item.put("cover", c == null ? "" : c.getOrDefault("class_cover", c.get("cover")));
            all.add(item);
        }
        all.sort((a, b) -> b.get("time").compareTo(a.get("time")));
        int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
        List<Map<String, String>> rows = Store.page(all, page, 5);
        return rows.isEmpty() ? Answer.no("没有更多了") : Answer.ok(rows);
    }

    private static Answer deleteHistory(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        Store.table("look_history").removeAll(Store.rows("look_history", "uid", r.get("uid")));
        return Answer.ok("已清空");
    }

    /** "1" for a paid course, "2" for a free one. */
    private static String courseType(Map<String, String> c) {
        return new java.math.BigDecimal(c.get("price")).signum() > 0 ? "1" : "2";
    }

    /** One page (10 rows) of a list, or null past its end (answered with status 2, which the lists read as no more). */
    private static <T> List<T> page(Backend.Req r, List<T> all) {
        int page = Integer.parseInt(r.get("page"));
        List<T> rows = Store.page(all, page, 10);
        return page > 1 && rows.isEmpty() ? null : rows;
    }

    /** E-college top: its banners and a page of the coaches with their courses and whether uid subscribes to them. */
    private static Answer school(Backend.Req r) {
        List<Map<String, Object>> coaches = new ArrayList<>();
        List<String> done = new ArrayList<>();
        for (Map<String, String> c : Store.table("courses")) {
            if (done.contains(c.get("uid"))) continue;
            done.add(c.get("uid"));
            Map<String, String> u = Store.user("id", c.get("uid"));
            Map<String, Object> coach = new LinkedHashMap<>();
            coach.put("id", u.get("id"));
            coach.put("avatar", u.get("avatar"));
            coach.put("user_nicename", u.get("user_nicename"));
            coach.put("referral", "<p>" + u.getOrDefault("signature", "") + "</p>");
            coach.put("rank", u.get("rank"));
            coach.put("sign", c.get("sign"));
            coach.put("rank_name", c.get("rank_name"));
            coach.put("take", flag(Store.row("subscriptions", "uid", r.get("uid"), "type", "coach", "type_id", u.get("id")) != null));
            List<Map<String, String>> lessons = new ArrayList<>();
            for (Map<String, String> l : Store.rows("courses", "uid", u.get("id"))) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", l.get("id"));
                item.put("type", courseType(l));
                item.put("class_name", l.get("class_name"));
                item.put("class_cover", l.get("class_cover"));
                item.put("time", String.valueOf(Store.rows("lessons", "course_id", l.get("id")).size()));
                lessons.add(item);
            }
            coach.put("lesson", lessons);
            coaches.add(coach);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("board", Store.rows("boards", "place", "school"));
        d.put("user", page(r, coaches));
        return d.get("user") == null ? new Answer("2", "没有更多了") : Answer.ok(d);
    }

    /** One page of the paid (elite) or the free courses. */
    private static Answer courses(Backend.Req r, boolean paid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : Store.table("courses")) {
            if (paid != "1".equals(courseType(c))) continue;
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", c.get("id"));
            item.put("type", courseType(c));
            item.put("duration", duration(c));
            item.put("class_name", c.get("class_name"));
            item.put("class_info", c.get("class_info"));
            item.put("class_num", String.valueOf(Store.rows("lessons", "course_id", c.get("id")).size()));
            item.put("look_num", String.valueOf(Store.rows("look_history", "type", "lesson", "type_id", c.get("id")).size()));
            item.put("price", c.get("price"));
            item.put("class_cover", c.get("class_cover"));
            out.add(item);
        }
        return page(r, out) == null ? new Answer("2", "没有更多了") : Answer.ok(page(r, out));
    }
}
