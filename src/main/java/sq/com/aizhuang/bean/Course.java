/*
 * A read-only holder for a course listing: name, info, class_num, look_num, price and cover. The
 * counts and the price are strings, so sorting or summing them needs parsing first.
 */
package sq.com.aizhuang.bean;

public class Course {

    private String class_name;
    private String class_info;
    private String class_num;
    private String look_num;
    private String price;
    private String class_cover;

    public String getClass_name() {
        return class_name;
    }

    public String getClass_info() {
        return class_info;
    }

    public String getClass_num() {
        return class_num;
    }

    public String getLook_num() {
        return look_num;
    }

    public String getPrice() {
        return price;
    }

    public String getClass_cover() {
        return class_cover;
    }
}
