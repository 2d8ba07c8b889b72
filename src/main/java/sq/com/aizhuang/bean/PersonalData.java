/*
 * Read-only profile header of avatar, name, level and signature strings. level is text, so numeric
 * comparisons need parsing first.
 */
package sq.com.aizhuang.bean;

public class PersonalData {

    private String avatar;
    private String user_nicename;
    private String level;
    private String signature;

    public String getAvatar() {
        return avatar;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getLevel() {
        return level;
    }

    public String getSignature() {
        return signature;
    }
}
