/*
 * Read-only string record of one user entry. att is the only field with a setter, so it alone can
 * change after the object is filled.
 */
package sq.com.aizhuang.bean;

public class MyFollow {

    private String id;
    private String user_nicename;
    private String rank;
    private String level;
    private String sign;
    private String rank_name;
    private String avatar;
    private String att;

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

    public String getAtt() {
        return att;
    }

    /**
     * Stores whatever string is passed; no fixed set of values is enforced.
     */
    public void setAtt(String att) {
        this.att = att;
    }
}
