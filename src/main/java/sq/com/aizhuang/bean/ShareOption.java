/*
 * Immutable pair of a label and an Android resource id. Both are fixed at construction, since
 * there are no setters.
 */
package sq.com.aizhuang.bean;

public class ShareOption {

    private String name;
    private int resId;

    public ShareOption(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
