/*
 * Offer record holding its own id and its product's id, a name, a description, an image and three
 * prices (price, agent_price and client_price). It also holds a numeric type, start and end
 * strings, and a visible int. There is no constructor and there are no setters, so every field
 * exposed here is read-only.
 */
package com.app.utechtechnology.models;

public class Offer {
    private int offer_id;
    private int product_id;
    private String name;
    private String des;
    private String image;
    private double price;
    private double agent_price;
    private double client_price;
    private int type;
    private String start;
    private String end;
    private int visible;

    public int getOffer_id() {
        return offer_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public double getAgent_price() {
        return agent_price;
    }

    public double getClient_price() {
        return client_price;
    }

    public int getType() {
        return type;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getVisible() {
        return visible;
    }
}
