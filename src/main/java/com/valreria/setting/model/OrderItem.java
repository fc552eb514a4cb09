package com.valreria.setting.model;

/**
 * One line of an order: the product's name, its quantity and the line's total as the store sends
 * it.
 */
public class OrderItem {

    String name;
    int quantity;
    String total;

    public OrderItem(String name, int quantity, String total) {
        this.name = name;
        this.quantity = quantity;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }
}
