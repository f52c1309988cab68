package com.lorvilix.recharge.Models;

/**
 * A name and its id as strings: a member type, or a package, state or city in the same shape.
 */
public class MemberTypePojo {
    private String membertype;
    private String membertypeid;

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }

    public String getMembertypeid() {
        return membertypeid;
    }

    public void setMembertypeid(String membertypeid) {
        this.membertypeid = membertypeid;
    }
}
