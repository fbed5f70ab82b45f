/*
 * Holds service configuration read from JSON: the base uri, the api, the version, lookups, files,
 * and the term, policy and about values. Unknown keys are skipped. It is Serializable with a fixed
 * serialVersionUID, so the serialized form does not depend on a computed class hash.
 */
package com.norrenia.fs.api.response.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiConfig implements Serializable {

    private static final long serialVersionUID = -1709862898630295047L;

    private String mUri;

    private String mLookups;

    private String mVersion;

    private String mFiles;

    private String mApi;

    private String mTerm;

    private String mPolicy;

    private String mAbout;

    public String getUri() {
        return mUri;
    }

    @JsonProperty("uri")
    public void setUri(String aUri) {
        mUri = aUri;
    }

    public String getLookups() {
        return mLookups;
    }

    @JsonProperty("lookups")
    public void setLookups(String aLookups) {
        mLookups = aLookups;
    }

    public String getVersion() {
        return mVersion;
    }

    @JsonProperty("version")
    public void setVersion(String aVersion) {
        mVersion = aVersion;
    }

    public String getFiles() {
        return mFiles;
    }

    @JsonIgnore
    public String getFilesUrl() {
        if (mFiles.startsWith("http:") || mFiles.startsWith("https:")) {
            return mFiles.endsWith("/") ? mFiles : mFiles + "/";
        }
        return mUri + mFiles + "/";
    }

    @JsonProperty("files")
    public void setFiles(String aFiles) {
        mFiles = aFiles;
    }

    public String getApi() {
        return mApi;
    }

    @JsonProperty("api")
    public void setApi(String aApi) {
        mApi = aApi;
    }

    public String getTerm() {
        return mTerm;
    }

    @JsonProperty("term")
    public void setTerm(String aTerm) {
        mTerm = aTerm;
    }

    public String getPolicy() {
        return mPolicy;
    }

    @JsonProperty("policy")
    public void setPolicy(String aPolicy) {
        mPolicy = aPolicy;
    }

    public String getAbout() {
        return mAbout;
    }

    @JsonProperty("about")
    public void setAbout(String aAbout) {
        mAbout = aAbout;
    }

    @Override
    public String toString() {
        // Only uri, lookups, version, files and api are printed. Term, policy and about are left
        // out, and version is printed without quotes.
        return "ApiConfig{" +
                "mUri='" + mUri + '\'' +
                ", mLookups='" + mLookups + '\'' +
                ", mVersion=" + mVersion +
                ", mFiles='" + mFiles + '\'' +
                ", api='" + mApi + '\'' +
                '}';
    }
}
