/*
 * Tab entry with a fixed title, an updatable num string and a selection flag that starts false.
 */
package sq.com.aizhuang.bean;

public class Tab {

    private String title;
    private String num;
    private boolean seleted;

    public Tab(String title, String num) {
        this.title = title;
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public String getNum() {
        return num;
    }

    /**
     * num is text, so a new count is passed already formatted, for example "3".
     */
    public void setNum(String num) {
        this.num = num;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }
}
