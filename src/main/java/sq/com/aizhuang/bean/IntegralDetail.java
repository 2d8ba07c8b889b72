/*
 * Read-only record of four strings. num is text, so sums require parsing first, and it is null
 * when never assigned.
 */
package sq.com.aizhuang.bean;

public class IntegralDetail {

    private String type;
    private String time;
    private String num;
    private String info;

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getNum() {
        return num;
    }

    public String getInfo() {
        return info;
    }
}
