/*
 * Holds the server base addresses for API calls and images, plus two mutable shared strings.
 */
package com.app.utechtechnology.tools;

public class Constants {

    public static final String domain="https://store.example/app/api/";
    public static final String imagepath="https://store.example/app/";
    public static  String file="";
    public static  String productname="";

}
