/*
 * One line of an order: the owning order id, a product name, a price and an amount, all read-only.
 */
package com.app.utechtechnology.models;

public class OrderProduct {
    private int order_id;
    private String name;
    private double price;
    private int amount;

    public int getOrder_id() {
        return order_id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }
}
