/*
 * Getter-only bean of ten String fields. No constructor or setter assigns them, so they stay null
 * unless something fills them by reflection, such as a JSON mapper matching the snake_case field
 * names.
 */
package sq.com.aizhuang.bean;

public class Videos {

    /**
     * Every value is kept as the raw string it was given, numeric-looking ones included, so
     * callers must parse before comparing or counting.
     */
    private String id;
    private String class_name;
    private String time;
    private String cover;
    private String type;
    private String class_info;
    private String class_cover;
    private String mold;
    private String class_num;
    private String look_num;

    public String getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getTime() {
        return time;
    }

    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public String getClass_info() {
        return class_info;
    }

    public String getClass_cover() {
        return class_cover;
    }

    public String getMold() {
        return mold;
    }

    public String getClass_num() {
        return class_num;
    }

    public String getLook_num() {
        return look_num;
    }
}
