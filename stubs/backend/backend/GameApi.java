// Stand-in of the LoveBump backend for tests and the phone: the g=Game endpoints (publish a game, pending review). Table: games.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class GameApi {
    private static final String[] FIELDS = {"title", "game_date", "game_time", "game_city", "game_address", "cover", "game_money",
            "content", "room_id", "sponsor", "type_name"};

    private GameApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/create_game" -> createGame(r);
            default -> null;
        };
    }

    private static Answer createGame(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        for (String f : new String[] {"title", "game_date", "game_time", "game_money", "game_address", "cover", "sponsor", "content"}) {
            if (r.get(f).trim().isEmpty()) return Answer.no("请完善赛事信息");
        }
        if (!r.get("room_id").isEmpty() && Store.row("rooms", "id", r.get("room_id")) == null) return Answer.no("球房不存在");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        for (String f : FIELDS) row.put(f, r.get(f));
        row.put("state", "0");
        Store.insert("games", row);
        return Answer.ok("发布成功");
    }
}
