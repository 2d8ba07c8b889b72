/*
 * Read-only holder of four strings: id, user_nicename, avatar and price. Price is text, so any
 * arithmetic needs parsing first.
 */
package sq.com.aizhuang.bean;

public class Extention {

    private String id;
    private String user_nicename;
    private String avatar;
    private String price;

    public String getId() {
        return id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPrice() {
        return price;
    }
}
