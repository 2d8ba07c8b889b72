/*
 * Holds one video's file path and duration, both set once in the constructor and only read
 * afterwards; Serializable, so instances can be put into an Intent or Bundle.
 */
package sq.com.aizhuang.bean;

import java.io.Serializable;

public class Video implements Serializable {

    private String path;
    private long duration;

    public Video(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
