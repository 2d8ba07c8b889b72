// Stand-in of the LoveBump backend for tests and the phone: the g=Myinfo endpoints (payment password, withdrawal info, payout
// accounts, certification state, live-streaming certification request, player profile, my info, points, rooms, activities).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

final class MyinfoApi {
    private static final String[] PLAYER = {"height", "weight", "sustain", "ball_type", "preference", "style", "ball_video"};

    private MyinfoApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/setPayPass" -> setPayPass(r);
            case "Index/myCollect_num" -> myCollectNum(r);
            case "Index/myCollect" -> myCollect(r);
            case "Index/playerInfo" -> playerInfo(r);
            case "Index/edit_info" -> editInfo(r);
            case "Index/withdraw" -> withdraw(r);
            case "Index/bindAlipay" -> bindAlipay(r);
            case "Index/bindWx" -> bindWx(r);
            case "Index/personage" -> certificationState(r);
            case "Index/liveAttestation" -> liveAttestation(r);
            case "Index/myposts" -> myPosts(r);
            case "Index/myinfo" -> myinfo(r);
            case "Index/myintegral" -> myintegral(r);
            case "Index/myroom" -> mine(r, "rooms", "room_name", "room_cover");
            case "Index/myactivity" -> mine(r, "activities", "activity_name", "cover");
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

    private static Answer playerInfo(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        Map<String, String> p = Store.row("players", "uid", r.get("uid")), d = new LinkedHashMap<>();
        for (String f : PLAYER) d.put(f, p == null ? "" : p.getOrDefault(f, ""));
        return Answer.ok(d);
    }

    /** Saves whichever fields were sent: avatar and nickname in the user row, sign/sex/birthday in "profiles", player fields in "players". */
    private static Answer editInfo(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        boolean changed = false;
        for (String f : new String[] {"avatar", "user_nicename"}) {
            if (r.params().containsKey(f)) {
                if (r.get(f).trim().isEmpty()) return Answer.no("内容不能为空");
                u.put(f, r.get(f).trim());
                changed = true;
            }
        }
        for (String f : new String[] {"sign", "sex", "birthday"}) {
            if (r.params().containsKey(f)) {
                Map<String, String> pr = Store.row("profiles", "uid", u.get("id"));
                if (pr == null) pr = Store.insert("profiles", new LinkedHashMap<>(Map.of("uid", u.get("id"))));
                pr.put(f.equals("sign") ? "signature" : f, r.get(f).trim());
                changed = true;
            }
        }
        for (String f : PLAYER) {
            if (r.params().containsKey(f)) {
                Map<String, String> p = Store.row("players", "uid", r.get("uid"));
                if (p == null) p = Store.insert("players", new LinkedHashMap<>(Map.of("uid", r.get("uid"))));
                p.put(f, r.get(f).trim());
                changed = true;
            }
        }
        return changed ? Answer.ok("修改成功") : Answer.no("没有要修改的资料");
    }

    private static String account(Map<String, String> u, String field) {
        return u.get(field).isEmpty() ? "0" : u.get(field);
    }

    /** Balance, withdrawable sum and payout accounts ("0" = not bound). */
    private static Answer withdraw(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("allMoney", u.get("money"));
        d.put("gain", u.get("gain"));
        d.put("alipay", account(u, "alipay"));
        d.put("alipay_name", u.get("alipay_name"));
        d.put("wx", account(u, "wx"));
        return new Answer("1", d);
    }

    private static Answer bindAlipay(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        String alipay = r.get("alipay").trim(), name = r.get("alipay_name").trim();
        if (alipay.isEmpty() || alipay.equals("0") || name.isEmpty()) return Answer.no("请填写支付宝账号和姓名");
        u.put("alipay", alipay);
        u.put("alipay_name", name);
        return Answer.ok("绑定成功");
    }

    private static Answer bindWx(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        String wx = r.get("wx").trim();
        if (wx.isEmpty() || wx.equals("0")) return Answer.no("请填写微信号");
        u.put("wx", wx);
        return Answer.ok("绑定成功");
    }

    /** Big-V / coach certification: "1" while the user may apply, else why not (pending or approved). */
    static Answer certificationState(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        for (Map<String, String> c : Store.rows("certifications", "uid", r.get("uid"))) {
            if ("live".equals(c.get("type"))) continue;
            if ("0".equals(c.get("state"))) return Answer.no("您的认证申请正在审核中，请耐心等待");
            if ("1".equals(c.get("state"))) return Answer.no("您已通过认证");
        }
        return Answer.ok("可以申请认证");
    }

