/*
 * Carries the token string read from a JSON token key; it is null when the key is absent.
 */
package com.fenbenor.easysim.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthToken {
    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
