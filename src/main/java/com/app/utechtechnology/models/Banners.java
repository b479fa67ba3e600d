/*
 * Holds one path string, exposed through a getter and set by nothing here.
 */
package com.app.utechtechnology.models;

public class Banners {
    private String path;

    public String getPath() {
        return path;
    }
}
