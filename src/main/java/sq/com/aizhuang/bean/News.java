/*
 * Read-only record of one news entry with id, title, time, info and state. state is a string, so
 * any status test compares text.
 */
package sq.com.aizhuang.bean;

public class News {

    private String id;
    private String title;
    private String time;
    private String info;
    private String state;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getInfo() {
        return info;
    }

    public String getState() {
        return state;
    }
}
