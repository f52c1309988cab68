/*
 * Holds a downline member's mobile number and name as plain strings, with no validation.
 */
package com.lorvilix.recharge.Models;

public class DownlinePojo {
    private String Mobile;
    private String Name;

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
