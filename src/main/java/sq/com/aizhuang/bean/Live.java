/*
 * Read-only record for one live stream listing. userCount is text, and pullurl is returned exactly
 * as stored, with no parsing or checking.
 */
package sq.com.aizhuang.bean;

public class Live {

    private String time;
    private String user_nicename;
    private String level;
    private String live_name;
    private String userCount;
    private String avatar;
    private String live_cover;
    /**
     * room_number is a string, so leading zeros or non-digit characters survive unchanged.
     */
    private String room_number;
    private String pullurl;

    public String getTime() {
        return time;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getLevel() {
        return level;
    }

    public String getLive_name() {
        return live_name;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLive_cover() {
        return live_cover;
    }

    public String getRoom_number() {
        return room_number;
    }

    public String getPullurl() {
        return pullurl;
    }
}
