/*
 * Record of an id, a name and an image. It has getters and no setters.
 */
package com.app.utechtechnology.models;

public class Portfilio {
    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
