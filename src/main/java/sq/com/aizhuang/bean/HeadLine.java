/*
 * Carries one feed item as plain string fields, with no constructor and no logic. Fields for
 * posts, activities, rooms, games and classes sit side by side in one flat type. The implicit
 * constructor sets nothing, so any field that is never assigned stays null. Every field is a
 * string, including the counts, so callers parse a count before doing arithmetic and format it
 * back before storing it.
 */
package sq.com.aizhuang.bean;

public class HeadLine {

    private String tables;
    private String id;
    private String post_id;
    private String uid;
    private String avatar;
    private String user_nicename;
    private String rank;
    private String level;
    private String sign;
    private String rank_name;
    private String user_like;
    /**
     * likeNum and like_num are two separate fields, and so are commentNum and comment_num.
     * Updating one through its setter leaves the other unchanged, so code that reads a count must
     * use the same spelling it writes.
     */
    private String likeNum;
    private String commentNum;
    private String like_num;
    private String comment_num;
    private String time;
    private String city;
    private String post_title;
    private String post_info;
    private String activity_name;
    private String room_address;
    private String cover;
    private String title;
    private String game_money;
    private String game_address;
    private String duration;
    private String class_name;
    private String class_cover;

    public String getTables() {
        return tables;
    }

    public String getId() {
        return id;
    }

    public String getPost_id() {
        return post_id;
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
     * user_like, likeNum and like_num are the only fields with setters, so they are the only
     * values that can change after the object is filled.
     */
    public void setUser_like(String user_like) {
        this.user_like = user_like;
    }

    public String getLikeNum() {
        return likeNum;
    }

    /**
     * Stores the text as given, with no check that it is numeric. For example, raising "12" by one
     * means Integer.parseInt, adding one, then setLikeNum("13").
     */
    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getCommentNum() {
        return commentNum;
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

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getPost_info() {
        return post_info;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getCover() {
        return cover;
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

    public String getDuration() {
        return duration;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_cover() {
        return class_cover;
    }
}
