/*
 * Holds one tariff plan as parsed from a PlanDescription element in
 * TariffPlanDTHFragment.getPlans: an int id plus operator, circle, amount, talktime, validity, two
 * descriptions and type as strings.
 */
package com.lorvilix.recharge.Models;

public class TariffPlanList {

    /**
     * id is the only numeric field; getPlans fills it with getInt, which throws JSONException when
     * the key is absent or is not a number.
     */
    private int id;
    private String operatorID,circleID,rechargeAmount,rechargeTalktime,rechargeValidity,shortDesc,longDesc,rechargeType;


    public void setId(int id){
        this.id=id;
    }
    public int getId(){
        return id;
    }

    public void setCircleId(String id) {
        circleID = id;
    }

    public String getCircleId() {
        return circleID;
    }

    public void setOperatorID(String id) {operatorID=id; }

    public String getOperatorID() {
        return operatorID;
    }

    public void setRechargeAmount(String amount) {
        rechargeAmount = amount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeTalktime(String talktime) {rechargeTalktime=talktime; }

    public String getRechargeTalktime() {
        return rechargeTalktime;
    }

    public void setRechargeValidity(String validity) {
        rechargeValidity = validity;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    /**
     * The short and long descriptions are stored in shortDesc and longDesc, behind the
     * RechargeShortDesc and RechargeLongDesc accessors.
     */
    public void setRechargeShortDesc(String desc) {shortDesc=desc; }

    public String getRechargeShortDesc() {
        return shortDesc;
    }

    public void setRechargeLongDesc(String desc) {longDesc=desc; }

    public String getRechargeLongDesc() {
        return longDesc;
    }

    public void setRechargeType(String type) {rechargeType=type; }

    public String getRechargeType() {
        return rechargeType;
    }

}
