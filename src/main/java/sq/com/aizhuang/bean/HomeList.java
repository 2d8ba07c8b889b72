/*
 * Flat string record for one list item. No constructor is declared, so the implicit no-argument
 * constructor leaves every field null until it is assigned. like and user_like are the only fields
 * with setters; all other fields are read-only here.
 */
package sq.com.aizhuang.bean;

public class HomeList {

    private String id;
    private String uid;
    /**
     * like and user_like are separate fields. A setter on one does not touch the other, so both
     * must be updated together if they are to stay in step.
     */
    private String like;
    private String user_like;
    private String user_nicename;
    private String rank;
    private String level;
    private String sign;
    private String rank_name;
    private String post_title;
    private String time;
    private String city;
    private String comment;
    private String post_info;
    private String avatar;
    /**
     * type is a plain string; nothing here restricts it to a fixed set of values.
     */
    private String type;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getUser_like() {
        return user_like;
    }

    public void setUser_like(String user_like) {
        this.user_like = user_like;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getRank() {
        return rank;
    }

    public String getLevel() {
        return level;
    }

    public String getSign() {
        return sign;
    }

    public String getRank_name() {
        return rank_name;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getComment() {
        return comment;
    }

    public String getPost_info() {
        return post_info;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }
}
