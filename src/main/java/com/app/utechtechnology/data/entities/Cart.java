package com.app.utechtechnology.data.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "cart")
public class Cart {
    /**
     * With autoGenerate, an id of 0 is treated as unset when a row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int products_id;
    private double price;
    private String name;
    private int count;
    private String image;

    public Cart(int products_id, double price, String name, int count, String image) {
        this.products_id = products_id;
        this.price = price;
        this.name = name;
        this.count = count;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProducts_id() {
        return products_id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImage() {
        return image;
    }
}
