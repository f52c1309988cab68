package com.lorvilix.recharge.Utils;

/**
 * One row of the telephony siminfo provider: its id, display name, ICC id and slot.
 */
public class SimInfo {

    private int id, slot;
    private String displayName, iccId;

    public SimInfo(int id, String displayName, String iccId, int slot) {
        this.id = id;
        this.displayName = displayName;
        this.iccId = iccId;
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "SimInfo{id=" + id + ", displayName=" + displayName + ", iccId=" + iccId + ", slot=" + slot + "}";
    }
}
