/*
 * A read-only holder for a board item with id, image and infoid as strings; infotype alone is an
 * int.
 */
package sq.com.aizhuang.bean;

public class Board {

    private String id;
    private String img;
    private String infoid;
    private int infotype;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getInfoid() {
        return infoid;
    }

    public int getInfotype() {
        return infotype;
    }
}
