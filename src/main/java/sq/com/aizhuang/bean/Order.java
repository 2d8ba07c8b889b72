/*
 * Read-only record of one order with shop and item names, a price string and an image reference.
 * price is text, so totals require parsing, for example "9.90" into a decimal.
 */
package sq.com.aizhuang.bean;

public class Order {

    private String id;
    private String shop_name;
    private String item_name;
    private String price;
    private String master_img;

    public String getId() {
        return id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getPrice() {
        return price;
    }

    public String getMaster_img() {
        return master_img;
    }
}
