package com.lorvilix.recharge.Models;

/**
 * Operator entry of a service type: numeric ID, code, display name and a description that may
 * carry a surcharge.
 */
public class OperatorList {

    private int operatorID;
    private String operatorCode, operatorName, operatorDesc;

    public void setOperatorID(int id) {
        operatorID = id;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorCode(String code) {
        operatorCode = code;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorName(String name) {
        operatorName = name;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorDesc(String desc) {
        operatorDesc = desc;
    }

    public String getOperatorDesc() {
        return operatorDesc;
    }
}
