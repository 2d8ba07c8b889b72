// Stand-in of the LoveBump backend for tests and the phone: the g=Pay endpoints (wallet recharge and course orders for
// Alipay and WeChat Pay, created unpaid; withdrawals to the bound Alipay or WeChat account, taken out of the user's balance).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

final class PayApi {
    private PayApi() {
    }

    static Answer handle(String ma, Backend.Req r) {
        return switch (ma) {
            case "Apay/wallet" -> apay(r);
            case "Wxpay/wallet" -> wxpay(r);
            case "Back/tradeAppPay" -> payBack(r, "alipay");
            case "Back/wxPay" -> payBack(r, "wx");
            default -> null;
        };
    }

    /** A positive amount with at most two decimals, or null. */
    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            return a.signum() > 0 && a.scale() <= 2 ? a.setScale(2, RoundingMode.UNNECESSARY) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal money(Map<String, String> u, String field) {
        String v = u.get(field);
        return v == null || v.isEmpty() ? BigDecimal.ZERO.setScale(2) : new BigDecimal(v).setScale(2, RoundingMode.UNNECESSARY);
    }

    /** Adds a wallet ledger row for the user. */
    private static void ledger(String uid, String type, String num) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("type", type);
        row.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        row.put("num", num);
        Store.insert("wallet", row);
    }

    /** A course order (type "4") names a course the user has not bought, at its price (its vip price for a member). */
    private static boolean coursePrice(Backend.Req r, BigDecimal price) {
        Map<String, String> c = Store.row("courses", "id", r.get("type_id"));
        if (c == null || Store.row("subscriptions", "uid", r.get("uid"), "type", "lesson", "type_id", c.get("id")) != null) return false;
        return price.compareTo(new BigDecimal(c.get(Store.row("vips", "uid", r.get("uid")) == null ? "price" : "vip_price"))) == 0;
    }

    /** A new unpaid order, or null when the user or the price is not valid. */
    private static Map<String, String> order(Backend.Req r, String pay) {
        BigDecimal price = amount(r.get("price"));
        if (Store.user("id", r.get("uid")) == null || price == null || r.get("type").isEmpty()) return null;
        boolean course = "4".equals(r.get("type"));
        if (course && !coursePrice(r, price)) return null;
        Map<String, String> o = new LinkedHashMap<>();
        o.put("uid", r.get("uid"));
        o.put("kind", course ? "course" : "wallet");
        o.put("type", r.get("type"));
        if (course) o.put("type_id", r.get("type_id"));
        o.put("price", price.toPlainString());
        o.put("pay", pay);
        o.put("state", "0");
        return Store.insert("orders", o);
    }

    private static Answer apay(Backend.Req r) {
        Map<String, String> o = order(r, "alipay");
        if (o == null) return Answer.no("参数错误");
        String subject = "course".equals(o.get("kind")) ? "爱撞课程购买" : "爱撞钱包充值";
        return Answer.ok("out_trade_no=" + o.get("id") + "&total_amount=" + o.get("price") + "&subject=" + subject + "&sign="
                + sign(o));
    }

    private static Answer wxpay(Backend.Req r) {
        Map<String, String> o = order(r, "wxpay");
        if (o == null) return Answer.no("参数错误");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("noncestr", sign(o).substring(0, 16));
        d.put("package", "Sign=WXPay");
        d.put("partnerid", "1900000109");
        d.put("prepayid", "wx" + o.get("id"));
        d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("sign", sign(d));
        return Answer.ok(d);
    }

    private static String sign(Map<String, String> fields) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Withdraws the amount to the account bound under that field: at most the withdrawable sum (gain). */
    private static Answer payBack(Backend.Req r, String field) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        if (u == null) return Answer.no("用户不存在");
        String account = u.get(field);
        if (account.isEmpty() || account.equals("0") || !account.equals(r.get("payee_account"))) return Answer.no("收款账户有误");
        BigDecimal a = amount(r.get("amount"));
        if (a == null) return Answer.no("提现金额有误");
        BigDecimal gain = money(u, "gain");
        if (a.compareTo(gain) > 0) return Answer.no("可提现金额不足");
        u.put("gain", gain.subtract(a).toPlainString());
        u.put("money", money(u, "money").subtract(a).toPlainString());
        ledger(u.get("id"), field.equals("wx") ? "提现到微信" : "提现到支付宝", "-" + a.toPlainString());
        return Answer.ok("提现成功");
    }
}
