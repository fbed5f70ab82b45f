package com.norrenia.fs.api.response.register;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.User;
import com.norrenia.fs.api.response.base.Response;

/**
 * The Class GetProfileResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetProfileResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * User info.
     */
    private User mUser;

    // ********************************************************************************************

    /**
     * Gets the user.
     *
     * @return The user.
     */
    public User getUser() {
        // Null if the response lacked a "data" object, so check before reading profile fields.
        return mUser;
    }

    /**
     * Sets the user.
     *
     * @param aUser user info.
     */
    @JsonProperty("data")
    public void setUser(final User aUser) {
        this.mUser = aUser;
    }
}
