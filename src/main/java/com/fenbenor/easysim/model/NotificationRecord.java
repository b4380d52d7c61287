/*
 * Represents one notification as delivered to a user: the record's own id, viewed flag and user id
 * wrap a nested Notification that carries the title, description and creation data. Gson fills
 * both levels from the JSON keys, and the getters only read.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationRecord {

    /**
     * The record id and getNotification().getId() are separate values taken from different JSON
     * levels, so one cannot stand in for the other.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("notification")
    private Notification notification;
    /**
     * Boxed: null when the key is absent, so if (getViewed()) throws NullPointerException in that
     * case; push in Notification behaves the same way.
     */
    @Expose
    @SerializedName("viewed")
    private Boolean viewed;
    @Expose
    @SerializedName("user")
    private Integer user;

    public Integer getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }

    public Boolean getViewed() {
        return viewed;
    }

    public Integer getUser() {
        return user;
    }

    public class Notification {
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
        @SerializedName("created_by")
        private Integer createdBy;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("push")
        private Boolean push;

        public Integer getId() {
            return id;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public String getModifiedOn() {
            return modifiedOn;
        }

        public Integer getCreatedBy() {
            return createdBy;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public Boolean getPush() {
            return push;
        }
    }
}
