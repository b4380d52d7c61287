/*
 * Models one identity verification parsed from JSON: an id, timestamps, a mobile number, identity
 * date fields, two image lists and a nested review object. Gson fills the private fields from the
 * @SerializedName keys, and callers read them through getters, since there are no setters. Its
 * nested image and review types are separate classes from the like-shaped ones in ApplicationPage,
 * so an instance of one cannot be passed where the other is expected.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IdentityVerification {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("status")
    private VerificationReview status;
    @Expose
    @SerializedName("created_on")
    private String createdOn;
    @Expose
    @SerializedName("modified_on")
    private String modifiedOn;
    @Expose
    @SerializedName("mobile")
    private Long mobile;
    @Expose
    @SerializedName("identity_issued_on")
    private String identityIssuedOn;
    @Expose
    @SerializedName("identity_date_type")
    private String identityDateType;
    /**
     * Initialized empty, so an absent key gives an empty list, unlike
     * ApplicationPage.Application's image lists, which are null in that case; an explicit JSON
     * null still makes it null.
     */
    @Expose
    @SerializedName("identity_images")
    private List<IdentityImage> identityImages = new ArrayList<>();
    @Expose
    @SerializedName("application_images")
    private List<ApplicationImage> applicationImages = new ArrayList<>();

    public String getIdentityIssuedOn() {
        return identityIssuedOn;
    }

    public String getIdentityDateType() {
        return identityDateType;
    }

    public Integer getId() {
        return id;
    }

    public List<IdentityImage> getIdentityImages() {
        return identityImages;
    }

    public List<ApplicationImage> getApplicationImages() {
        return applicationImages;
    }

    public VerificationReview getStatus() {
        return status;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public Long getMobile() {
        return mobile;
    }

    public class ApplicationImage {

        @Expose
        @SerializedName("image")
        private String image;

        public String getImage() {
            return image;
        }
    }

    public class IdentityImage {
        @Expose
        @SerializedName("image")
        private String image;

        public String getImage() {
            return image;
        }
    }

    /**
     * Shaped like ApplicationPage's ApplicationReview but without remarks, so a remarks key inside
     * status is skipped; the boxed status may be null.
     */
    public class VerificationReview {
        @Expose
        @SerializedName("owner")
        private Integer owner;
        @Expose
        @SerializedName("evaluator")
        private Integer evaluator;
        @Expose
        @SerializedName("status")
        private Integer status;

        public Integer getOwner() {
            return owner;
        }

        public Integer getEvaluator() {
            return evaluator;
        }

        public Integer getStatus() {
            return status;
        }
    }
}
