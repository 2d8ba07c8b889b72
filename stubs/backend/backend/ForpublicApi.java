// Stand-in of the LoveBump backend for tests and the phone: the g=Forpublic endpoints (user agreement, service phone,
// promotion page, wallet ledger, points rules, sign-in dates, likes and collects of any item by type and id).
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

final class ForpublicApi {
    private ForpublicApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Index/protocol" -> Answer.ok(Store.protocol);
            case "Index/tel" -> Answer.ok(Store.tel);
            case "Index/like_comment" -> like(r);
            case "Index/collect" -> collect(r);
            case "Index/delete" -> uncollect(r);
            case "Index/popul" -> popul(r);
            case "Index/walletDetails" -> walletDetails(r);
            case "Index/integral" -> integral();
            case "Index/dateList" -> dateList(r);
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

    /** Likes an item (type_id of a type); status "2" when the user liked it already. */
    private static Answer like(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("likes", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("type_id")) != null) {
            return new Answer("2", "已经点过赞");
        }
        Store.insert("likes", mark(r.get("uid"), r.get("type"), r.get("type_id")));
        return Answer.ok("点赞成功");
    }

    private static Answer collect(Backend.Req r) {
        if (Store.user("id", r.get("uid")) == null) return Answer.no("请先登录");
        if (Store.row("collects", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("id")) != null) return Answer.no("已经收藏过了");
        Store.insert("collects", mark(r.get("uid"), r.get("type"), r.get("id")));
        return Answer.ok("收藏成功");
    }

    private static Answer uncollect(Backend.Req r) {
        Map<String, String> row = Store.row("collects", "uid", r.get("uid"), "type", r.get("type"), "type_id", r.get("id"));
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
}
