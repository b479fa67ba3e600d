/*
 * Immutable reply of the askcode request, carrying an integer code, a message and a phone string.
 */
package com.app.utechtechnology.models;

public class GenereteResponse {
    private final int code;

    private final String message;
    private final String phone;

    public String getPhone() {
        return phone;
    }

    /**
     * This constructor is package-private, so outside the models package only reflection such as
     * Gson's can create an instance.
     */
    GenereteResponse(int code, String message,String phone) {
        this.code = code;
        this.message = message;
        this.phone = phone;
    }

    public int getCode() {
        return code;
    }


    public String getMessage() {
        return message;
    }


}
