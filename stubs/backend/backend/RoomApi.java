// Stand-in of the LoveBump backend for tests and the phone: the g=Room endpoints (location-correction report of a ball room;
// the user's rooms, adding or claiming a room and publishing an activity, both pending review; room photos and reviews).
// Tables: rooms, activities, comments (type "room").
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoomApi {
    private static final String[] FIELDS = {"room_id", "city", "uid", "lat", "lng", "address"};

    private RoomApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Room/error_city" -> errorCity(r);
            case "Room/myRoom" -> myRoom(r);
            case "Room/send_img" -> sendImg(r);
            case "Room/comment" -> comment(r);
            case "Index/add_room" -> addRoom(r, "add");
            case "Room/claim_room" -> addRoom(r, "claim");
            case "Activity/add_activity" -> addActivity(r);
            default -> null;
        };
    }

    private static Answer errorCity(Backend.Req r) {
        for (String f : new String[] {"room_id", "uid", "lat", "lng"}) if (r.get(f).trim().isEmpty()) return Answer.no("参数错误");
        try {
            Double.parseDouble(r.get("lat"));
            Double.parseDouble(r.get("lng"));
        } catch (NumberFormatException e) {
            return Answer.no("经纬度格式不正确");
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (String f : FIELDS) row.put(f, r.get(f));
        Store.reports.add(row);
        return Answer.ok("提交成功");
    }

    /** The user's approved rooms, to hold an activity in. */
    private static Answer myRoom(Backend.Req r) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> room : Store.rows("rooms", "uid", r.get("uid"), "state", "1")) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", room.get("id"));
            item.put("room_name", room.get("room_name"));
            list.add(item);
        }
        return list.isEmpty() ? Answer.no("没有球房") : Answer.ok(list);
    }

    private static Answer sendImg(Backend.Req r) {
        Map<String, String> room = Store.row("rooms", "id", r.get("room_id"));
        if (room == null) return Answer.no("球房不存在");
        if (r.get("img").trim().isEmpty()) return Answer.no("没有图片");
        String imgs = room.getOrDefault("imgs", "");
        room.put("imgs", imgs.isEmpty() ? r.get("img") : imgs + "," + r.get("img"));
        return Answer.ok("上传成功");
    }

    private static Answer comment(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("rooms", "id", r.get("room_id")) == null) return Answer.no("球房不存在");
        if (!r.get("level").matches("[1-5]") || r.get("content").trim().isEmpty()) return Answer.no("请完善评价信息");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("type", "room");
        row.put("type_id", r.get("room_id"));
        row.put("uid", r.get("uid"));
        row.put("level", r.get("level"));
        row.put("content", r.get("content").trim());
        Store.insert("comments", row);
        return Answer.ok("评价成功");
    }

    /** The first path of a comma list ("p1,p2,"). */
    private static String first(String paths) {
        for (String p : paths.split(",")) if (!p.trim().isEmpty()) return p.trim();
        return "";
    }

    /** A new room (or a claim of one) under review; rank 0 (owner) needs the ID card and at least one licence photo. */
    private static Answer addRoom(Backend.Req r, String kind) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        for (String f : new String[] {"name", "num", "money", "city", "address", "cover", "info", "area", "tel"}) {
            if (r.get(f).trim().isEmpty()) return Answer.no("请完善球房资料");
        }
        if ("0".equals(r.get("rank")) && (r.get("card").isEmpty() || r.get("card_z").isEmpty() || r.get("card_f").isEmpty()
                || (r.get("permit").isEmpty() && r.get("report").isEmpty() && r.get("bar").isEmpty()))) {
            return Answer.no("请完善证件资料");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("kind", kind);
        row.put("room_name", r.get("name"));
        row.put("room_cover", first(r.get("cover")));
        row.put("imgs", r.get("cover"));
        row.put("room_address", r.get("city") + r.get("address"));
        row.put("room_money", r.get("money"));
        row.put("info", r.get("info"));
        for (String f : new String[] {"num", "area", "rank", "tel", "card", "card_z", "card_f", "permit", "report", "bar"}) {
            row.put(f, r.get(f));
        }
        row.put("like", "0");
        row.put("alliance", "0");
        row.put("lat", "30.335641");
        row.put("lng", "120.111225");
        row.put("state", "0");
        row.put("error_info", "");
        Store.insert("rooms", row);
        return Answer.ok("提交成功");
    }

    private static Answer addActivity(Backend.Req r) {
        Map<String, String> room = Store.row("rooms", "id", r.get("room_id"), "uid", r.get("uid"), "state", "1");
        if (room == null) return Answer.no("球房不存在");
        for (String f : new String[] {"name", "start", "last", "cover", "info"}) {
            if (r.get(f).trim().isEmpty()) return Answer.no("请完善活动信息");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("room_id", room.get("id"));
        row.put("activity_name", r.get("name"));
        row.put("start", r.get("start"));
        row.put("last", r.get("last"));
        row.put("cover", first(r.get("cover")));
        row.put("imgs", r.get("cover"));
        row.put("info", r.get("info"));
        row.put("state", "0");
        row.put("error_info", "");
        Store.insert("activities", row);
        return Answer.ok("发布成功");
    }
}
