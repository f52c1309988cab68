/*
 * Holds one recharge record as strings: transaction and API references, operator reference,
 * status, time, circle and operator names and IDs, amount, number and service type.
 */
package com.lorvilix.recharge.Models;

public class RechargeHistoryList {

    /**
     * The fields have package access, so other classes in Models can read or write them directly,
     * bypassing the setters.
     */
    String TransID,ApiTransID,OperatorRef,rechargeStatus,DateTime,
            circleName,operatorName,rechargeAmount,rechargeNumber,operatorId,circleId,serviceTypeId;


    public void setTransID(String id){TransID=id;};
    public String getTransID(){return TransID;};

    /**
     * setAPITransID and getAPITransID map to the ApiTransID field, which is kept apart from
     * TransID.
     */
    public void setAPITransID(String id){ApiTransID=id;};
    public String getAPITransID(){return ApiTransID;};

    public void setOperatorRef(String ref) {OperatorRef = ref;}
    public String getOperatorRef() {
        return OperatorRef;
    }

    public void setRechargeStatus(String status) {rechargeStatus = status;}
    public String getRechargeStatus(){return rechargeStatus;}

    public void setDateTime(String dateTime) {DateTime = dateTime; }
    public String getDateTime() {return DateTime;}

    /**
     * IDs are stored as strings, so a numeric ID keeps whatever formatting the source gave it,
     * such as leading zeros.
     */
    public void setOperatorId(String id){operatorId=id;}
    public String getOperatorId(){return operatorId; }

    public void setCircleId(String id){ circleId=id;}
    public String getCircleId(){return circleId; }

    public void setServiceTypeId(String id){serviceTypeId=id;}
    public String getServiceTypeId(){return serviceTypeId; }

    public void setCircleName(String name) {
        circleName = name;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setOperatorName(String name) {
        operatorName = name;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

}
