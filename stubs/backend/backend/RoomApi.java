// Stand-in of the LoveBump backend for tests and the phone: the g=Room endpoints (location-correction report of a ball room).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class RoomApi {
    private static final String[] FIELDS = {"room_id", "city", "uid", "lat", "lng", "address"};

    private RoomApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Room/error_city" -> errorCity(r);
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
}
