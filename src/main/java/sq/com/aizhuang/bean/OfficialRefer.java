/*
 * Flat read-only record that mixes content fields (type, cover, title, time, city, distance) with
 * author display fields. distance is text, so sorting by it needs parsing; comparing the strings
 * directly would put "10" before "9".
 */
package sq.com.aizhuang.bean;

public class OfficialRefer {

    /**
     * type is unchecked text; nothing here ties it to which fields are set.
     */
    private String type;
    private String id;
    private String uid;
    private String cover;
    private String avatar;
    private String title;
    private String time;
    private String city;
    private String distance;
    private String user_nicename;
    private String rank;
    private String sign;
    private String rank_name;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getCover() {
        return cover;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getDistance() {
        return distance;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getRank() {
        return rank;
    }

    public String getSign() {
        return sign;
    }

    public String getRank_name() {
        return rank_name;
    }
}
