// Stand-in of the LoveBump backend for tests and the phone: the g=Goods endpoints (the user's shop share info, an order and its
// goods, goods reviews, carriers, return requests). Tables: orders (kind "shop"), order_goods, comments (type "goods"),
// express, returns.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GoodsApi {
    private GoodsApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Goods/getUrl" -> getUrl(r);
            case "Goods/goodType" -> Answer.ok(Store.table("goods_types"));
            case "Goods/orderInfo" -> orderInfo(r);
            case "Goods/comment" -> comment(r);
            case "Goods/kuaidiList" -> kuaidiList();
            case "Goods/salesReturn" -> salesReturn(r);
            default -> null;
        };
    }

    private static Answer getUrl(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("请先登录");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("title", u.get("user_nicename") + "的店铺");
        d.put("content", "爱撞好物，球友优选");
        d.put("url", "http://www.web-host.example/loveZhuang/myShop.html?uid=" + u.get("id"));
        d.put("imgUrl", "http://www.web-host.example/" + u.get("avatar"));
        return Answer.ok(d);
    }

    /** A shop order by its number (order_no) or its id. */
    private static Map<String, String> order(String key) {
        Map<String, String> o = Store.row("orders", "kind", "shop", "order_no", key);
        return o != null ? o : Store.row("orders", "kind", "shop", "id", key);
    }

    private static Answer orderInfo(Backend.Req r) {
        Map<String, String> o = order(r.get("orders"));
        if (o == null) return Answer.no("订单不存在");
        List<Map<String, String>> shop = new ArrayList<>();
        for (Map<String, String> g : Store.rows("order_goods", "order_id", o.get("id"))) {
            Map<String, String> item = new LinkedHashMap<>();
            for (String f : new String[] {"id", "shop_name", "item_name", "price", "master_img"}) item.put(f, g.get(f));
            shop.add(item);
        }
        Map<String, String> order = new LinkedHashMap<>();
        for (String f : new String[] {"id", "order_no", "price", "freight", "state"}) order.put(f, o.get(f));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order", order);
        d.put("shop", shop);
        return Answer.ok(d);
    }

    /** Reviews of the goods of one order (a JSON array in arr); the order is then marked reviewed (state 4). */
    private static Answer comment(Backend.Req r) {
        List<Map<String, String>> arr;
        try {
            arr = new Gson().fromJson(r.get("arr"), new TypeToken<List<Map<String, String>>>() { }.getType());
        } catch (RuntimeException e) {
            return Answer.no("参数错误");
        }
        if (arr == null || arr.isEmpty()) return Answer.no("参数错误");
        Map<String, String> o = Store.row("orders", "kind", "shop", "id", arr.get(0).getOrDefault("order_id", ""));
        if (o == null || !o.get("uid").equals(arr.get(0).get("uid"))) return Answer.no("订单不存在");
        for (Map<String, String> c : arr) {
            if (c.getOrDefault("content", "").trim().isEmpty() || Store.row("order_goods", "order_id", o.get("id"), "id", c.get("shop_id")) == null) {
                return Answer.no("评价内容不完整");
            }
        }
        for (Map<String, String> c : arr) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("type", "goods");
            row.put("type_id", c.get("shop_id"));
            row.put("uid", c.get("uid"));
            row.put("order_id", o.get("id"));
            row.put("item_name", c.getOrDefault("item_name", ""));
            row.put("level", c.getOrDefault("level", ""));
            row.put("content", c.get("content"));
            row.put("img", c.getOrDefault("img", ""));
            Store.insert("comments", row);
        }
        o.put("state", "4");
        return Answer.ok("评价成功");
    }

    private static Answer kuaidiList() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> e : Store.table("express")) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("name", e.get("name"));
            item.put("pinyin", e.get("pinyin"));
            list.add(item);
        }
        return Answer.ok(list);
    }

    private static Answer salesReturn(Backend.Req r) {
        Map<String, String> o = order(r.get("order"));
        if (o == null) return Answer.no("订单不存在");
        for (String f : new String[] {"cause", "company", "waybill", "img", "pinyin"}) {
            if (r.get(f).trim().isEmpty()) return Answer.no("请完善退货信息");
        }
        if (Store.row("express", "pinyin", r.get("pinyin")) == null) return Answer.no("快递公司不存在");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("order_id", o.get("id"));
        for (String f : new String[] {"cause", "info", "company", "waybill", "img", "pinyin"}) row.put(f, r.get(f));
        row.put("state", "0");
        Store.insert("returns", row);
        o.put("state", "5");
        return Answer.ok("申请成功");
    }
}
