/*
 * Holds one dispute record for a transaction: ID, status, message, remark and time, all stored as
 * strings.
 */
package com.lorvilix.recharge.Models;

public class RaiseDisputeSummaryList {

    private String disputeRemark,dateTime,transID,disputeStatus,disputeMessage;


    public void setTransID(String id){transID=id;};
    public String getTransID(){return transID;};

    public void setDisputeStatus(String status){disputeStatus=status;};
    public String getDisputeStatus(){return disputeStatus;};

    /**
     * setMessage and getMessage read and write the disputeMessage field.
     */
    public void setMessage(String message){disputeMessage=message;};
    public String getMessage(){return disputeMessage;};

    public void setDisputeRemark(String remark){disputeRemark=remark;};
    public String getDisputeRemark(){return disputeRemark;};

    public void setDateTime(String dateTime){this.dateTime=dateTime;};
    public String getDateTime(){return dateTime;};

    @Override
    public String toString() {
        return "RaiseDisputeSummaryList{" +
                "transID='" + transID + '\'' +
                ", disputeStatus='" + disputeStatus + '\'' +
                ", disputeMessage='" + disputeMessage + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", balance='" + disputeRemark + '\'' +
                '}';
    }
}
