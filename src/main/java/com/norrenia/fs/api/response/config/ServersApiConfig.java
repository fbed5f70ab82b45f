/*
 * Jackson fills one ApiConfig for each of the keys dev, staging and prod. A key missing from the
 * JSON leaves its field null, and ApiOptions.loadApi then returns that null for the matching
 * state.
 */
package com.norrenia.fs.api.response.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * config.json: the API configuration of each server state. Saved with Java serialisation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServersApiConfig implements Serializable {

    /**
     * A fixed serialVersionUID lets a file saved by one build be read by another while the fields
     * stay compatible; an incompatible change makes ApiOptions.load log the failure and return
     * null.
     */
    private static final long serialVersionUID = 1L;

    private ApiConfig mDev;

    private ApiConfig mStaging;

    private ApiConfig mProd;

    public ApiConfig getDev() {
        return mDev;
    }

    @JsonProperty("dev")
    public void setDev(ApiConfig aDev) {
        mDev = aDev;
    }

    public ApiConfig getStaging() {
        return mStaging;
    }

    @JsonProperty("staging")
    public void setStaging(ApiConfig aStaging) {
        mStaging = aStaging;
    }

    public ApiConfig getProd() {
        return mProd;
    }

    @JsonProperty("prod")
    public void setProd(ApiConfig aProd) {
        mProd = aProd;
    }
}
