/*
 * Notification record with an id, title, text, image, numeric type and a linked Product and Offer.
 * The constructor sets only the id, text, image and type, so objects built with it keep a null
 * title, product and offer.
 */
package com.app.utechtechnology.models;

public class Notification {
    private int notifiy_id;
    private String title;
    private String text;
    private String image;
    private int type;
    private Product product;
    private Offer offer;

    public Notification(int notifiy_id, String text, String image, int type) {
        this.notifiy_id = notifiy_id;
        this.text = text;
        this.image = image;
        this.type = type;
    }

    public int getNotifiy_id() {
        return notifiy_id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public Product getProduct() {
        return product;
    }

    public Offer getOffer() {
        return offer;
    }
}
