/*
 * Holds one referral entry: the referred mobile number and email, points earned and a date, all
 * kept as strings.
 */
package com.lorvilix.recharge.Models;

public class ReferralHistoryModel {
    private  String referralMobile,
            referralEmail,
            referralPoint,
            date;

    public void setReferralMobile(String referralMobile) {
        this.referralMobile = referralMobile;
    }

    public String getReferralMobile() {
        return referralMobile;
    }

    public void setReferralEmail(String email) {
        referralEmail = email;
    }

    public String getReferralEmail() {
        return referralEmail;
    }

    /**
     * Points are text, so a caller that adds them up must parse each value first.
     */
    public void setReferralPoint(String points) {
        referralPoint = points;
    }

    public String getReferralPoint() {
        return referralPoint;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
