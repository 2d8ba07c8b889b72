/*
 * A read-only holder for a coupon's money, max, expiration time and state, all strings, so amounts
 * must be parsed before any arithmetic.
 */
package sq.com.aizhuang.bean;

public class Coupon {

    private String money;
    private String max;
    private String expiration_time;
    private String state;

    public String getMoney() {
        return money;
    }

    public String getMax() {
        return max;
    }

    public String getExpiration_time() {
        return expiration_time;
    }

    public String getState() {
        return state;
    }
}
