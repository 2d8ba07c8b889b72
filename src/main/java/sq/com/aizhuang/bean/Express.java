/*
 * Holds one selectable entry: a display name, an optional pinyin string and a checked flag.
 */
package sq.com.aizhuang.bean;

public class Express {

    private String name;
    private String pinyin;
    private boolean checked;

    /**
     * Leaves pinyin null, so getPinyin returns null for entries built this way.
     */
    public Express(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    /**
     * Leaves checked at its default false.
     */
    public Express(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
