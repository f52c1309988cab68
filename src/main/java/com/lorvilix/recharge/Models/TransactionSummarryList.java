/*
 * Holds one ledger line: transaction ID and type, narration, balance, time and amount, all as
 * strings.
 */
package com.lorvilix.recharge.Models;

public class TransactionSummarryList {
    /**
     * Balance and amount are kept as text as received, so arithmetic or sorting on them needs
     * parsing first; values that were never set read as null.
     */
    private String transID,transType,narration,balance,dateTime,amount;

    public void setAmount(String amount){this.amount=amount;}

    public String getAmount(){
        return amount;
    }

    public void setTransID(String id){transID=id;};
    public String getTransID(){return transID;};

    public void setTransType(String type){transType=type;};
    public String getTransType(){return transType;};

    public void setNarration(String narration){this.narration=narration;};
    public String getNarration(){return narration;};

    public void setBalance(String balance){this.balance=balance;};
    public String getBalance(){return balance;};

    public void setDateTime(String dateTime){this.dateTime=dateTime;};
    public String getDateTime(){return dateTime;};


}
