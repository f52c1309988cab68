package com.lorvilix.recharge.Models;

/**
 * One transaction summary row; amount and balance are strings and must be parsed before any
 * arithmetic.
 */
public class TransactionSummarryList {
    private String transID,transType,narration,balance,dateTime,amount;

    public void setAmount(String amount){this.amount=amount;}

    public String getAmount(){
        return amount;
    }

    public void setTransID(String id){transID=id;};
    public String getTransID(){return transID;};

    public void setTransType(String id){transType=id;};
    public String getTransType(){return transType;};

    public void setNarration(String id){narration=id;};
    public String getNarration(){return narration;};

    public void setBalance(String id){balance=id;};
    public String getBalance(){return balance;};

    public void setDateTime(String id){dateTime=id;};
    public String getDateTime(){return dateTime;};


}
