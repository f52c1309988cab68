/*
 * Holds one circle: an int ID plus a name and a code kept as strings, each with a plain setter and
 * getter; the strings read null until set.
 */
package com.lorvilix.recharge.Models;

public class CircleList {

    private int circleID;
    private String circleName,circleCode;

    public void setCircleID(int id){
        circleID=id;
    }

    public int getCircleID(){
        return circleID;
    }

    public void setCircleName(String name) {
        circleName = name;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleCode(String code) {circleCode= code; }

    public String getCircleCode() {
        return circleCode;
    }

}
