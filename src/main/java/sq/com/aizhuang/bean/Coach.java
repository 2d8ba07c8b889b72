/*
 * A read-only holder for a coach profile: id, nickname, signature, sign, rank name, avatar, last
 * time and state. Every field is a string with a getter only, and signature and sign are held as
 * separate values.
 */
package sq.com.aizhuang.bean;

public class Coach {

    private String id;
    private String user_nicename;
    private String signature;
    private String sign;
    private String rank_name;
    private String avatar;
    private String last_time;
    private String state;

    public String getId() {
        return id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getSignature() {
        return signature;
    }

    public String getSign() {
        return sign;
    }

    public String getRank_name() {
        return rank_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getState() {
        return state;
    }
}
