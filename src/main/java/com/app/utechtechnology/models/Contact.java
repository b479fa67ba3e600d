/*
 * Carries the strings returned by the getContact endpoint: about text, address, phone numbers and
 * the other named entries. Gson sets the fields from JSON keys with identical names, so each key
 * must match its field's spelling. Only getters are exposed, so once an object is built or decoded
 * its values cannot be changed through this class.
 */
package com.app.utechtechnology.models;

public class Contact {
    private String about;
    private String address;
    private String phone;
    private String phone2;
    private String mobile ;
    private String facebook ;
    private String whatsapp ;
    private String instagram ;
    private String telegram ;
    private String website ;
    private String email ;
    private String policy ;

    /**
     * All twelve arguments are positional Strings. Swapping two of them still compiles but stores
     * each value under the wrong field, for example phone2 before phone.
     */
    public Contact(String about, String address, String phone, String phone2, String mobile, String facebook, String whatsapp, String instagram, String telegram, String website, String email, String policy) {
        this.about = about;
        this.address = address;
        this.phone = phone;
        this.phone2 = phone2;
        this.mobile = mobile;
        this.facebook = facebook;
        this.whatsapp = whatsapp;
        this.instagram = instagram;
        this.telegram = telegram;
        this.website = website;
        this.email = email;
        this.policy = policy;
    }

    public String getAbout() {
        return about;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTelegram() {
        return telegram;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPolicy() {
        return policy;
    }

}
