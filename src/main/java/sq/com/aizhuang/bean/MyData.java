/*
 * Read-only profile snapshot of six strings. sex and birthday are kept as raw text, with no
 * mapping or date parsing here. Every field is null until assigned, since no constructor sets
 * them.
 */
package sq.com.aizhuang.bean;

public class MyData {

    private String user_nicename;
    private String avatar;
    private String signature;
    private String sex;
    private String birthday;
    private String player;

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPlayer() {
        return player;
    }
}
