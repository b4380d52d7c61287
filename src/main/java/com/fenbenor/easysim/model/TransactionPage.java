/*
 * Carries one page of transactions parsed from JSON: an extra object, page_range and content_range
 * integer lists, and a data array of Transaction records, each naming both parties by id and full
 * name. Gson fills the private fields from the @SerializedName keys; the getters only read, and
 * the list getters return the live lists. Transaction and TransactionExtra are non-static inner
 * classes, so creating one outside Gson needs an enclosing page instance.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TransactionPage {
    /**
     * No initializer, unlike the lists below, so an absent extra key leaves null, and
     * getExtra().getProfit() then throws NullPointerException.
     */
    @Expose
    @SerializedName("extra")
    private TransactionExtra extra;
    @Expose
    @SerializedName("page_range")
    private List<Integer> pageRange = new ArrayList<>();
    @Expose
    @SerializedName("content_range")
    private List<Integer> contentRange = new ArrayList<>();
    @Expose
    @SerializedName("data")
    private List<Transaction> data = new ArrayList<>();

    public TransactionExtra getExtra() {
        return extra;
    }

    public List<Integer> getPageRange() {
        return pageRange;
    }

    public List<Transaction> getData() {
        return data;
    }

    public class Transaction {
        @Expose
        @SerializedName("id")
        private Integer id;
        /**
         * by and to are Integer ids, each paired with a full-name string and a balance string from
         * the same object; the class does no lookup between them.
         */
        @Expose
        @SerializedName("by")
        private Integer by;
        @Expose
        @SerializedName("to")
        private Integer to;
        @Expose
        @SerializedName("to_full_name")
        private String toFullName;
        @Expose
        @SerializedName("by_full_name")
        private String byFullName;
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("modified_on")
        private String modifiedOn;
        @Expose
        @SerializedName("action")
        private String action;
        @Expose
        @SerializedName("contact")
        private Long contact;
        /**
         * The amount and both balances stay as the text received, and no arithmetic happens here.
         * Parsing one with new BigDecimal(getAmount()) throws NumberFormatException on non-numeric
         * text, or NullPointerException when the key is absent.
         */
        @Expose
        @SerializedName("amount")
        private String amount;
        @Expose
        @SerializedName("state")
        private String state;
        @Expose
        @SerializedName("by_balance")
        private String byBalance;
        @Expose
        @SerializedName("to_balance")
        private String toBalance;
        /**
         * Primitive booleans, unlike most flags in these models: a missing key reads as false, so
         * false cannot tell an absent key from one sent as false.
         */
        @Expose
        @SerializedName("by_is_staff")
        private boolean byIsStaff;
        @Expose
        @SerializedName("to_is_superdealer")
        private boolean toIsSuperdealer;

        public String getByBalance() {
            return byBalance;
        }

        public String getToBalance() {
            return toBalance;
        }

        public boolean getByIsStaff() {
            return byIsStaff;
        }

        public boolean getToIsSuperdealer() {
            return toIsSuperdealer;
        }

        public Integer getId() {
            return id;
        }

        public String getToFullName() {
            return toFullName;
        }

        public String getByFullName() {
            return byFullName;
        }

        public String getDate() {
            return date;
        }

        public String getModifiedOn() {
            return modifiedOn;
        }

        public String getAction() {
            return action;
        }

        public Long getContact() {
            return contact;
        }

        public String getAmount() {
            return amount;
        }

        public Integer getBy() {
            return by;
        }

        public Integer getTo() {
            return to;
        }

        public String getState() {
            return state;
        }
    }

    public class TransactionExtra {
        @Expose
        @SerializedName("profit")
        private String profit;

        public String getProfit() {
            return profit;
        }

    }
}
