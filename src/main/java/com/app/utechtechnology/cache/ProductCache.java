/*
 * Pairs a product list with a long date value. The list reference is stored and returned as given.
 */
package com.app.utechtechnology.cache;

import com.app.utechtechnology.models.Product;

import java.util.List;

public class ProductCache {
    private long date;
    private List<Product> products;

    public void setDate(long date) {
        this.date = date;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
