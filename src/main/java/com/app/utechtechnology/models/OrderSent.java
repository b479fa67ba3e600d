/*
 * Order payload made from the cart rows, a user id, a phone and a total. It has no getters; its
 * fields are set only by the constructor.
 */
package com.app.utechtechnology.models;

import com.app.utechtechnology.data.entities.Cart;

import java.util.List;

public class OrderSent {
    private List<Cart> carts;
    private int user_id;
    private String phone;
    private double total;

    public OrderSent(List<Cart> carts, int user_id, String phone, double total) {
        this.carts = carts;
        this.user_id = user_id;
        this.phone = phone;
        this.total = total;
    }
}
