package com.lorvilix.recharge.Models;

/**
 * One fund request history row; every field, including amount and dates, is a raw string and is
 * never parsed here.
 */
public class FundRequestHistoryList {

    private String requestStatus,dateTime,fromBankName,toBankName,paymentMode,
    paymentProof,amount,chequeOrDDNumber,chequeDate,remark;

    /**
     * Each setter stores its argument unchanged under the matching field, whatever the parameter
     * is named.
     */
    public void setFromBankName(String id){fromBankName=id;};
    public String getFromBankName(){return fromBankName;};

    public void setToBankName(String id){toBankName=id;};
    public String getToBankName(){return toBankName;};

    public void setPaymentMode(String id){paymentMode=id;};
    public String getPaymentMode(){return paymentMode;};

    public void setPaymentProof(String id){paymentProof=id;};
    public String getPaymentProof(){return paymentProof;};

    public void setAmount(String id){amount=id;};
    public String getAmount(){return amount;};

    public void setChequeOrDDNumber(String id){chequeOrDDNumber=id;};
    public String getChequeOrDDNumber(){return chequeOrDDNumber;};

    public void setChequeDate(String id){chequeDate=id;};
    public String getChequeDate(){return chequeDate;};

    public void setRemark(String id){remark=id;};
    public String getRemark(){return remark;};

    public void setRequestStatus(String id){requestStatus=id;};
    public String getRequestStatus(){return requestStatus;};

    public void setDateTime(String id){dateTime=id;};
    public String getDateTime(){return dateTime;};
}
