package com.lorvilix.recharge.Utils;

/**
 * Transaction endpoint addresses and the "&" and "=" separators for joining key=value request
 * parameters.
 */
public class Constants {
    public static final String JSON_URL = "https://secure.ccavenue.com/transaction/transaction.do";
    public static  final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    public final static String PARAMETER_SEP = "&";
    public final static String PARAMETER_EQUALS = "=";

}
