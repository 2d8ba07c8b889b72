/*
 * User display record that implements Android Parcelable so it can be passed in Intents and
 * Bundles. writeToParcel and the Parcel constructor must handle the eight strings in the same
 * order, or values land in the wrong fields.
 */
package sq.com.aizhuang.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PraiseHead implements Parcelable {

    private String id;
    private String user_nicename;
    private String rank;
    private String level;
    private String sign;
    private String rank_name;
    private String avatar;
    private String attention;

    public String getId() {
        return id;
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

    public String getAvatar() {
        return avatar;
    }

    public String getAttention() {
        return attention;
    }

    /**
     * attention is the only field with a setter, so it alone changes after creation. The new value
     * is carried by the next writeToParcel.
     */
    public void setAttention(String attention) {
        this.attention = attention;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it and reading it at the same position in both methods.
        // Null strings are written and read back as null.
        dest.writeString(id);
        dest.writeString(user_nicename);
        dest.writeString(rank);
        dest.writeString(level);
        dest.writeString(sign);
        dest.writeString(rank_name);
        dest.writeString(avatar);
        dest.writeString(attention);
    }

    /**
     * This is the only declared constructor, so the class has no no-argument constructor. Other
     * code builds instances through CREATOR or by passing a Parcel.
     */
    protected PraiseHead(Parcel in) {
        id = in.readString();
        user_nicename = in.readString();
        rank = in.readString();
        level = in.readString();
        sign = in.readString();
        rank_name = in.readString();
        avatar = in.readString();
        attention = in.readString();
    }

    /**
     * Parcelable requires this static field named CREATOR; the framework uses it to rebuild
     * objects from a parcel.
     */
    public static final Creator<PraiseHead> CREATOR = new Creator<PraiseHead>() {
        @Override
        public PraiseHead createFromParcel(Parcel in) {
            return new PraiseHead(in);
        }

        @Override
        public PraiseHead[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new PraiseHead[size];
        }
    };
}
