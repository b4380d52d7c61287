/*
 * Models one account as read from a JSON object: Gson fills each private field by reflection from
 * the key in its @SerializedName, and callers read the values through the getters, since there are
 * no setters or constructors. Every field is a boxed or reference type, so a key missing from the
 * JSON leaves its field null rather than 0 or false. @Expose only takes effect when the Gson
 * instance is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares its keys with UserPage.User plus groups and user_permissions, so a renamed server key
 * needs changing in both.
 */
public class Account {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * Boxed Boolean: an absent or null key gives null, so unboxing it in a condition such as if
     * (getIsStaff()) throws NullPointerException; isActive, skipVerification and isPos behave the
     * same way.
     */
    @Expose
    @SerializedName("is_staff")
    private Boolean isStaff;
    @Expose
    @SerializedName("is_active")
    private Boolean isActive;
    @Expose
    @SerializedName("date_joined")
    private String dateJoined;
    /**
     * Elements are untyped, so Gson picks a Java type for each JSON value: a number such as 3
     * arrives as Double 3.0 and an object as a map. An absent key keeps this empty list, and an
     * explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("groups")
    private List<Object> groups = new ArrayList<>();
    @Expose
    @SerializedName("user_permissions")
    private List<Object> userPermissions = new ArrayList<>();
    /**
     * Long holds ten-digit values such as 9800000000, which exceed Integer.MAX_VALUE (2147483647);
     * a leading zero in the digits is not kept.
     */
    @Expose
    @SerializedName("phone")
    private Long phone;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("skip_verification")
    private Boolean skipVerification;
    @Expose
    @SerializedName("rate")
    private Integer rate;
    /**
     * Kept as the text received, while minimumBalance is an Integer, so comparing the two means
     * parsing this one first, which can throw NumberFormatException.
     */
    @Expose
    @SerializedName("mpos_balance")
    private String mposBalance;
    @Expose
    @SerializedName("minimum_balance")
    private Integer minimumBalance;
    @Expose
    @SerializedName("is_pos")
    private Boolean isPos;
    @Expose
    @SerializedName("modified_on")
    private String modifiedOn;
    @Expose
    @SerializedName("owner")
    private Integer owner;
    @Expose
    @SerializedName("agent_id")
    private String agentId;
    @Expose
    @SerializedName("agent_type")
    private Integer agentType;
    @Expose
    @SerializedName("ntc_commission")
    private String ntcCommission;
    @Expose
    @SerializedName("ncell_commission")
    private String ncellCommission;

    public String getNcellCommission() {
        return ncellCommission;
    }

    public String getNtcCommission() {
        return ntcCommission;
    }

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getIsStaff() {
        return isStaff;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getDateJoined() {
        return dateJoined;
    }

    public Long getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Boolean getSkipVerification() {
        return skipVerification;
    }

    public Integer getRate() {
        return rate;
    }

    public Boolean getIsPos() {
        return isPos;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public Integer getOwner() {
        return owner;
    }

    public String getAgentId() {
        return agentId;
    }

    public Integer getAgentType() {
        return agentType;
    }

    public String getMposBalance() {
        return mposBalance;
    }

    public Integer getMinimumBalance() {
        return minimumBalance;
    }
}
