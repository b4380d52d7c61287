/*
 * Gson model for a lookup payload: one user record plus lists of reference entries under
 * upper-case JSON keys. Apart from User, each nested type is an id and name pair, and District
 * also nests its own vdc_muni list of id and name pairs. The getters hand back the lists
 * themselves, not copies, so a caller that changes one changes this object.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LookupData {
    @Expose
    @SerializedName("USER")
    private User user;
    /**
     * The top-level lists start empty, and Gson creates LookupData through its no-argument
     * constructor, so a key absent from the JSON leaves the empty list in place instead of null.
     */
    @Expose
    @SerializedName("DISTRICT")
    private List<District> districts = new ArrayList<District>();
    @Expose
    @SerializedName("IDENTITY_TYPE")
    private List<IdentityType> identityTypes = new ArrayList<IdentityType>();
    /**
     * Entries keep the order of the JSON array, so list position follows the server's order, not
     * id order.
     */
    @Expose
    @SerializedName("CUSTOMER_STATUS")
    private List<CustomerStatus> customerStatuses = new ArrayList<CustomerStatus>();
    @Expose
    @SerializedName("TELECOM")
    private List<Telecom> telecoms = new ArrayList<Telecom>();
    @Expose
    @SerializedName("CUSTOMER_TYPE")
    private List<CustomerType> customerTypes = new ArrayList<CustomerType>();
    @Expose
    @SerializedName("AGENT_TYPE")
    private List<AgentType> agentTypes = new ArrayList<AgentType>();
    @Expose
    @SerializedName("MPOS_STATE")
    private List<MposState> mposStates = new ArrayList<MposState>();
    @Expose
    @SerializedName("MPOS_ACTION")
    private List<MposAction> mposActions = new ArrayList<MposAction>();

    public List<MposAction> getMposActions() {
        return mposActions;
    }

    public List<District> getDistricts() {
        return districts;
    }

    public List<IdentityType> getIdentityTypes() {
        return identityTypes;
    }

    public List<CustomerStatus> getCustomerStatuses() {
        return customerStatuses;
    }

    public List<Telecom> getTelecoms() {
        return telecoms;
    }

    public List<CustomerType> getCustomerTypes() {
        return customerTypes;
    }

    public User getUser() {
        return user;
    }

    public List<AgentType> getAgentTypes() {
        return agentTypes;
    }

    public List<MposState> getMposStates() {
        return mposStates;
    }

    /**
     * Fields use wrapper types, so any key missing from the JSON leaves null rather than 0 or
     * false. Unboxing isStaff(), isActive() or getRate() into a primitive then throws
     * NullPointerException.
     */
    public class User {

        @Expose
        @SerializedName("id")
        private Integer userId;
        /**
         * Dates are kept as the raw JSON strings; nothing here parses them.
         */
        @Expose
        @SerializedName("date_joined")
        private String dateJoined;
        @Expose
        @SerializedName("modified_on")
        private String modifiedOn;
        @Expose
        @SerializedName("last_login")
        private String lastLogin;
        @Expose
        @SerializedName("username")
        private String userName;
        @Expose
        @SerializedName("first_name")
        private String firstName;
        @Expose
        @SerializedName("last_name")
        private String lastName;
        @Expose
        @SerializedName("email")
        private String email;
        @Expose
        @SerializedName("is_staff")
        private Boolean staff;
        @Expose
        @SerializedName("is_active")
        private Boolean active;
        /**
         * phone is read as a Long, so a value that is not a whole number within Long range makes
         * Gson reject the payload.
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
        /**
         * rate and minimum_balance (below) are Integer, so a non-whole JSON value is rejected the
         * same way.
         */
        @Expose
        @SerializedName("rate")
        private Integer rate;
        @Expose
        @SerializedName("is_pos")
        private Boolean pos;
        @Expose
        @SerializedName("obsolete")
        private Boolean obsolete;
        @Expose
        @SerializedName("agent_id")
        private String agentId;
        @Expose
        @SerializedName("owner")
        private Integer owner;
        /**
         * agent_type and owner are read as plain Integer values; this class does not look them up
         * in the AgentType list or anywhere else.
         */
        @Expose
        @SerializedName("agent_type")
        private Integer agentType;
        @Expose
        @SerializedName("is_banker_staff")
        private Boolean bankerStaff;
        /**
         * Balances and commissions arrive as strings, so arithmetic on them needs parsing first,
         * unlike the Integer minimum_balance.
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

        public String getNtcCommission() {
            return ntcCommission;
        }

        public String getNcellCommission() {
            return ncellCommission;
        }

        public Integer getUserId() {
            return userId;
        }

        public String getDateJoined() {
            return dateJoined;
        }

        public String getModifiedOn() {
            return modifiedOn;
        }

        public String getLastLogin() {
            return lastLogin;
        }

        public String getUserName() {
            return userName;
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

        /**
         * May return null when is_staff was missing; the same holds for the other is-getters and
         * for getSkipVerification.
         */
        public Boolean isStaff() {
            return staff;
        }

        public Boolean isActive() {
            return active;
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

        public Boolean isPos() {
            return pos;
        }

        public Boolean getObsolete() {
            return obsolete;
        }

        public String getAgentId() {
            return agentId;
        }

        public Integer getOwner() {
            return owner;
        }

        public Integer getAgentType() {
            return agentType;
        }

        public Boolean isBankerStaff() {
            return bankerStaff;
        }

        public String getMposBalance() {
            return mposBalance;
        }

        public Integer getMinimumBalance() {
            return minimumBalance;
        }
    }

    /**
     * One district and the vdc_muni entries under it, each with its own id and name.
     */
    public class District {

        @Expose
        @SerializedName("id")
        private Integer districtId;
        /**
         * Unlike the top-level lists, this one has no initializer, so a district without vdc_muni
         * yields null rather than an empty list.
         */
        @Expose
        @SerializedName("vdc_muni")
        private List<VdcMuni> vdcMunis;
        @Expose
        @SerializedName("name")
        private String districtName;

        public Integer getDistrictId() {
            return districtId;
        }

        public List<VdcMuni> getVdcMunis() {
            return vdcMunis;
        }

        public String getDistrictName() {
            return districtName;
        }

        /**
         * Entries are reachable only through their district; nothing here maps a VdcMuni id back
         * to its district.
         */
        public class VdcMuni {

            @Expose
            @SerializedName("id")
            private Integer vdcMuniId;
            @Expose
            @SerializedName("name")
            private String vdcMuniName;

            public Integer getVdcMuniId() {
                return vdcMuniId;
            }

            public String getVdcMuniName() {
                return vdcMuniName;
            }

        }
    }

    /**
     * IdentityType, CustomerStatus, Telecom, CustomerType, AgentType, MposState and MposAction
     * share one shape: a JSON id read as Integer and a name read as String.
     */
    public class IdentityType {

        @Expose
        @SerializedName("id")
        private Integer identityTypeId;
        @Expose
        @SerializedName("name")
        private String identityTypeName;

        public Integer getIdentityTypeId() {
            return identityTypeId;
        }

        public String getIdentityTypeName() {
            return identityTypeName;
        }
    }

    public class CustomerStatus {

        @Expose
        @SerializedName("id")
        private Integer customerStatusId;
        @Expose
        @SerializedName("name")
        private String customerStatusName;

        public Integer getCustomerStatusId() {
            return customerStatusId;
        }

        public String getCustomerStatusName() {
            return customerStatusName;
        }
    }

    /**
     * Its name field is separate from AppSettings' telecomName; nothing here copies one into the
     * other.
     */
    public class Telecom {

        @Expose
        @SerializedName("id")
        private Integer telecomId;
        @Expose
        @SerializedName("name")
        private String telecomName;

        public Integer getTelecomId() {
            return telecomId;
        }

        public String getTelecomName() {
            return telecomName;
        }
    }

    public class CustomerType {

        @Expose
        @SerializedName("id")
        private Integer customerTypeId;
        @Expose
        @SerializedName("name")
        private String customerTypeName;

        public Integer getCustomerTypeId() {
            return customerTypeId;
        }

        public String getCustomerTypeName() {
            return customerTypeName;
        }
    }

    public class AgentType {

        @Expose
        @SerializedName("id")
        private Integer agentTypeId;
        @Expose
        @SerializedName("name")
        private String agentTypeName;

        public Integer getAgentTypeId() {
            return agentTypeId;
        }

        public String getAgentTypeName() {
            return agentTypeName;
        }
    }

    /**
     * Filled from MPOS_STATE; getStateId may return null when an entry lacks id.
     */
    public class MposState {

        @Expose
        @SerializedName("id")
        private Integer stateId;
        @Expose
        @SerializedName("name")
        private String stateName;

        public Integer getStateId() {
            return stateId;
        }

        public String getStateName() {
            return stateName;
        }
    }

    /**
     * Filled from MPOS_ACTION; getMposActions is declared first among the getters, but declaration
     * order has no effect on parsing.
     */
    public class MposAction {

        @Expose
        @SerializedName("id")
        private Integer actionId;
        @Expose
        @SerializedName("name")
        private String actionName;

        public Integer getActionId() {
            return actionId;
        }

        public String getActionName() {
            return actionName;
        }
    }
}
