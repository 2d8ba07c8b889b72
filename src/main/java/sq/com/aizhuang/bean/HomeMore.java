/*
 * Flat string record for one item in a mixed list. It holds fields for several content kinds in
 * one type: games, activities, reward and problem pairs, and classes. Only user_like and like_num
 * have setters; everything else is read-only once filled. Any field that is never assigned stays
 * null, because the implicit constructor sets nothing. type is a free string, and nothing here
 * checks it against the fields that are actually present.
 */
package sq.com.aizhuang.bean;

public class HomeMore {

    private String type;
    private String id;
    private String uid;
    private String avatar;
    private String user_nicename;
    private String rank;
    private String level;
    private String sign;
    private String rank_name;
    private String user_like;
    /**
     * like_num and comment_num are counts held as text. comment is a separate field, and no code
     * here keeps these fields consistent with each other.
     */
    private String like_num;
    private String comment_num;
    private String comment;
    private String time;
    private String city;
    private String title;
    private String game_money;
    private String game_address;
    private String cover;
    private String activity_name;
    private String address;
    private String info;
    /**
     * reward is text, so comparing or summing amounts needs parsing first.
     */
    private String reward;
    private String problem;
    private String content;
    private String duration;
    private String class_name;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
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

    public String getUser_like() {
        return user_like;
    }

    /**
     * Changing user_like does not adjust like_num. A caller flipping the like state must update
     * both, for example moving like_num from "5" to "6".
     */
    public void setUser_like(String user_like) {
        this.user_like = user_like;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getComment() {
        return comment;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getTitle() {
        return title;
    }

    public String getGame_money() {
        return game_money;
    }

    public String getGame_address() {
        return game_address;
    }

    public String getCover() {
        return cover;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getAddress() {
        return address;
    }

    public String getInfo() {
        return info;
    }

    public String getReward() {
        return reward;
    }

    public String getProblem() {
        return problem;
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getClass_name() {
        return class_name;
    }
}
