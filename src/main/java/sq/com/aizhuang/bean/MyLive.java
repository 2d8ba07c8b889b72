/*
 * Read-only record of one live session with type, start_time, duration and display text.
 * start_time and duration are strings, so time arithmetic needs parsing and null checks first.
 */
package sq.com.aizhuang.bean;

public class MyLive {

    private String type;
    private String start_time;
    private String duration;
    private String live_name;
    private String live_text;
    private String live_cover;

    public String getType() {
        return type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getDuration() {
        return duration;
    }

    public String getLive_name() {
        return live_name;
    }

    public String getLive_text() {
        return live_text;
    }

    public String getLive_cover() {
        return live_cover;
    }
}
