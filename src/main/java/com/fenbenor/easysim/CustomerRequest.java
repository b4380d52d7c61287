/*
 * Request body for a customer record whose Java field names map to snake_case JSON keys through
 * Gson's SerializedName; the constructor fills every field from its arguments without checking or
 * defaulting any.
 */
package com.fenbenor.easysim;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerRequest {

    /**
     * Integer identifiers of images, sent under identity_images and application_images; a null
     * list is kept as given.
     */
    @SerializedName("identity_images")
    public ArrayList<Integer> identityImages;

    @SerializedName("application_images")
    public ArrayList<Integer> applicationImages;

    /**
     * Unlike the two image lists, these fields are package-private, readable only within
     * com.fenbenor.easysim.
     */
    @SerializedName("dealer")
    String dealer;

    @SerializedName("mobile")
    String mobile;

    @SerializedName("serial_number")
    String serialNumber;

    @SerializedName("name")
    String name;

    @SerializedName("father")
    String father;

    @SerializedName("grandfather")
    String grandfather;

    @SerializedName("identity_no")
    String identityNo;

    @SerializedName("tole")
    String tole;

    @SerializedName("ward")
    String ward;

    @SerializedName("ctole")
    String ctole;

    @SerializedName("cward")
    String cward;

    /**
     * Integer fields are boxed, so they can be null, which Gson leaves out of the JSON by default;
     * the two boolean fields always serialize as true or false.
     */
    @SerializedName("type")
    Integer type;

    @SerializedName("remarks")
    String remarks;

    @SerializedName("telecomed")
    boolean telecomed;

    @SerializedName("telecom_error")
    boolean telecomError;

    @SerializedName("telecom")
    Integer telecom;

    @SerializedName("identity_type")
    Integer identityType;

    @SerializedName("district")
    Integer district;

    @SerializedName("vdc_muni")
    Integer vdcMuni;

    @SerializedName("cdistrict")
    Integer cdistrict;

    @SerializedName("cvdc_muni")
    Integer cvdcMuni;

    /**
     * Argument order differs from field order: remarks comes before telecomed and telecomError,
     * and type comes after them, so positional callers must follow this parameter list, not the
     * field declarations.
     */
    public CustomerRequest(ArrayList<Integer> identityImages, ArrayList<Integer> applicationImages, String dealer, String mobile,
                           String serialNumber, String name, String father, String grandfather,
                           String identityNo, String tole, String ward, String ctole, String cward, String remarks,
                           boolean telecomed, boolean telecomError, Integer type, Integer telecom, Integer identityType,
                           Integer district, Integer vdcMuni, Integer cdistrict, Integer cvdcMuni) {
        // The lists are stored by reference, so later changes to the caller's lists are what gets
        // serialized.
        this.identityImages = identityImages;
        this.applicationImages = applicationImages;
        this.dealer = dealer;
        this.mobile = mobile;
        this.serialNumber = serialNumber;
        this.name = name;
        this.father = father;
        this.grandfather = grandfather;
        this.identityNo = identityNo;
        this.tole = tole;
        this.ward = ward;
        this.ctole = ctole;
        this.cward = cward;
        this.type = type;
        this.remarks = remarks;
        this.telecomed = telecomed;
        this.telecomError = telecomError;
        this.telecom = telecom;
        this.identityType = identityType;
        this.district = district;
        this.vdcMuni = vdcMuni;
        this.cdistrict = cdistrict;
        this.cvdcMuni = cvdcMuni;
    }

}
