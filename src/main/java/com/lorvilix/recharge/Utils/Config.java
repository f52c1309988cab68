/*
 * Shared constants: an SMS origin string and a colon delimiter for OTP text.
 */
package com.lorvilix.recharge.Utils;

public class Config {
    public static final String SMS_ORIGIN = "IM-BLSPAY";

    public static final String OTP_DELIMITER = ":";
}
