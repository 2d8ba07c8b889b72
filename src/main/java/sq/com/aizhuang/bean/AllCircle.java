/*
 * A read-only holder for a circle category: id, type code, type name and image, each a string.
 */
package sq.com.aizhuang.bean;

public class AllCircle {

    private String id;
    private String type;
    private String type_name;
    private String img;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    public String getImg() {
        return img;
    }
}
