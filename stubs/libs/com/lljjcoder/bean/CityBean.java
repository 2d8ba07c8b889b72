// Small working replacement for the CityPickerView 3.x library (com.lljjcoder, not served by any registry): a picked city.
package com.lljjcoder.bean;

public class CityBean {

    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
