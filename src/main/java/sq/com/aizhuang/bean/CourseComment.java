/*
 * Holds one course comment: its author details, like state and nested replies. Only like_num and
 * like have setters, so these two values can change in place after loading while everything else
 * stays as received. Replies come as a list of BackBean, each holding only a nickname, level and
 * content.
 */
package sq.com.aizhuang.bean;

import java.util.List;

public class CourseComment {

    private String id;
    private String uid;
    private String avatar;
    private String content;
    private String user_nicename;
    private String level;
    private String time;
    private String city;
    private String like_num;
    private String like;
    private String rank;
    /**
     * No default list is assigned, so this stays null unless something fills it; iterate only
     * after checking.
     */
    private List<BackBean> back;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getLevel() {
        return level;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getRank() {
        return rank;
    }

    public List<BackBean> getBack() {
        return back;
    }

    /**
     * A reply entry with an author nickname, level and text, but no id or time of its own.
     */
    public static class BackBean {

        private String user_nicename;
        private String level;
        private String content;

        public String getUser_nicename() {
            return user_nicename;
        }

        public String getLevel() {
            return level;
        }

        public String getContent() {
            return content;
        }
    }
}
