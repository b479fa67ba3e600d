/*
 * Holds the two integers, phone_vertification and exist, that the config endpoint returns for a
 * phone number. Gson fills them by matching JSON keys.
 */
package com.app.utechtechnology.models;

public class Config {
    private int phone_vertification;
    private int exist;

    public Config(int phone_vertification, int exist) {
        this.phone_vertification = phone_vertification;
        this.exist = exist;
    }

    public int getPhone_vertification() {
        return phone_vertification;
    }

    public void setPhone_vertification(int phone_vertification) {
        this.phone_vertification = phone_vertification;
    }

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }
}
