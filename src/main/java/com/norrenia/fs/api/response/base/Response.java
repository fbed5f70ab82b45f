package com.norrenia.fs.api.response.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Fields every API reply has: success is 1 when the call worked; otherwise errors (code to text)
 * or message tell why.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {

    private int mSuccess;

    private Map<String, String> mErrors;

    private String mMessage;

    public int getSuccess() {
        return mSuccess;
    }

    @JsonProperty("success")
    public void setSuccess(int aSuccess) {
        mSuccess = aSuccess;
    }

    public Map<String, String> getErrors() {
        return mErrors;
    }

    @JsonProperty("errors")
    public void setErrors(Map<String, String> aErrors) {
        mErrors = aErrors;
    }

    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("message")
    public void setMessage(String aMessage) {
        mMessage = aMessage;
    }
}
