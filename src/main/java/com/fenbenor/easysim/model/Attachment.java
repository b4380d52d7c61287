/*
 * Maps one attachment from JSON: an id, the image string and an owner. Here owner is a String,
 * whereas other models read owner as an Integer.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attachment {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("owner")
    private String owner;

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getOwner() {
        return owner;
    }
}
