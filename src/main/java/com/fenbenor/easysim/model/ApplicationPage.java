/*
 * Carries one page of applications parsed from JSON: the outer object holds page_range and
 * content_range integer lists plus a data array, and each element of data becomes an Application
 * with its photos and review status nested inside. Gson fills the private fields from the
 * @SerializedName keys, and callers only read through getters. The nested types are non-static
 * inner classes, so code other than Gson needs an enclosing instance to create one, as in page.new
 * Application().
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApplicationPage {

    /**
     * Initialized empty, so an absent page_range key yields an empty list, while an explicit JSON
     * null replaces it with null. The getter returns this same list, so a caller's changes show in
     * the page.
     */
    @Expose
    @SerializedName("page_range")
    private List<Integer> pageRange = new ArrayList<>();
    @Expose
    @SerializedName("content_range")
    private List<Integer> contentRange = new ArrayList<>();
    @Expose
    @SerializedName("data")
    private List<Application> data = new ArrayList<>();

    public List<Integer> getPageRange() {
        return pageRange;
    }

    public List<Application> getData() {
        return data;
    }

    /**
     * One application record. Every field is boxed or a reference, so any key missing from the
     * JSON reads back as null. The two image lists have no initializer, so unlike the page's lists
     * they are null, not empty, when their key is absent.
     */
    public class Application {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("identity_images")
        private List<IdentityPhoto> identityImages;
        @Expose
        @SerializedName("application_images")
        private List<ApplicationPhoto> applicationImages;
        /**
         * A nested JSON object, not a code: the Integer lives in its own status key and is read as
         * getStatus().getStatus(). The outer getStatus() returns null when the key is absent.
         */
        @Expose
        @SerializedName("status")
        private ApplicationReview status;
        @Expose
        @SerializedName("dealer")
        private String dealer;
        @Expose
        @SerializedName("created_on")
        private String createdOn;
        @Expose
        @SerializedName("modified_on")
        private String modifiedOn;
        /**
         * Long holds ten-digit numbers above Integer.MAX_VALUE (2147483647); a leading zero is not
         * kept.
         */
        @Expose
        @SerializedName("mobile")
        private Long mobile;
        @Expose
        @SerializedName("serial_number")
        private String serialNumber;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("father")
        private String father;
        @Expose
        @SerializedName("grandfather")
        private String grandfather;
        @Expose
        @SerializedName("identity_no")
        private String identityNo;
        /**
         * identity_issued_at, identity_issued_on and identity_date_type stay as free text, and
         * this class does no date parsing or validation on them.
         */
        @Expose
        @SerializedName("identity_issued_at")
        private String identityIssuedAt;
        @Expose
        @SerializedName("identity_issued_on")
        private String identityIssuedOn;
        @Expose
        @SerializedName("identity_date_type")
        private String identityDateType;
        /**
         * tole and ward pair with ctole and cward, and district and vdc_muni pair with cdistrict
         * and cvdc_muni. Each key maps to its own field, so the two sets can differ and neither is
         * filled from the other.
         */
        @Expose
        @SerializedName("tole")
        private String tole;
        @Expose
        @SerializedName("ward")
        private Integer ward;
        @Expose
        @SerializedName("ctole")
        private String ctole;
        @Expose
        @SerializedName("cward")
        private Integer cward;
        /**
         * Distinct from ApplicationReview's remarks: this one is read from the application object
         * itself, the other from inside the status object.
         */
        @Expose
        @SerializedName("remarks")
        private String remarks;
        @Expose
        @SerializedName("obsolete")
        private Boolean obsolete;
        /**
         * type, telecom, identity_type, district and the vdc_muni keys arrive as bare integers,
         * and this class maps none of them to a label.
         */
        @Expose
        @SerializedName("type")
        private Integer type;
        @Expose
        @SerializedName("telecom")
        private Integer telecom;
        @Expose
        @SerializedName("identity_type")
        private Integer identityType;
        @Expose
        @SerializedName("district")
        private Integer district;
        @Expose
        @SerializedName("vdc_muni")
        private Integer vdcMuni;
        @Expose
        @SerializedName("cdistrict")
        private Integer cdistrict;
        @Expose
        @SerializedName("cvdc_muni")
        private Integer cvdcMuni;

        public String getIdentityIssuedAt() {
            return identityIssuedAt;
        }

        public String getIdentityIssuedOn() {
            return identityIssuedOn;
        }

        public String getIdentityDateType() {
            return identityDateType;
        }

        public Integer getId() {
            return id;
        }

        public List<IdentityPhoto> getIdentityImages() {
            return identityImages;
        }

        public List<ApplicationPhoto> getApplicationImages() {
            return applicationImages;
        }

        public ApplicationReview getStatus() {
            return status;
        }

        public String getDealer() {
            return dealer;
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

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getName() {
            return name;
        }

        public String getFather() {
            return father;
        }

        public String getGrandfather() {
            return grandfather;
        }

        public String getIdentityNo() {
            return identityNo;
        }

        public String getTole() {
            return tole;
        }

        public Integer getWard() {
            return ward;
        }

        public String getCtole() {
            return ctole;
        }

        public Integer getCward() {
            return cward;
        }

        public String getRemarks() {
            return remarks;
        }

        public Boolean getObsolete() {
            return obsolete;
        }

        public Integer getType() {
            return type;
        }

        public Integer getTelecom() {
            return telecom;
        }

        public Integer getIdentityType() {
            return identityType;
        }

        public Integer getDistrict() {
            return district;
        }

        public Integer getVdcMuni() {
            return vdcMuni;
        }

        public Integer getCdistrict() {
            return cdistrict;
        }

        public Integer getCvdcMuni() {
            return cvdcMuni;
        }

        /**
         * Wraps one entry of application_images; the image key is read as a plain string, with no
         * decoding or loading here.
         */
        public class ApplicationPhoto {

            @Expose
            @SerializedName("image")
            private String image;

            public String getImage() {
                return image;
            }
        }

        public class IdentityPhoto {
            @Expose
            @SerializedName("image")
            private String image;

            public String getImage() {
                return image;
            }
        }

        /**
         * Parsed from the status object. All four fields are boxed, so getStatus() here may be
         * null, and unboxing it to int then throws NullPointerException.
         */
        public class ApplicationReview {
            @Expose
            @SerializedName("remarks")
            private String remarks;
            @Expose
            @SerializedName("owner")
            private Integer owner;
            @Expose
            @SerializedName("evaluator")
            private Integer evaluator;
            @Expose
            @SerializedName("status")
            private Integer status;

            public String getRemarks() {
                return remarks;
            }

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
}
