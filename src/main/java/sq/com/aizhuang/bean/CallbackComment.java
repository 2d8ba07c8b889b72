/*
 * A read-only holder for a comment with its author's avatar, name and time, plus a title and body.
 * infotype and infoid are strings here, whereas Board keeps its infotype as an int.
 */
package sq.com.aizhuang.bean;

public class CallbackComment {

    private String avatar;
    private String username;
    private String time;
    private String title;
    private String info;
    private String infotype;
    private String infoid;

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getInfotype() {
        return infotype;
    }

    public String getInfoid() {
        return infoid;
    }
}
