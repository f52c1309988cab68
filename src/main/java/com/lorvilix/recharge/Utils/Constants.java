package com.lorvilix.recharge.Utils;

/**
 * Transaction endpoint addresses, the "&" and "=" separators for joining key=value request
 * parameters, and the form of an amount that the recharge screens accept.
 */
public class Constants {
    public static final String JSON_URL = "https://secure.ccavenue.com/transaction/transaction.do";
    public static  final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    public final static String PARAMETER_SEP = "&";
    public final static String PARAMETER_EQUALS = "=";
    public final static String AMOUNT_PATTERN = "\\d+\\.?\\d*|\\.\\d+";

}
