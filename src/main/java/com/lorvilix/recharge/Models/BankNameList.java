/*
 * Holds a bank's name and an int master ID; setBankMasterId writes the value that getMasterID
 * returns.
 */
package com.lorvilix.recharge.Models;

public class BankNameList {

    private String bankName;
    private int masterID;
    private String operatorDesc;

    public void setBankMasterId(int masterID){
        this.masterID =masterID;
    }
    public int getMasterID(){
        return masterID;
    }

    public void setBankName(String name) {
        bankName = name;
    }

    public String getBankName() {
        return bankName;
    }


}
