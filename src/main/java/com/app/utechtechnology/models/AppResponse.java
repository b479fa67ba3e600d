/*
 * Holds the reply of the getApp endpoint: an app id, an integer named optional, a message, a path,
 * two store strings and a version. Gson fills the fields by matching JSON keys to the field names
 * exactly as written, so renaming a field changes which key it reads. The getters and setters only
 * expose those stored values and compute nothing.
 */
package com.app.utechtechnology.models;

public class AppResponse {
    int app_id;
    int optional;
    String message;
    String path;
    String version;

    /**
     * This accessor pair is spelled play_sore but reads and writes the play_store field.
     */
    public String getPlay_sore() {
        return play_store;
    }

    public void setPlay_sore(String play_store) {
        this.play_store = play_store;
    }

    public String getApp_store() {
        return app_store;
    }

    public void setApp_store(String app_store) {
        this.app_store = app_store;
    }

    /**
     * A field declared after its accessors is still visible to them, because Java field order does
     * not matter here.
     */
    String play_store,app_store;

    public AppResponse(int app_id, int optional, String message, String path, String play_store, String app_store,String version) {
        this.app_id = app_id;
        this.optional = optional;
        this.message = message;
        this.path = path;
        this.play_store = play_store;
        this.app_store = app_store;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * This constructor leaves play_store and app_store null, so getPlay_sore and getApp_store
     * return null for objects built this way.
     */
    public AppResponse(int app_id, int optional, String message, String path, String version) {
        this.app_id = app_id;
        this.optional = optional;
        this.message = message;
        this.path = path;
        this.version = version;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getOptional() {
        return optional;
    }

    public void setOptional(int optional) {
        this.optional = optional;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