    private static Answer liveAttestation(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", r.get("uid"));
        row.put("type", "live");
        for (String f : new String[] {"name", "mobile", "card_code", "card_z", "card_f"}) {
            if (r.get(f).trim().isEmpty()) return Answer.no("请将信息填写完整");
            row.put(f, r.get(f));
        }
        row.put("state", "0");
        Store.insert("certifications", row);
        return Answer.ok("认证申请已提交");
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

    /** The profile shown on the my-data screen: user row plus the profiles table (signature, sex, birthday). */
    private static Answer myinfo(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        Map<String, String> p = Store.row("profiles", "uid", u.get("id"));
        Map<String, String> d = new LinkedHashMap<>();
        d.put("user_nicename", u.get("user_nicename"));
        d.put("avatar", u.get("avatar"));
        d.put("signature", p == null ? "" : p.getOrDefault("signature", ""));
        d.put("sex", p == null ? "0" : p.getOrDefault("sex", "0"));
        d.put("birthday", p == null || p.getOrDefault("birthday", "").isEmpty() ? "0" : p.get("birthday"));
        d.put("player", Store.row("players", "uid", u.get("id")) == null ? "0" : "1");
        return Answer.ok(d);
    }

    /** The points balance (sum of the ledger) and the ledger, newest first. */
    private static Answer myintegral(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("用户不存在");
        List<Map<String, String>> detail = new ArrayList<>();
        for (Map<String, String> row : Store.rows("integral", "uid", r.get("uid"))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("type", row.get("type"));
            item.put("time", row.get("time"));
            item.put("num", row.get("num"));
            detail.add(0, item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("integral", IntegralApi.points(r.get("uid")));
        d.put("detail", detail);
        return Answer.ok(d);
    }

    /** The rooms or activities the user submitted, with their review state; status 2 when there are none. */
    private static Answer mine(Backend.Req r, String table, String name, String cover) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> row : Store.rows(table, "uid", r.get("uid"))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", row.get("id"));
            item.put(name, row.get(name));
            item.put(cover, row.get(cover));
            item.put("state", row.get("state"));
            item.put("error_info", row.getOrDefault("error_info", ""));
            list.add(item);
        }
        return list.isEmpty() ? new Answer("2", "暂无数据") : Answer.ok(list);
    }

    /** The collect types each list type of the collections screen holds: the posts tab lists posts and questions, the video tab
     *  courses and the three kinds of videos (the type is the item's mold). */
    private static final Map<String, List<String>> KINDS = Map.of("posts", List.of("posts", "problem"),
            "lesson", List.of("lesson", "program_video", "teach", "game_video"));

    /** The user's collected items listed under a list type, in the shape of that tab's bean; items whose row is gone are left out. */
    private static List<Map<String, String>> collected(String uid, String type) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : Store.rows("collects", "uid", uid)) {
            if (!KINDS.getOrDefault(type, List.of(type)).contains(c.get("type"))) continue;
            Map<String, String> item = collectedItem(c.get("type"), c.get("type_id"), uid);
            if (item != null) out.add(item);
        }
        return out;
    }

    private static Map<String, String> collectedItem(String type, String id, String uid) {
        return switch (type) {
            case "posts", "problem" -> {
                Map<String, String> p = Store.row("posts", "id", id);
                if (p == null) yield null;
                Map<String, String> row = IndexApi.homePost(p, uid);
                Map<String, String> author = Store.user("id", p.get("uid"));
                row.put("level", author == null ? "" : author.get("level"));
                yield row;
            }
            case "room" -> pick(Store.row("rooms", "id", id), "id", "room_name", "info", "room_cover");
            case "game" -> pick(Store.row("games", "id", id), "id", "title", "content", "game_date", "cover");
            case "lesson" -> {
                Map<String, String> c = pick(Store.row("courses", "id", id), "id", "class_name", "class_info", "time", "class_cover");
                if (c != null) c.put("mold", "lesson");
                yield c;
            }
            case "program_video", "teach", "game_video" -> {
                Map<String, String> v = Store.row("videos", "id", id);
                if (v == null) yield null;
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", v.get("id"));
                row.put("class_name", v.get("title"));
                row.put("class_info", "");
                row.put("time", v.get("time"));
                row.put("class_cover", v.get("cover"));
                row.put("mold", type);
                yield row;
            }
            case "coach" -> pick(Store.user("id", id), "id", "user_nicename", "signature", "rank_name", "avatar");
            case "shop" -> pick(Store.row("shops", "id", id), "id", "shop_name", "shop_price", "master_img");
            default -> null;
        };
    }

    private static Map<String, String> pick(Map<String, String> row, String... fields) {
        if (row == null) return null;
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, row.getOrDefault(f, ""));
        return out;
    }

    /** Counts of the user's collects per tab; the app shows "problem" on its coach tab, so that key counts collected coaches. */
    private static Answer myCollectNum(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        Map<String, String> d = new LinkedHashMap<>();
        for (String type : new String[]{"posts", "room", "game", "lesson", "coach", "shop"}) {
            d.put(type.equals("coach") ? "problem" : type, String.valueOf(collected(r.get("uid"), type).size()));
        }
        return Answer.ok(d);
    }

    /** The user's collected items of a list type (posts | room | game | lesson | coach | shop). */
    private static Answer myCollect(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        return Answer.ok(collected(r.get("uid"), r.get("type")));
    }
}
