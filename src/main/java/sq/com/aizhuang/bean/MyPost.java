/*
 * Pairs a list of PostBean entries with a single UserBean. The outer class has no setters, so both
 * references are read-only here. Either can be null, in which case iterating getPost() without a
 * check throws NullPointerException.
 */
package sq.com.aizhuang.bean;

import java.util.List;

public class MyPost {

    /**
     * getPost returns the stored list itself, not a copy, so changes made through it alter this
     * object.
     */
    private List<PostBean> post;
    private UserBean user;

    public List<PostBean> getPost() {
        return post;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Static nested, so instances need no enclosing MyPost. Only like_num and user_like have
     * setters, and changing one leaves the other unchanged. A like update therefore sets both, for
     * example like_num from "7" to "8".
     */
    public static class PostBean {

        private String id;
        private String type;
        private String like_num;
        private String user_like;
        private String post_title;
        private String time;
        private String city;
        private String comment_num;
        private String post_info;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getLike_num() {
            return like_num;
        }

        public void setLike_num(String like_num) {
            this.like_num = like_num;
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

        public String getComment_num() {
            return comment_num;
        }

        public String getPost_info() {
            return post_info;
        }
    }

    /**
     * Holds the author's display fields once for the whole list rather than once per post. It has
     * no setters.
     */
    public static class UserBean {

        private String user_nicename;
        private String rank;
        private String level;
        private String sign;
        private String rank_name;
        private String avatar;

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

        public String getAvatar() {
            return avatar;
        }
    }
}
