/*
 * Sign-up reply made up of a numeric code, a message and the User, each read through a getter.
 */
package com.app.utechtechnology.models;

public class SignUpResponse {
    private int code;
    private String message;
    private User user;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
