// Stand-in of the LoveBump backend for tests and the phone: the g=Index search endpoints (ball rooms with their distance from
// the caller, courses, posts), paged by the page parameter (5 rows a page; an empty page answers status 0).
// Tables: rooms (approved, state 1), courses, lessons, posts.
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
        int from = (page - 1) * PAGE;
        if (page < 1 || from >= found.size()) return Answer.no("没有更多了");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", String.valueOf(found.size()));
        d.put("list", found.subList(from, Math.min(found.size(), from + PAGE)));
        return Answer.ok(d);
    }

    /** Great-circle distance in km, one decimal. */
    private static String km(double lat1, double lng1, double lat2, double lng2) {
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
}
