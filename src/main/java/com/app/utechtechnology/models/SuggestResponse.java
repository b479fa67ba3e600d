/*
 * Reply of insertSuggest, carrying an integer code and a message. The empty constructor lets Gson
 * create it before setting the fields.
 */
package com.app.utechtechnology.models;

public class SuggestResponse {
    private int code;
    private String message;

    public SuggestResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public SuggestResponse() {
    }

    public int getCode() {
        return code;
    }


    public String getMessage() {
        return message;
    }


}
