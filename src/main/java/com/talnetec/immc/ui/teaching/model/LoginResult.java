/*
 * Gson fills this holder from the JSON keys "token" and "user", giving a token string and a TUser1
 * user object.
 */
package com.talnetec.immc.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    @SerializedName("token")
    private String token;

    @SerializedName("user")
    private TUser1 user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TUser1 getUser() {
        return user;
    }

    public void setUser(TUser1 user) {
        this.user = user;
    }
}
