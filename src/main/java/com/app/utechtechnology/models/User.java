/*
 * Account record: a string id, username, password, address, two verification ints, a numeric type,
 * a phone and a creation-time string. The constructor takes every field except id, which starts as
 * null and can be set later through setId. All the other fields are read-only. getType selects the
 * price shown in ProductsAdapter and CategoryFragment, and it is sent with category and product
 * requests.
 */
package com.app.utechtechnology.models;

public class User {
    private String id;
    private String username;
    private String password;
    private String address;
    private int is_verified;
    private int sms_verified;
    private int type;
    private String phone;
    private String created_at;

    public User(String username, String password, String address, int is_verified, int sms_verified, int type, String phone, String created_at) {
        this.username = username;
        this.password = password;
        this.address = address;
        this.is_verified = is_verified;
        this.sms_verified = sms_verified;
        this.type = type;
        this.phone = phone;
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_verified() {
        return is_verified;
    }

    public int getSms_verified() {
        return sms_verified;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreated_at() {
        return created_at;
    }
}
