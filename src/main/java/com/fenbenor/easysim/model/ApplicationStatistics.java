/*
 * Carries one set of application counts parsed from a JSON object, one boxed Integer per key, read
 * through getters with no computation of its own.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationStatistics {

    /**
     * An absent key reads as null, so arithmetic such as getApproved() + getPending() unboxes and
     * throws NullPointerException unless each value is checked. No field, total included, is
     * derived from another.
     */
    @Expose
    @SerializedName("hcs")
    private Integer hcs;
    @Expose
    @SerializedName("scs")
    private Integer scs;
    @Expose
    @SerializedName("activated")
    private Integer activated;
    @Expose
    @SerializedName("fined")
    private Integer fined;
    @Expose
    @SerializedName("used")
    private Integer used;
    @Expose
    @SerializedName("disapproved")
    private Integer disapproved;
    @Expose
    @SerializedName("approved")
    private Integer approved;
    @Expose
    @SerializedName("pending")
    private Integer pending;
    @Expose
    @SerializedName("total")
    private Integer total;

    public Integer getUsed() {
        return used;
    }

    public Integer getHcs() {
        return hcs;
    }

    public Integer getScs() {
        return scs;
    }

    public Integer getFined() {
        return fined;
    }

    public Integer getDisapproved() {
        return disapproved;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getActivated() {
        return activated;
    }

    public Integer getApproved() {
        return approved;
    }

    public Integer getPending() {
        return pending;
    }
}
