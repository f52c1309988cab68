/*
 * Holds one fund request record: status, time, both banks, payment mode, proof, amount, cheque or
 * DD details and remark.
 */
package com.lorvilix.recharge.Models;

public class FundRequestHistoryList {

    /**
     * Every value, including amount and chequeDate, is kept as the raw String given; nothing is
     * parsed or checked, and any field not set reads as null.
     */
    private String requestStatus,dateTime,fromBankName,toBankName,paymentMode,
    paymentProof,amount,chequeOrDDNumber,chequeDate,remark;

    public void setFromBankName(String name){fromBankName=name;};
    public String getFromBankName(){return fromBankName;};

    public void setToBankName(String name){toBankName=name;};
    public String getToBankName(){return toBankName;};

    public void setPaymentMode(String mode){paymentMode=mode;};
    public String getPaymentMode(){return paymentMode;};

    public void setPaymentProof(String proof){paymentProof=proof;};
    public String getPaymentProof(){return paymentProof;};

    /**
     * amount stays text, so a caller that sums or compares amounts has to parse them first.
     */
    public void setAmount(String amount){this.amount=amount;};
    public String getAmount(){return amount;};

    public void setChequeOrDDNumber(String number){chequeOrDDNumber=number;};
    public String getChequeOrDDNumber(){return chequeOrDDNumber;};

    public void setChequeDate(String date){chequeDate=date;};
    public String getChequeDate(){return chequeDate;};

    public void setRemark(String remark){this.remark=remark;};
    public String getRemark(){return remark;};

    public void setRequestStatus(String status){requestStatus=status;};
    public String getRequestStatus(){return requestStatus;};

    public void setDateTime(String dateTime){this.dateTime=dateTime;};
    public String getDateTime(){return dateTime;};
}
