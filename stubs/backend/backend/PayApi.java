// Stand-in of the LoveBump backend for tests and the phone: the g=Pay endpoints (wallet recharge and course orders for
// Alipay and WeChat Pay, shop and postage orders, created unpaid; paying from the wallet; withdrawals to the bound accounts).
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
            case "Apay/shopPay" -> shopOrder(r, "shop_pay", "alipay");
            case "Wxpay/createOrder" -> shopOrder(r, "shop_pay", "wxpay");
            case "Apay/PayPostage" -> shopOrder(r, "postage", "alipay");
            case "Wxpay/PayPostage" -> shopOrder(r, "postage", "wxpay");
            case "Wallet/wallet" -> walletPay(r);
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

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** Adds a wallet ledger row for the user. */
    private static void ledger(String uid, String type, String num) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("type", type);
        row.put("time", now());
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
        return Answer.ok(prepay(o));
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

    /** The WeChat Pay prepay fields of an order. */
    private static Map<String, String> prepay(Map<String, String> o) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("noncestr", sign(o).substring(0, 16));
        d.put("package", "Sign=WXPay");
        d.put("partnerid", "1900000109");
        d.put("prepayid", "wx" + o.get("id"));
        d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("sign", sign(d));
        return d;
    }

    /** An unpaid payment of a shop order (kind shop_pay) or of a points order's postage (kind postage), by order number. */
    private static Answer shopOrder(Backend.Req r, String kind, String pay) {
        BigDecimal price = amount(r.get("price"));
        if (Store.user("id", r.get("uid")) == null || price == null || r.get("order").trim().isEmpty()) return Answer.no("参数错误");
        Map<String, String> o = new LinkedHashMap<>();
        o.put("uid", r.get("uid"));
        o.put("kind", kind);
        o.put("order", r.get("order"));
        o.put("price", price.toPlainString());
        o.put("pay", pay);
        o.put("state", "0");
        Store.insert("orders", o);
        if (pay.equals("wxpay")) return Answer.ok(prepay(o));
        return Answer.ok("out_trade_no=" + o.get("id") + "&total_amount=" + o.get("price") + "&subject=爱撞商城订单&sign=" + sign(o));
    }

    /** Pays a subscription (type "4" = a course at its price, else a coach; type_id) from the wallet balance and records it. */
    private static Answer walletPay(Backend.Req r) {
        Map<String, String> u = Store.user("id", r.get("uid"));
        BigDecimal price = amount(r.get("price"));
        if (u == null || price == null || r.get("type_id").isEmpty() || "4".equals(r.get("type")) && !coursePrice(r, price)) return Answer.no("参数错误");
        BigDecimal money = money(u, "money");
        if (price.compareTo(money) > 0) return Answer.no("余额不足");
        u.put("money", money.subtract(price).toPlainString());
        ledger(u.get("id"), "订阅支付", "-" + price.toPlainString());
        Map<String, String> sub = new LinkedHashMap<>();
        sub.put("uid", u.get("id"));
        sub.put("type", "4".equals(r.get("type")) ? "lesson" : "coach");
        sub.put("type_id", r.get("type_id"));
        sub.put("last_time", java.time.LocalDate.now().plusYears(1).toString());
        sub.put("time", now());
        Store.insert("subscriptions", sub);
        return Answer.ok("支付成功");
    }
}
