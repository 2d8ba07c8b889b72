/*
 * Read-only record of one shop item with image, name and price strings. shop_price needs parsing
 * before any arithmetic or sorting.
 */
package sq.com.aizhuang.bean;

public class Shop {

    private String id;
    private String master_img;
    private String shop_name;
    private String shop_price;

    public String getId() {
        return id;
    }

    public String getMaster_img() {
        return master_img;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_price() {
        return shop_price;
    }
}
