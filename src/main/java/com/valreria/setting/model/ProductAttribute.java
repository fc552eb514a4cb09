package com.valreria.setting.model;

/**
 * One attribute of a product: its name, its options joined by ", " and 1 when shown on the
 * product, else 0.
 */
public class ProductAttribute {

    String name;
    String value;
    int visible;

    public ProductAttribute(String name, String value, int visible) {
        this.name = name;
        this.value = value;
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getVisible() {
        return visible;
    }
}
