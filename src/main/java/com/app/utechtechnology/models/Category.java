/*
 * Category record with an id, a name and a photo. It has getters and no setters.
 */
package com.app.utechtechnology.models;

public class Category {
    private int cat_id;
    private String name;
    private String photo;

    public int getCat_id() {
        return cat_id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
