/*
 * Flat record for one user or class entry that mixes read-only fields with four mutable ones:
 * type, titleLeft, titleRight and pos. These four are the only fields with setters, so they alone
 * can be changed after the object is filled. lesson holds nested LessonBean entries and is null
 * until assigned.
 */
package sq.com.aizhuang.bean;

import java.util.List;

public class User {

    private String id;
    private String user_nicename;
    private String avatar;
    private String type;
    private String rank;
    private String sign;
    private String rank_name;
    private String referral;
    private String take;
    /**
     * getLesson returns the stored list itself, so changes made through it alter this object.
     * Check it for null before iterating.
     */
    private List<LessonBean> lesson;
    private String duration;
    private String class_name;
    private String class_info;
    private String class_num;
    private String look_num;
    private String price;
    private String class_cover;
    /**
     * No constructor sets titleLeft, titleRight or pos. pos defaults to 0, so an unset pos cannot
     * be told apart from an explicit 0.
     */
    private String titleLeft;
    private String titleRight;
    private int pos;

    public String getId() {
        return id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    /**
     * type can be overwritten in place; nothing checks the new value against the fields present.
     */
    public void setType(String type) {
        this.type = type;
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

    public String getReferral() {
        return referral;
    }

    public String getTake() {
        return take;
    }

    public List<LessonBean> getLesson() {
        return lesson;
    }

    public String getDuration() {
        return duration;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_info() {
        return class_info;
    }

    public String getClass_num() {
        return class_num;
    }

    public String getLook_num() {
        return look_num;
    }

    public String getPrice() {
        return price;
    }

    public String getClass_cover() {
        return class_cover;
    }

    public String getTitleLeft() {
        return titleLeft;
    }

    public void setTitleLeft(String titleLeft) {
        this.titleLeft = titleLeft;
    }

    public String getTitleRight() {
        return titleRight;
    }

    public void setTitleRight(String titleRight) {
        this.titleRight = titleRight;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Static nested, so it needs no enclosing User. Its five strings have no setters and are
     * read-only.
     */
    public static class LessonBean {

        private String id;
        private String type;
        private String class_name;
        private String class_cover;
        private String time;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getClass_cover() {
            return class_cover;
        }

        public String getTime() {
            return time;
        }
    }
}
