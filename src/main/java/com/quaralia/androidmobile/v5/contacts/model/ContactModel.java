/*
 * Mutable record for one contact holding a name, a phone number, an alpha string and a user guid.
 * The fields are public and are also reachable through matching getters and setters, which read
 * and write the same fields directly without any checks.
 */
package com.quaralia.androidmobile.v5.contacts.model;

public class ContactModel {
    public String NAME;
    public String PhoneNumber;
    public String alpha;
    public String userguid;

    public String getNAME () {
        return NAME;
    }

    public void setNAME (String NAME) {
        this.NAME = NAME;
    }

    public String getPhoneNumber () {
        return PhoneNumber;
    }

    public void setPhoneNumber (String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getAlpha () {
        return alpha;
    }

    public void setAlpha (String alpha) {
        this.alpha = alpha;
    }

    public String getUserguid () {
        return userguid;
    }

    public void setUserguid (String userguid) {
        this.userguid = userguid;
    }
}
