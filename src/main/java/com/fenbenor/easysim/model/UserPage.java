/*
 * Carries one page of users parsed from JSON: page_range and content_range integer lists plus a
 * data array whose elements become User records. Gson fills the private fields from the
 * @SerializedName keys, and callers read them through getters. The list getters return the live
 * lists, so a caller's changes show in the page. User is a non-static inner class, so building one
 * outside Gson needs an enclosing page, as in page.new User().
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserPage {

    /**
     * Initialized empty: an absent page_range key leaves an empty list, while an explicit JSON
     * null sets it to null.
     */
    @Expose
    @SerializedName("page_range")
    private List<Integer> pageRange = new ArrayList<>();
    @Expose
    @SerializedName("content_range")
    private List<Integer> contentRange = new ArrayList<>();
    @Expose
    @SerializedName("data")
    private List<User> data = new ArrayList<>();

    public List<Integer> getPageRange() {
        return pageRange;
    }

    public List<User> getData() {
        return data;
    }

    /**
     * Matches Account field for field, except for obsolete, which only User has, and groups and
     * user_permissions, which only Account has. The two types share no parent, so a User is not
     * usable as an Account, and values must be copied across one by one.
     */
    public class User {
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
         * Boxed Booleans: isStaff, isActive, skipVerification, isPos and obsolete read as null
         * when absent, so unboxing one in a condition throws NullPointerException.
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
         * Long holds ten-digit numbers such as 9800000000, which exceed Integer.MAX_VALUE
         * (2147483647); a leading zero is not kept.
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
        @Expose
        @SerializedName("is_pos")
        private Boolean isPos;
        @Expose
        @SerializedName("obsolete")
        private Boolean obsolete;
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
        /**
         * mposBalance and the two commission fields are text, while rate and minimumBalance are
         * Integers. Comparing a balance with minimumBalance therefore needs a parse first, and
         * that parse can throw NumberFormatException.
         */
        @Expose
        @SerializedName("mpos_balance")
        private String mposBalance;
        @Expose
        @SerializedName("minimum_balance")
        private Integer minimumBalance;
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

        public Boolean getObsolete() {
            return obsolete;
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
}
