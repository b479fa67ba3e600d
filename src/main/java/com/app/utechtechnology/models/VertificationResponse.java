/*
 * Reply that carries only a numeric code, read through getCode.
 */
package com.app.utechtechnology.models;

public class VertificationResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
