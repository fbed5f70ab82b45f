/*
 * Maps a login reply whose JSON has a "token" string and a "TTL" number, and ignores any other
 * keys. If "TTL" is absent it stays 0, and if "token" is absent it stays null.
 */
package com.norrenia.fs.api.response.authorization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.response.base.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends Response {

	private String mToken;

	private long mTTL;
    
    public String getToken() {
        return mToken;
    }

    @JsonProperty("token")
    public void setToken(String aToken) {
        this.mToken = aToken;
    }

    public long getTTL() {
        return mTTL;
    }

    @JsonProperty("TTL")
    public void setTTL(long aTTL) {
        this.mTTL = aTTL;
    }
}
