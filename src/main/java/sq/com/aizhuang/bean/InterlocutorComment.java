/*
 * Holds one comment with its author's display values, a like state and an optional nested
 * BackBean. like and likecount are the only fields with setters; the rest are read-only. back is
 * null whenever no BackBean was assigned, so callers must check it before reading its fields.
 */
package sq.com.aizhuang.bean;

public class InterlocutorComment {

    private String id;
    private String uid;
    private String avatar;
    private String content;
    private String user_nicename;
    private String level;
    private String time;
    private String city;
    /**
     * likecount and like have separate setters. Toggling like does not recompute likecount, so a
     * caller must change both, for example likecount from "3" to "4" when liking.
     */
    private String likecount;
    private String like;
    private String rank;
    /**
     * me, building_owner, accept and state are plain strings, not booleans, so any test on them
     * compares text.
     */
    private String me;
    private String building_owner;
    private String accept;
    private String state;
    private BackBean back;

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

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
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

    public String getMe() {
        return me;
    }

    public String getBuilding_owner() {
        return building_owner;
    }

    public String getAccept() {
        return accept;
    }

    public String getState() {
        return state;
    }

    public BackBean getBack() {
        return back;
    }

    /**
     * Static nested, so it can be created without an enclosing comment. It repeats a subset of the
     * outer fields and has no setters.
     */
    public static class BackBean {

        private String id;
        private String user_nicename;
        private String level;
        private String content;
        private String me;

        public String getId() {
            return id;
        }

        public String getUser_nicename() {
            return user_nicename;
        }

        public String getLevel() {
            return level;
        }

        public String getContent() {
            return content;
        }

        public String getMe() {
            return me;
        }
    }
}
