/*
 * Pairs a category name with an Android drawable resource id. img and id have no setter, so
 * objects built with the constructor always return null for both.
 */
package sq.com.aizhuang.bean;

public class HomeShopSort {

    private String type_name;
    private int resourceId;
    private String img;
    private String id;

    public HomeShopSort(String type_name, int resourceId) {
        this.type_name = type_name;
        this.resourceId = resourceId;
    }

    public String getType_name() {
        return type_name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getImg() {
        return img;
    }

    public String getId() {
        return id;
    }
}
