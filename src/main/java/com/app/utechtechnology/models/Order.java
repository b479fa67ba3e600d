/*
 * Order record with an id, status, price, date string and its OrderProduct lines. Only status has
 * a setter, so it is the single field callers can change after the order exists.
 */
package com.app.utechtechnology.models;

import java.util.List;

public class Order {
    private int order_id;
    private String status;
    private double price;
    private String date;
    private List<OrderProduct> products;

    public int getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }

    public List<OrderProduct> getProducts() {
        return products;
    }
}
