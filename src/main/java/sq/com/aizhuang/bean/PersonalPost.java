/*
 * Read-only record of one post, except for like and user_like, which are the only fields with
 * setters.
 */
package sq.com.aizhuang.bean;

public class PersonalPost {

    private String id;
    private String post_info;
    private String user_like;
    private String post_title;
    private String time;
    private String city;
    /**
     * like and user_like change separately. A caller updating the like state must set both, for
     * example like from "2" to "3" along with user_like.
     */
    private String like;
    private String comment;

    public String getId() {
        return id;
    }

    public String getPost_info() {
        return post_info;
    }

    public String getUser_like() {
        return user_like;
    }

    public void setUser_like(String user_like) {
        this.user_like = user_like;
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

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getComment() {
        return comment;
    }
}
