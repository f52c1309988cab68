/*
 * Holds one bank entry as two strings, a name and an ID, with a plain getter and setter for each;
 * fields that were never set read as null.
 */
package com.lorvilix.recharge.Models;

public class BankDetailPojo {
    private String BankerMasterName;
    private String BankerMasterID;

    public String getBankerMasterName() {
        return BankerMasterName;
    }

    public void setBankerMasterName(String bankerMasterName) {
        BankerMasterName = bankerMasterName;
    }

    public String getBankerMasterID() {
        return BankerMasterID;
    }

    public void setBankerMasterID(String bankerMasterID) {
        BankerMasterID = bankerMasterID;
    }
}
