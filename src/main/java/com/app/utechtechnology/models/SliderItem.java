/*
 * Mutable holder for one image URL, which SliderAdapterExample reads when it binds a slide.
 */
package com.app.utechtechnology.models;

public class SliderItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
