/*
 * Plain holder for one lesson's name, video and cover strings, video id and time, read only
 * through getters since it declares no setters or constructor.
 */
package sq.com.aizhuang.bean;

public class Lesson {

    private String name;
    private String class_video;
    private String class_cover;
    private String videoid;
    private String time;

    public String getName() {
        return name;
    }

    public String getClass_video() {
        return class_video;
    }

    public String getClass_cover() {
        return class_cover;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getTime() {
        return time;
    }
}
