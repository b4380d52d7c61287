/*
 * Maps one range record from JSON: an id, timestamps, the range as text, a dealer id and an
 * obsolete flag, all read through getters.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RangeRecord {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("created_on")
    private String createdOn;
    @Expose
    @SerializedName("modified_on")
    private String modifiedOn;
    @Expose
    @SerializedName("range")
    private String range;
    @Expose
    @SerializedName("dealer")
    private Integer dealer;
    /**
     * Primitive boolean, unlike the Boolean obsolete in UserPage.User, so an absent key leaves
     * false and the value is never null.
     */
    @Expose
    @SerializedName("obsolete")
    private boolean obsolete;

    public Integer getId() {
        return id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getRange() {
        return range;
    }

    public Integer getDealer() {
        return dealer;
    }

    public boolean getObsolete() {
        return obsolete;
    }
}
