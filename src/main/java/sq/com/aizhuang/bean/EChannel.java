/*
 * One row of a mixed list in which the type field decides which of the many fields are meaningful.
 * Two constructors build rows locally: one from left and right marks plus a type, and one from a
 * type and a Screen list. The no-argument constructor leaves everything at defaults to be filled
 * field by field. Only type, load and pos can be changed after creation, so a row can be re-typed
 * or flagged in place. TeachingBean and ListBean rename the JSON time key through Gson's
 * SerializedName.
 */
package sq.com.aizhuang.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * E频道列表的一行：type 0 标题，1 热门节目，2 分隔，3 直播，4 经典教学，5 经典赛事，6 展开/收起
 */
public class EChannel {

    /**
     * The row kind, using the codes in the class comment; with its setter, a row can switch kind
     * without being rebuilt.
     */
    private int type;
    private String leftMark;
    private String rightMark;
    private List<Screen> screens;
    /**
     * Defaults to false, as pos defaults to 0; both have setters for state that changes after the
     * row is created.
     */
    private boolean load;
    private int pos;
    private String id;
    private String room_number;
    private String pullurl;
    private String uid;
    private String time;
    private String user_nicename;
    private String level;
    private String live_name;
    private String userCount;
    private String avatar;
    private String live_cover;
    private String user_name;
    private String rank;
    private String sign;
    private String rank_name;
    private List<TeachingBean> teaching;
    private String title;
    private List<ListBean> list;

    /**
     * Leaves every field at its default: type 0, load false, pos 0 and all references null.
     */
    public EChannel() {
    }

    /**
     * Builds a row from two marks and a type, leaving screens and all server-side fields null.
     */
    public EChannel(String leftMark, String rightMark, int type) {
        this.leftMark = leftMark;
        this.rightMark = rightMark;
        this.type = type;
    }

    /**
     * Accepts an ArrayList but stores it under the List type, exactly as passed, so later edits by
     * the caller show through getScreens.
     */
    public EChannel(int type, ArrayList<Screen> screens) {
        this.type = type;
        this.screens = screens;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLeftMark() {
        return leftMark;
    }

    public String getRightMark() {
        return rightMark;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getId() {
        return id;
    }

    public String getRoom_number() {
        return room_number;
    }

    public String getPullurl() {
        return pullurl;
    }

    public String getUid() {
        return uid;
    }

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

    public String getUser_name() {
        return user_name;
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

    public List<TeachingBean> getTeaching() {
        return teaching;
    }

    public String getTitle() {
        return title;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A single entry in a screen list: id, name and cover, all strings.
     */
    public static class Screen {

        private String id;
        private String name;
        private String cover;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }
    }

    public static class TeachingBean {

        private String id;
        private String title;
        private String cover;
        /**
         * SerializedName maps the JSON key time onto timeX, so the item's time is read through
         * getTimeX. Without it, Gson would look for a key named timeX.
         */
        @SerializedName("time")
        private String timeX;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getTimeX() {
            return timeX;
        }
    }

    public static class ListBean {

        private String video_id;
        private String title;
        private String cover;
        /**
         * The same mapping as in TeachingBean, with JSON time filling timeX; here the id arrives
         * under video_id rather than id.
         */
        @SerializedName("time")
        private String timeX;

        public String getVideo_id() {
            return video_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getTimeX() {
            return timeX;
        }
    }
}
