/*
 * Static helpers that validate and normalise phone strings; a null argument throws in either
 * method.
 */
package com.app.utechtechnology.helpers;

public class PhoneHelper {

    public static boolean checkPhone(String phone) {
        // Valid means at least ten characters and a 09 prefix: "0912345678" passes, while
        // "912345678" and "091234567" fail.
        if (!(phone.length() < 10)) {
            if (phone.startsWith("09")) {
                return true;
            }
        }
        return false;
    }

    // Converts a local number (leading 0) to the 963 country-code form
    public static String editphone(String phone) {
        String convertedPhone;
        if (phone.startsWith("963")) {
            // Only a 0 right after 963 is dropped, so "9630912" becomes "963912"; other 963
            // numbers are returned unchanged.
            if (phone.startsWith("9630")) {
                convertedPhone = phone.substring(4);
                convertedPhone = "963" + convertedPhone;
                return convertedPhone;
            }
        } else if (phone.startsWith("0")) {
            convertedPhone = phone.substring(1);
            convertedPhone = "963" + convertedPhone;
            return convertedPhone;
        }
        return phone;
    }
}
